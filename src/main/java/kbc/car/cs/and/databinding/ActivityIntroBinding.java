/*
 * Declares the typed binding for the intro layout: a bindable CO090200 reference and the abstract
 * setter that the implementation fills in.
 */
package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.co.CO090200;

/**
 * Holder for layout activity_intro and its viewopen variable.
 */
public abstract class ActivityIntroBinding extends ViewDataBinding {
  @Bindable
  public CO090200 mViewopen;

  public ActivityIntroBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewopen(@Nullable CO090200 viewopen);
}

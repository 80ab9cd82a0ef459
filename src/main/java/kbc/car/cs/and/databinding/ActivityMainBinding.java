/*
 * Declares the typed binding for the main layout: a bindable MainActivity reference and the
 * abstract setter that the implementation fills in.
 */
package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.MainActivity;

/**
 * Holder for layout activity_main and its viewMain variable.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @Bindable
  public MainActivity mViewMain;

  public ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewMain(@Nullable MainActivity viewMain);
}

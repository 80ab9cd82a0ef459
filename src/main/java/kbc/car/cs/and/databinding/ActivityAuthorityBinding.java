package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Holder for layout activity_authority, which has no variables.
 */
public abstract class ActivityAuthorityBinding extends ViewDataBinding {
  public ActivityAuthorityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}

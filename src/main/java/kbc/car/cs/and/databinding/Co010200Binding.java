/*
 * Gives typed access to the views of the co010200 layout and holds one CO010200 popup variable.
 * Callers get an instance through inflate or bind, and every path ends in the library's
 * inflateInternal or bind with R.layout.co010200. The library builds the concrete subclass, which
 * passes the three looked-up views to the constructor here. The popup lives in mPopup: the
 * subclass implements setPopup, and getPopup reads the field back.
 */
package kbc.car.cs.and.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CO010200;

public abstract class Co010200Binding extends ViewDataBinding {
  @NonNull
  public final Button okBtn;

  @NonNull
  public final ImageButton popClose;

  @NonNull
  public final TextView wordView;

  @Bindable
  public CO010200 mPopup;

  /**
   * The views arrive already resolved and are assigned once to final fields, so references read
   * from them stay the same for the life of the binding.
   */
  public Co010200Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Button okBtn, ImageButton popClose, TextView wordView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.okBtn = okBtn;
    this.popClose = popClose;
    this.wordView = wordView;
  }

  public abstract void setPopup(@Nullable CO010200 popup);

  @Nullable
  public CO010200 getPopup() {
    return mPopup;
  }

  @NonNull
  public static Co010200Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Co010200Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root. Root then only supplies
    // layout parameters to the new view.
    return ViewDataBinding.<Co010200Binding>inflateInternal(inflater, R.layout.co010200, root, attachToRoot, component);
  }

  @NonNull
  public static Co010200Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Co010200Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is detached and gets no parent
    // layout parameters.
    return ViewDataBinding.<Co010200Binding>inflateInternal(inflater, R.layout.co010200, null, false, component);
  }

  public static Co010200Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Co010200Binding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves the binding for this layout id on the given view, and the result is
    // cast to this type.
    return (Co010200Binding)bind(component, view, R.layout.co010200);
  }
}

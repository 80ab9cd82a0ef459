/*
 * Declares four typed view fields and an ET020100 variable for the et020100 layout, with static
 * factories that inflate that layout or bind an existing view tree. A subclass implements
 * setViewCertImport and supplies the views to the constructor. Each overload without a component
 * forwards to DataBindingUtil.getDefaultComponent().
 */
package kbc.car.cs.and.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.et.ET020100;

public abstract class Et020100Binding extends ViewDataBinding {
  @NonNull
  public final Button btnImport;

  @NonNull
  public final EditText inputVerifyNo1;

  @NonNull
  public final EditText inputVerifyNo2;

  @NonNull
  public final TextView tvNoCert;

  /**
   * Stays null until assigned; getViewCertImport returns it as is.
   */
  @Bindable
  public ET020100 mViewCertImport;

  /**
   * A subclass must pass the views in this order; the two EditTexts share a type, so giving them
   * in swapped order compiles but swaps their fields.
   */
  public Et020100Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnImport, EditText inputVerifyNo1, EditText inputVerifyNo2, TextView tvNoCert) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnImport = btnImport;
    this.inputVerifyNo1 = inputVerifyNo1;
    this.inputVerifyNo2 = inputVerifyNo2;
    this.tvNoCert = tvNoCert;
  }

  public abstract void setViewCertImport(@Nullable ET020100 viewCertImport);

  @Nullable
  public ET020100 getViewCertImport() {
    return mViewCertImport;
  }

  @NonNull
  public static Et020100Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static Et020100Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.et020100 and returns its binding as an Et020100Binding.
    return ViewDataBinding.<Et020100Binding>inflateInternal(inflater, R.layout.et020100, root, attachToRoot, component);
  }

  @NonNull
  public static Et020100Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static Et020100Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attaching, so the caller adds the root view itself.
    return ViewDataBinding.<Et020100Binding>inflateInternal(inflater, R.layout.et020100, null, false, component);
  }

  @NonNull
  public static Et020100Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static Et020100Binding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding; the cast narrows the returned ViewDataBinding.
    return (Et020100Binding)bind(component, view, R.layout.et020100);
  }
}

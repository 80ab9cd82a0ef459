/*
 * Gives typed access to seven views of the co0405 layout and holds one CO0405 variable. These
 * views are an import button, a title image, two no-certificate containers with two texts, and a
 * list view. Every inflate and bind overload ends in the library call with R.layout.co0405, which
 * builds the concrete subclass that feeds resolved views into the constructor. The subclass
 * implements setViewCertList to fill mViewCertList, and getViewCertList returns it.
 */
package kbc.car.cs.and.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CO0405;

public abstract class Co0405Binding extends ViewDataBinding {
  @NonNull
  public final Button buttonImportCert;

  @NonNull
  public final ImageView ivTitleLogo;

  @NonNull
  public final LinearLayout lNoCert;

  @NonNull
  public final LinearLayout layoutNoCert;

  @NonNull
  public final ListView listviewCert;

  @NonNull
  public final TextView tvNoCert;

  @NonNull
  public final TextView tvNoCert2;

  @Bindable
  public CO0405 mViewCertList;

  /**
   * The subclass must keep this parameter order. lNoCert and layoutNoCert are both LinearLayout,
   * and tvNoCert and tvNoCert2 are both TextView, so a swap would compile but bind the wrong
   * views.
   */
  public Co0405Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonImportCert, ImageView ivTitleLogo, LinearLayout lNoCert,
      LinearLayout layoutNoCert, ListView listviewCert, TextView tvNoCert, TextView tvNoCert2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonImportCert = buttonImportCert;
    this.ivTitleLogo = ivTitleLogo;
    this.lNoCert = lNoCert;
    this.layoutNoCert = layoutNoCert;
    this.listviewCert = listviewCert;
    this.tvNoCert = tvNoCert;
    this.tvNoCert2 = tvNoCert2;
  }

  public abstract void setViewCertList(@Nullable CO0405 viewCertList);

  @Nullable
  public CO0405 getViewCertList() {
    // Returns the value last stored through the subclass setter, or null before any call.
    return mViewCertList;
  }

  @NonNull
  public static Co0405Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the library's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Co0405Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the view is not added to root, which only lends layout parameters.
    return ViewDataBinding.<Co0405Binding>inflateInternal(inflater, R.layout.co0405, root, attachToRoot, component);
  }

  @NonNull
  public static Co0405Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Co0405Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the root view comes back detached.
    return ViewDataBinding.<Co0405Binding>inflateInternal(inflater, R.layout.co0405, null, false, component);
  }

  public static Co0405Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Co0405Binding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves the binding for this layout id on the view, and the result is cast to
    // this type.
    return (Co0405Binding)bind(component, view, R.layout.co0405);
  }
}

/*
 * Gives typed access to nine views of the co040500 layout, which include an edit field, a
 * horizontal key scroller and a keypad container, and holds one CO040500 variable. Each inflate
 * and bind overload funnels into the library with R.layout.co040500. The library creates the
 * concrete subclass, which resolves the views and passes them to the constructor. The subclass
 * implements setViewCertSign, which fills mViewCertSign, and getViewCertSign reads the field back.
 */
package kbc.car.cs.and.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CO040500;

public abstract class Co040500Binding extends ViewDataBinding {
  @NonNull
  public final ImageButton clearall;

  @NonNull
  public final EditText editText;

  @NonNull
  public final RelativeLayout inputlayout01;

  @NonNull
  public final ImageView ivTitleLogo;

  @NonNull
  public final LinearLayout keylayout;

  @NonNull
  public final RelativeLayout keypadBallon;

  @NonNull
  public final FrameLayout keypadContainer;

  @NonNull
  public final HorizontalScrollView keyscroll;

  @NonNull
  public final TextView tvPassInput;

  @Bindable
  public CO040500 mViewCertSign;

  /**
   * The subclass must pass the views in exactly this parameter order. inputlayout01 and
   * keypadBallon are both RelativeLayout, so swapping them would still compile but would bind the
   * wrong views.
   */
  public Co040500Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton clearall, EditText editText, RelativeLayout inputlayout01, ImageView ivTitleLogo,
      LinearLayout keylayout, RelativeLayout keypadBallon, FrameLayout keypadContainer,
      HorizontalScrollView keyscroll, TextView tvPassInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearall = clearall;
    this.editText = editText;
    this.inputlayout01 = inputlayout01;
    this.ivTitleLogo = ivTitleLogo;
    this.keylayout = keylayout;
    this.keypadBallon = keypadBallon;
    this.keypadContainer = keypadContainer;
    this.keyscroll = keyscroll;
    this.tvPassInput = tvPassInput;
  }

  public abstract void setViewCertSign(@Nullable CO040500 viewCertSign);

  /**
   * Returns whatever the subclass setter last stored, or null before any call.
   */
  @Nullable
  public CO040500 getViewCertSign() {
    return mViewCertSign;
  }

  @NonNull
  public static Co040500Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the library's default component to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Co040500Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the view is not added to root, which then only provides layout
    // parameters.
    return ViewDataBinding.<Co040500Binding>inflateInternal(inflater, R.layout.co040500, root, attachToRoot, component);
  }

  @NonNull
  public static Co040500Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Co040500Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root view comes back detached.
    return ViewDataBinding.<Co040500Binding>inflateInternal(inflater, R.layout.co040500, null, false, component);
  }

  public static Co040500Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Co040500Binding bind(@NonNull View view, @Nullable Object component) {
    // The library looks up the binding for this layout id on the view, and the result is cast to
    // this type.
    return (Co040500Binding)bind(component, view, R.layout.co040500);
  }
}

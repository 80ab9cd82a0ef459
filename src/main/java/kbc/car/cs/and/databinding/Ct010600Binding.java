/*
 * Gives typed access to seventeen views of the ct010600 layout and holds one CT010600 variable.
 * The views are three buttons, two images, five LinearLayout containers, four EditText fields and
 * three TextViews. Each inflate and bind overload ends in the library call with R.layout.ct010600.
 * The library builds the concrete subclass, which resolves the views and passes them to the
 * constructor in its parameter order. The subclass implements setViewIdCard to fill mViewIdCard,
 * and getViewIdCard reads it back.
 */
package kbc.car.cs.and.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.ct.CT010600;

public abstract class Ct010600Binding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnRetake;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final ImageView ivOcrGuide;

  @NonNull
  public final ImageView ivOcrResult;

  @NonNull
  public final LinearLayout lIssueDate;

  @NonNull
  public final LinearLayout lLisenceNo;

  @NonNull
  public final LinearLayout lOcrGuide;

  @NonNull
  public final LinearLayout lOcrResult;

  @NonNull
  public final LinearLayout lTopInfo;

  /**
   * This field and tvLicenseNo, tvName and tvRegNo are typed EditText, even though tvOcrNextInfo,
   * tvSubContents and tvSubNum are plain TextView.
   */
  @NonNull
  public final EditText tvIssueDate;

  @NonNull
  public final EditText tvLicenseNo;

  @NonNull
  public final EditText tvName;

  @NonNull
  public final TextView tvOcrNextInfo;

  @NonNull
  public final EditText tvRegNo;

  @NonNull
  public final TextView tvSubContents;

  @NonNull
  public final TextView tvSubNum;

  @Bindable
  public CT010600 mViewIdCard;

  /**
   * The subclass must match this order exactly. Many parameters share a type, such as three
   * Buttons, two ImageViews, five LinearLayouts and four EditTexts, so a swap among them compiles
   * but binds the wrong view to a field.
   */
  public Ct010600Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNext, Button btnRetake, Button btnSend, ImageView ivOcrGuide, ImageView ivOcrResult,
      LinearLayout lIssueDate, LinearLayout lLisenceNo, LinearLayout lOcrGuide,
      LinearLayout lOcrResult, LinearLayout lTopInfo, EditText tvIssueDate, EditText tvLicenseNo,
      EditText tvName, TextView tvOcrNextInfo, EditText tvRegNo, TextView tvSubContents,
      TextView tvSubNum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.btnRetake = btnRetake;
    this.btnSend = btnSend;
    this.ivOcrGuide = ivOcrGuide;
    this.ivOcrResult = ivOcrResult;
    this.lIssueDate = lIssueDate;
    this.lLisenceNo = lLisenceNo;
    this.lOcrGuide = lOcrGuide;
    this.lOcrResult = lOcrResult;
    this.lTopInfo = lTopInfo;
    this.tvIssueDate = tvIssueDate;
    this.tvLicenseNo = tvLicenseNo;
    this.tvName = tvName;
    this.tvOcrNextInfo = tvOcrNextInfo;
    this.tvRegNo = tvRegNo;
    this.tvSubContents = tvSubContents;
    this.tvSubNum = tvSubNum;
  }

  public abstract void setViewIdCard(@Nullable CT010600 viewIdCard);

  @Nullable
  public CT010600 getViewIdCard() {
    // Returns the value last stored by the subclass setter, or null before any call.
    return mViewIdCard;
  }

  @NonNull
  public static Ct010600Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the library's default component to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Ct010600Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root, which then only supplies
    // layout parameters.
    return ViewDataBinding.<Ct010600Binding>inflateInternal(inflater, R.layout.ct010600, root, attachToRoot, component);
  }

  @NonNull
  public static Ct010600Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static Ct010600Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent, so the root view comes back detached and gets no parent layout
    // parameters.
    return ViewDataBinding.<Ct010600Binding>inflateInternal(inflater, R.layout.ct010600, null, false, component);
  }

  public static Ct010600Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Ct010600Binding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves the binding for this layout id on the given view, and the result is
    // cast to this type.
    return (Ct010600Binding)bind(component, view, R.layout.ct010600);
  }
}

/*
 * Declares typed view references and an ES050200 variable for the es050200 layout, plus static
 * factories that inflate that layout or bind an existing view tree to it. A concrete subclass
 * implements setEspider and passes each resolved view to the constructor, which stores it in a
 * final field. Callers then reach the views directly through those fields. Each inflate and bind
 * overload without a component forwards to its matching overload with
 * DataBindingUtil.getDefaultComponent().
 */
package kbc.car.cs.and.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.es.ES050200;

public abstract class Es050200Binding extends ViewDataBinding {
  /**
   * Every view field is final and annotated non-null; it is assigned once in the constructor and
   * never reassigned.
   */
  @NonNull
  public final TextView address;

  @NonNull
  public final TextView addressDetail;

  @NonNull
  public final ImageButton addressSearch;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final EditText custName;

  @NonNull
  public final EditText editBusiNo;

  @NonNull
  public final EditText editCaptcha;

  @NonNull
  public final EditText editPass;

  @NonNull
  public final EditText editRelName;

  @NonNull
  public final EditText editRrn1;

  @NonNull
  public final EditText editRrn2;

  @NonNull
  public final ImageView imageCaptcha;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final RelativeLayout inputlayout01;

  @NonNull
  public final RelativeLayout inputlayout02;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout keylayout;

  @NonNull
  public final LinearLayout keylayoutCert;

  @NonNull
  public final RelativeLayout keypadBallon;

  @NonNull
  public final FrameLayout keypadContainer;

  @NonNull
  public final HorizontalScrollView keyscroll;

  @NonNull
  public final HorizontalScrollView keyscrollCert;

  @NonNull
  public final LinearLayout lBottomBtn;

  @NonNull
  public final LinearLayout layoutAddress;

  @NonNull
  public final LinearLayout layoutBusino;

  @NonNull
  public final LinearLayout layoutCaptcha;

  @NonNull
  public final LinearLayout layoutCustname;

  @NonNull
  public final LinearLayout layoutRelation;

  @NonNull
  public final LinearLayout layoutRootRrn;

  @NonNull
  public final LinearLayout layoutRrn;

  /**
   * lineCustName, lineRrn and viewBusiLine are typed only as View, so widget-specific calls on
   * them need a cast.
   */
  @NonNull
  public final View lineCustName;

  @NonNull
  public final View lineRrn;

  @NonNull
  public final Button listenCaptcha;

  @NonNull
  public final Button nextBtn;

  @NonNull
  public final Button refreshCaptcha;

  @NonNull
  public final ScrollView scrollViewLayout;

  @NonNull
  public final Spinner spnRelselect;

  @NonNull
  public final Spinner sppinerCert;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView txtBusi;

  @NonNull
  public final TextView txtRrn;

  @NonNull
  public final View viewBusiLine;

  /**
   * The bound ES050200 instance; it stays null until assigned, and getEspider returns it as is.
   */
  @Bindable
  public ES050200 mEspider;

  /**
   * The parameters follow the field order, which is alphabetical by name, and a subclass must pass
   * its views in exactly this order. Two views of the same type given in swapped order compile,
   * but each lands in the other's field.
   */
  public Es050200Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView address, TextView addressDetail, ImageButton addressSearch, Button btnCancel,
      EditText custName, EditText editBusiNo, EditText editCaptcha, EditText editPass,
      EditText editRelName, EditText editRrn1, EditText editRrn2, ImageView imageCaptcha,
      ImageView imageView2, RelativeLayout inputlayout01, RelativeLayout inputlayout02,
      ImageView ivLogo, LinearLayout keylayout, LinearLayout keylayoutCert,
      RelativeLayout keypadBallon, FrameLayout keypadContainer, HorizontalScrollView keyscroll,
      HorizontalScrollView keyscrollCert, LinearLayout lBottomBtn, LinearLayout layoutAddress,
      LinearLayout layoutBusino, LinearLayout layoutCaptcha, LinearLayout layoutCustname,
      LinearLayout layoutRelation, LinearLayout layoutRootRrn, LinearLayout layoutRrn,
      View lineCustName, View lineRrn, Button listenCaptcha, Button nextBtn, Button refreshCaptcha,
      ScrollView scrollViewLayout, Spinner spnRelselect, Spinner sppinerCert, TextView tvGuide,
      TextView txtBusi, TextView txtRrn, View viewBusiLine) {
    // The component, root and observed-field count go to ViewDataBinding before any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.address = address;
    this.addressDetail = addressDetail;
    this.addressSearch = addressSearch;
    this.btnCancel = btnCancel;
    this.custName = custName;
    this.editBusiNo = editBusiNo;
    this.editCaptcha = editCaptcha;
    this.editPass = editPass;
    this.editRelName = editRelName;
    this.editRrn1 = editRrn1;
    this.editRrn2 = editRrn2;
    this.imageCaptcha = imageCaptcha;
    this.imageView2 = imageView2;
    this.inputlayout01 = inputlayout01;
    this.inputlayout02 = inputlayout02;
    this.ivLogo = ivLogo;
    this.keylayout = keylayout;
    this.keylayoutCert = keylayoutCert;
    this.keypadBallon = keypadBallon;
    this.keypadContainer = keypadContainer;
    this.keyscroll = keyscroll;
    this.keyscrollCert = keyscrollCert;
    this.lBottomBtn = lBottomBtn;
    this.layoutAddress = layoutAddress;
    this.layoutBusino = layoutBusino;
    this.layoutCaptcha = layoutCaptcha;
    this.layoutCustname = layoutCustname;
    this.layoutRelation = layoutRelation;
    this.layoutRootRrn = layoutRootRrn;
    this.layoutRrn = layoutRrn;
    this.lineCustName = lineCustName;
    this.lineRrn = lineRrn;
    this.listenCaptcha = listenCaptcha;
    this.nextBtn = nextBtn;
    this.refreshCaptcha = refreshCaptcha;
    this.scrollViewLayout = scrollViewLayout;
    this.spnRelselect = spnRelselect;
    this.sppinerCert = sppinerCert;
    this.tvGuide = tvGuide;
    this.txtBusi = txtBusi;
    this.txtRrn = txtRrn;
    this.viewBusiLine = viewBusiLine;
  }

  /**
   * Each subclass implements this setter and decides whether storing the value also schedules a
   * rebind.
   */
  public abstract void setEspider(@Nullable ES050200 espider);

  @Nullable
  public ES050200 getEspider() {
    return mEspider;
  }

  @NonNull
  public static Es050200Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; otherwise root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static Es050200Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.es050200 and returns its binding as an Es050200Binding.
    return ViewDataBinding.<Es050200Binding>inflateInternal(inflater, R.layout.es050200, root, attachToRoot, component);
  }

  @NonNull
  public static Es050200Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller adds the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static Es050200Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<Es050200Binding>inflateInternal(inflater, R.layout.es050200, null, false, component);
  }

  @NonNull
  public static Es050200Binding bind(@NonNull View view) {
    // Wraps a view tree that is already inflated instead of creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static Es050200Binding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells bind which binding to build; the cast narrows the returned
    // ViewDataBinding.
    return (Es050200Binding)bind(component, view, R.layout.es050200);
  }
}

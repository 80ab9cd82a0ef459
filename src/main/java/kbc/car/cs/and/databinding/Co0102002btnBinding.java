/*
 * Declares the typed binding for the two-button popup layout: public final handles to its cancel
 * button, OK button and message text, plus the bindable CO010200_2Btn reference. The
 * implementation passes the views in through the constructor, so callers reach them directly
 * without looking them up by id.
 */
package kbc.car.cs.and.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.co.CO010200_2Btn;

/**
 * Typed holder for the views of layout co010200_2btn and its popup variable.
 */
public abstract class Co0102002btnBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button okBtn;

  @NonNull
  public final TextView wordView;

  @Bindable
  public CO010200_2Btn mPopup;

  public Co0102002btnBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelBtn, Button okBtn, TextView wordView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelBtn = cancelBtn;
    this.okBtn = okBtn;
    this.wordView = wordView;
  }

  public abstract void setPopup(@Nullable CO010200_2Btn popup);
}

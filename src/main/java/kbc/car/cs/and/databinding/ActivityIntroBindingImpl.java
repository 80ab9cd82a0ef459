/*
 * Implements the intro layout binding: the root LinearLayout is its only tracked view. The single
 * variable, viewopen, is stored by setViewopen, and no binding pass reads it, so executeBindings
 * only clears the dirty flags. setVariable routes the viewopen BR id to that setter and returns
 * false for any other id, so a caller can tell whether the layout accepted the value.
 */
package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kbc.car.cs.and.BR;

public class ActivityIntroBindingImpl extends ActivityIntroBinding  {

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityIntroBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private ActivityIntroBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that marks the root for binding, so the view is not treated as unbound
        // later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero flag value keeps hasPendingBindings true until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewopen == variableId) {
            // A value of the wrong type throws ClassCastException here instead of returning false.
            setViewopen((kbc.car.cs.and.co.CO090200) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewopen(@Nullable kbc.car.cs.and.co.CO090200 Viewopen) {
        // Neither marks anything dirty nor requests a rebind, because no expression in this layout
        // depends on the variable.
        this.mViewopen = Viewopen;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

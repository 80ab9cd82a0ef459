/*
 * Implements the main layout binding, tracking only the root LinearLayout. The viewMain variable
 * is kept in a field so that layout handlers can refer to the activity. No binding pass reads it,
 * so executeBindings only resets the dirty flags set by invalidateAll. setVariable accepts only
 * the viewMain BR id and reports false for every other id.
 */
package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kbc.car.cs.and.BR;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's binding tag is cleared once it has been mapped; setRootTag then attaches this
        // binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the starting all-ones value; hasPendingBindings reads any nonzero
                // value as work still to do.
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
        if (BR.viewMain == variableId) {
            // Passing an object that is not a MainActivity fails with ClassCastException rather
            // than a false return.
            setViewMain((kbc.car.cs.and.MainActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewMain(@Nullable kbc.car.cs.and.MainActivity ViewMain) {
        // Stores the reference only, with no rebind request, since nothing bound in the layout
        // reads it.
        this.mViewMain = ViewMain;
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

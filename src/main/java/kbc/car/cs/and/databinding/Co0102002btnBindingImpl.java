/*
 * Implements the two-button popup binding. A static table maps the three view ids to slots 1 to 3
 * of the array that mapBindings fills, with slot 0 holding the root LinearLayout. The constructor
 * hands those slots to the parent's typed fields. The popup variable is only stored, so
 * executeBindings just clears the dirty flags.
 */
package kbc.car.cs.and.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;

public class Co0102002btnBindingImpl extends Co0102002btnBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These slot numbers must match the indexes the constructor reads: wordView 1, cancelBtn
        // 2, okBtn 3. Swapping two of them would cast a TextView to Button and fail at
        // construction.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wordView, 1);
        sViewsWithIds.put(R.id.cancelBtn, 2);
        sViewsWithIds.put(R.id.okBtn, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public Co0102002btnBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 4: the root plus three views that have ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private Co0102002btnBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent constructor's order (cancel, ok, word), not slot order,
        // which is why the indexes read 2, 3, 1.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.popup == variableId) {
            // An object of another type throws ClassCastException instead of returning false.
            setPopup((kbc.car.cs.and.co.CO010200_2Btn) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPopup(@Nullable kbc.car.cs.and.co.CO010200_2Btn Popup) {
        // Stores the popup without a rebind, since no expression in the layout reads it.
        this.mPopup = Popup;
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

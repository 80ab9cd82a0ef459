/*
 * Concrete binding for the co010200 layout. It resolves the root and three id-tagged views in one
 * pass over the view tree, hands them to the parent constructor, and tracks pending work in a
 * dirty-flag word guarded by this object's lock. invalidateAll sets the flags and requests a
 * rebind, hasPendingBindings reports whether any flag is set, and executeBindings takes and clears
 * the flags under the same lock. The popup variable is only stored, and no view content is set
 * from it here.
 */
package kbc.car.cs.and.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;

public class Co010200BindingImpl extends Co010200Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, with slot 0 left for the root. For
        // example, R.id.okBtn maps to 2, so bindings[2] becomes okBtn.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.popClose, 1);
        sViewsWithIds.put(R.id.okBtn, 2);
        sViewsWithIds.put(R.id.wordView, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public Co010200BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 4 must be at least one more than the largest slot in sViewsWithIds, which is 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private Co010200BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag, and setRootTag then associates this binding with root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty at construction so that the first rebind has work pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until executeBindings resets the
                // word to 0.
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
        // Only BR.popup is accepted. Any other id returns false and changes nothing. For BR.popup, a value
        // that is not a CO010200 throws ClassCastException.
        boolean variableSet = true;
        if (BR.popup == variableId) {
            setPopup((kbc.car.cs.and.co.CO010200) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPopup(@Nullable kbc.car.cs.and.co.CO010200 Popup) {
        // Only the field changes. No flag is set and no rebind is requested by this call.
        this.mPopup = Popup;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are tracked and a change callback
        // never marks anything dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under the lock keeps a concurrent invalidateAll from being lost
        // between the read and the reset.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

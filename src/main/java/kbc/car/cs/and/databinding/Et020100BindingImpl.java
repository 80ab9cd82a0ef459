/*
 * Binds a layout with a RelativeLayout root to an ET020100 variable. The constructor maps five
 * views into slots, hands the button, two EditTexts and TextView to the base binding, clears the
 * binding tags and schedules a first rebind. The variable arrives through setVariable or
 * setViewCertImport, and executeBindings writes nothing to the views; it only resets the dirty
 * flags.
 */
package kbc.car.cs.and.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;
import kbc.car.cs.and.et.ET020100;

public class Et020100BindingImpl extends Et020100Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id get fixed slots: tv_no_cert goes to slot 3 and btn_import to slot 4 of
        // the five-entry array that mapBindings fills.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_no_cert, 3);
        sViewsWithIds.put(R.id.btn_import, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public Et020100BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root, slots 1 and 2 the verification inputs found by binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private Et020100BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero is the count of observed local fields, which fits onFieldChange always
        // returning false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The tags were needed only so mapBindings could place these views in their slots, so they
        // are cleared here.
        this.mboundView0.setTag(null);
        this.inputVerifyNo1.setTag(null);
        this.inputVerifyNo2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // sets the flags back to 0.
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
        // Any other id returns false, telling the caller that this layout has no such variable.
        if (BR.viewCertImport == variableId) {
            setViewCertImport((ET020100) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewCertImport(@Nullable ET020100 ViewCertImport) {
        // The variable is stored without setting a dirty bit or calling requestRebind, so this
        // call alone schedules no rebind.
        this.mViewCertImport = ViewCertImport;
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

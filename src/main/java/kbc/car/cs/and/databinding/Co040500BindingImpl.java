/*
 * Concrete binding for co040500. It collects the root RelativeLayout and nine id-tagged views in a
 * ten-slot array, passes them to the parent constructor in its parameter order, and tags the root
 * with this binding. A single dirty-flag word, read and written under this object's lock, links
 * invalidateAll, hasPendingBindings and executeBindings. The viewCertSign variable is kept in a
 * field and drives no view update here.
 */
package kbc.car.cs.and.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;

public class Co040500BindingImpl extends Co040500Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets a fixed slot, and slot 0 is reserved for the root. For example,
        // R.id.editText maps to 4, so bindings[4] becomes the editText field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_title_logo, 1);
        sViewsWithIds.put(R.id.tv_pass_input, 2);
        sViewsWithIds.put(R.id.inputlayout01, 3);
        sViewsWithIds.put(R.id.editText, 4);
        sViewsWithIds.put(R.id.keyscroll, 5);
        sViewsWithIds.put(R.id.keylayout, 6);
        sViewsWithIds.put(R.id.clearall, 7);
        sViewsWithIds.put(R.id.keypadContainer, 8);
        sViewsWithIds.put(R.id.keypadBallon, 9);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public Co040500BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 10 covers slot 0 plus the highest mapped slot, 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private Co040500BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameter order, not slot order. Slot 7 (clearall)
        // comes first and slot 2 (tvPassInput) comes last. Slots 3 and 9 are both RelativeLayout,
        // so an exchange between them would still compile but bind the wrong views.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.EditText) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.HorizontalScrollView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty so that a rebind is pending right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until executeBindings zeroes the
                // word.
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
        // Only BR.viewCertSign is accepted. Other ids return false and leave state unchanged. A value of the
        // wrong type for BR.viewCertSign throws ClassCastException.
        boolean variableSet = true;
        if (BR.viewCertSign == variableId) {
            setViewCertSign((kbc.car.cs.and.co.CO040500) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewCertSign(@Nullable kbc.car.cs.and.co.CO040500 ViewCertSign) {
        // Only the field is written. Nothing is marked dirty and no rebind is requested.
        this.mViewCertSign = ViewCertSign;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so this never reports
        // a change.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step keeps an invalidation made during
            // the swap from being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

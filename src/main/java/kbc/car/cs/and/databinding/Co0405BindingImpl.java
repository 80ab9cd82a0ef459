/*
 * Concrete binding for co0405. It gathers the root RelativeLayout and seven tagged views into an
 * eight-slot array, passes them to the parent in its parameter order, and attaches itself to the
 * root. The dirty-flag word is shared by invalidateAll, hasPendingBindings and executeBindings,
 * and every access to it holds this object's lock. The viewCertList variable is only stored.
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

public class Co0405BindingImpl extends Co0405Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is kept for the root. For example, R.id.button_import_cert maps to 7, so
        // bindings[7] becomes buttonImportCert.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_title_logo, 1);
        sViewsWithIds.put(R.id.layout_no_cert, 2);
        sViewsWithIds.put(R.id.l_no_cert, 3);
        sViewsWithIds.put(R.id.tv_no_cert, 4);
        sViewsWithIds.put(R.id.tv_no_cert2, 5);
        sViewsWithIds.put(R.id.listview_cert, 6);
        sViewsWithIds.put(R.id.button_import_cert, 7);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public Co0405BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 8 is one more than the largest mapped slot, 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private Co0405BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order, not slot order, decides placement. Slot 3 (l_no_cert) is passed as
        // lNoCert before slot 2 (layout_no_cert) is passed as layoutNoCert, and since both are
        // LinearLayout a mix-up would still compile.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ListView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // The cast throws ClassCastException if the layout root is not a RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty so that a rebind is pending once construction ends.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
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
        // Only BR.viewCertList is accepted. Other ids return false with no side effect. A value of the wrong
        // type for BR.viewCertList throws ClassCastException.
        boolean variableSet = true;
        if (BR.viewCertList == variableId) {
            setViewCertList((kbc.car.cs.and.co.CO0405) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewCertList(@Nullable kbc.car.cs.and.co.CO0405 ViewCertList) {
        // Writes the field only. No flag is set and no rebind is requested.
        this.mViewCertList = ViewCertList;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 there is nothing observed, so this always returns false.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step stops a concurrent invalidation from being
            // dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

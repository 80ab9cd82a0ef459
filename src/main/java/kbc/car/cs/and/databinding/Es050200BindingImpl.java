/*
 * Concrete binding for the es050200 layout. The constructor maps the root and 42 id-bearing views
 * into a 43-slot array, passes them to the Es050200Binding constructor in its parameter order and
 * marks the binding dirty. The layout binds no expressions: setEspider only stores the value, and
 * executeBindings reads and clears the dirty flags without touching any view.
 */
package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;

public class Es050200BindingImpl extends Es050200Binding  {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot, 1 to 42; slot 0 is the root RelativeLayout, filled
        // without this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scrollViewLayout, 1);
        sViewsWithIds.put(R.id.iv_logo, 2);
        sViewsWithIds.put(R.id.tv_guide, 3);
        sViewsWithIds.put(R.id.layout_custname, 4);
        sViewsWithIds.put(R.id.cust_name, 5);
        sViewsWithIds.put(R.id.line_cust_name, 6);
        sViewsWithIds.put(R.id.layout_root_rrn, 7);
        sViewsWithIds.put(R.id.txt_rrn, 8);
        sViewsWithIds.put(R.id.layout_rrn, 9);
        sViewsWithIds.put(R.id.edit_rrn1, 10);
        sViewsWithIds.put(R.id.imageView2, 11);
        sViewsWithIds.put(R.id.inputlayout01, 12);
        sViewsWithIds.put(R.id.edit_rrn2, 13);
        sViewsWithIds.put(R.id.keyscroll, 14);
        sViewsWithIds.put(R.id.keylayout, 15);
        sViewsWithIds.put(R.id.line_rrn, 16);
        sViewsWithIds.put(R.id.layout_relation, 17);
        sViewsWithIds.put(R.id.spn_relselect, 18);
        sViewsWithIds.put(R.id.edit_relName, 19);
        sViewsWithIds.put(R.id.layout_busino, 20);
        sViewsWithIds.put(R.id.txt_busi, 21);
        sViewsWithIds.put(R.id.edit_busi_no, 22);
        sViewsWithIds.put(R.id.view_busi_line, 23);
        sViewsWithIds.put(R.id.sppiner_cert, 24);
        sViewsWithIds.put(R.id.inputlayout02, 25);
        sViewsWithIds.put(R.id.edit_pass, 26);
        sViewsWithIds.put(R.id.keyscroll_cert, 27);
        sViewsWithIds.put(R.id.keylayout_cert, 28);
        sViewsWithIds.put(R.id.layout_address, 29);
        sViewsWithIds.put(R.id.address, 30);
        sViewsWithIds.put(R.id.address_search, 31);
        sViewsWithIds.put(R.id.address_detail, 32);
        sViewsWithIds.put(R.id.layout_captcha, 33);
        sViewsWithIds.put(R.id.image_captcha, 34);
        sViewsWithIds.put(R.id.listen_captcha, 35);
        sViewsWithIds.put(R.id.refresh_captcha, 36);
        sViewsWithIds.put(R.id.edit_captcha, 37);
        sViewsWithIds.put(R.id.l_bottom_btn, 38);
        sViewsWithIds.put(R.id.btn_cancel, 39);
        sViewsWithIds.put(R.id.nextBtn, 40);
        sViewsWithIds.put(R.id.keypadContainer, 41);
        sViewsWithIds.put(R.id.keypadBallon, 42);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public Es050200BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 43 slots: the root at 0 plus the 42 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private Es050200BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index is the sViewsWithIds slot of the view that the base constructor expects at
        // that position; for example, address at slot 30 comes first. A mismatched type throws
        // ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.ImageButton) bindings[31]
            , (android.widget.Button) bindings[39]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[22]
            , (android.widget.EditText) bindings[37]
            , (android.widget.EditText) bindings[26]
            , (android.widget.EditText) bindings[19]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[13]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.FrameLayout) bindings[41]
            , (android.widget.HorizontalScrollView) bindings[14]
            , (android.widget.HorizontalScrollView) bindings[27]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[9]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[16]
            , (android.widget.Button) bindings[35]
            , (android.widget.Button) bindings[40]
            , (android.widget.Button) bindings[36]
            , (android.widget.ScrollView) bindings[1]
            , (android.widget.Spinner) bindings[18]
            , (android.widget.Spinner) bindings[24]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[23]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's binding tag once it is held in mboundView0.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x2 and requests a pass, which only clears them again.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment, so any earlier bits are dropped.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass runs; setEspider does not set it again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.espider is accepted; other ids return false. A non-null value that is not an
        // ES050200 throws ClassCastException at the cast.
        if (BR.espider == variableId) {
            setEspider((kbc.car.cs.and.es.ES050200) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setEspider(@Nullable kbc.car.cs.and.es.ES050200 Espider) {
        // Only stores the reference, with no dirty bit, property notification or rebind request,
        // since executeBindings has no view to update from it.
        this.mEspider = Espider;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields (count 0), so there is never a change to
        // report.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Resetting to 0 under the lock makes hasPendingBindings return false after a pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): espider
        flag 1 (0x2L): set by invalidateAll
    flag mapping end*/
}

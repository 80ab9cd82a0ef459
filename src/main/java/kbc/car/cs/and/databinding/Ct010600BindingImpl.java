/*
 * Binds a CT010600 object to a layout with a RelativeLayout root, wiring two of its edit texts to
 * that object's text-change callbacks. The constructor resolves the views into an 18-slot array,
 * passes the typed views to the Ct010600Binding base and marks everything dirty. setViewIdCard
 * stores the object and sets a dirty bit. executeBindings later takes and clears the bits under
 * the instance lock and, when any bit is set, installs text watchers on tvIssueDate and tvRegNo.
 * Two small listener classes forward each text change to onTextChangedIssue or onTextChangedJumin
 * on the stored object.
 */
package kbc.car.cs.and.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;

public class Ct010600BindingImpl extends Ct010600Binding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, slots 3 to 17; slots 0 to 2 are
        // filled without this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.l_top_info, 3);
        sViewsWithIds.put(R.id.tv_sub_num, 4);
        sViewsWithIds.put(R.id.tv_sub_contents, 5);
        sViewsWithIds.put(R.id.l_ocr_guide, 6);
        sViewsWithIds.put(R.id.tv_ocr_next_info, 7);
        sViewsWithIds.put(R.id.iv_ocr_guide, 8);
        sViewsWithIds.put(R.id.l_ocr_result, 9);
        sViewsWithIds.put(R.id.iv_ocr_result, 10);
        sViewsWithIds.put(R.id.tv_name, 11);
        sViewsWithIds.put(R.id.l_lisence_no, 12);
        sViewsWithIds.put(R.id.tv_license_no, 13);
        sViewsWithIds.put(R.id.l_issue_date, 14);
        sViewsWithIds.put(R.id.btn_next, 15);
        sViewsWithIds.put(R.id.btn_retake, 16);
        sViewsWithIds.put(R.id.btn_send, 17);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private OnTextChangedJuminImpl mViewIdCardOnTextChangedJuminAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged;
    /**
     * Both listener fields start null, are created on the first pass that has a card, and are then
     * reused with the current card set into them.
     */
    @Nullable
    private OnTextChangedIssueImpl mViewIdCardOnTextChangedIssueAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged;

    public Ct010600BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private Ct010600BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cast order and types must match the base constructor's parameter list exactly; the 0 is
        // the count of observable fields tracked.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[17]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[13]
            , (android.widget.EditText) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags on the root and the two watched edit texts once they are held in
        // fields.
        this.mboundView0.setTag(null);
        this.tvIssueDate.setTag(null);
        this.tvRegNo.setTag(null);
        setRootTag(root);
        // Requests the first pass even if setViewIdCard is never called; viewIdCard is then null,
        // so both edit texts get null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so an earlier 0x1 bit is replaced by 0x2,
                // which still passes the 0x3 mask in executeBindings.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewIdCard is accepted and returns true; any other id returns false. A non-null
        // value that is not a CT010600 throws ClassCastException at the cast.
        if (BR.viewIdCard == variableId) {
            setViewIdCard((kbc.car.cs.and.ct.CT010600) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewIdCard(@Nullable kbc.car.cs.and.ct.CT010600 ViewIdCard) {
        this.mViewIdCard = ViewIdCard;
        synchronized(this) {
            // Sets bit 0x1 under the same lock that executeBindings uses to read and clear the
            // flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewIdCard);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset in one locked step, so a setViewIdCard during this
            // pass sets a fresh bit and leads to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kbc.car.cs.and.ct.CT010600 viewIdCard = mViewIdCard;
        OnTextChangedJuminImpl viewIdCardOnTextChangedJumin = null;
        OnTextChangedIssueImpl viewIdCardOnTextChangedIssue = null;

        // 0x3 covers both bits: after setViewIdCard the flags are 0x1 and 0x1 & 0x3 = 0x1, and
        // after invalidateAll they are 0x2 and 0x2 & 0x3 = 0x2. Either case rebinds; only 0 skips.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewIdCard != null) {
                    // read viewIdCard::onTextChangedJumin
                    if (mViewIdCardOnTextChangedJuminAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged == null) {
                        // Created once per binding, so the same listener object is handed to the
                        // edit text on later passes.
                        mViewIdCardOnTextChangedJuminAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged = new OnTextChangedJuminImpl();
                    }
                    // setValue returns the listener itself for a non-null card; with a null card
                    // this block is skipped and the local stays null.
                    viewIdCardOnTextChangedJumin = mViewIdCardOnTextChangedJuminAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged.setValue(viewIdCard);
                    // read viewIdCard::onTextChangedIssue
                    if (mViewIdCardOnTextChangedIssueAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged == null) {
                        mViewIdCardOnTextChangedIssueAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged = new OnTextChangedIssueImpl();
                    }
                    viewIdCardOnTextChangedIssue = mViewIdCardOnTextChangedIssueAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged.setValue(viewIdCard);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            {
                android.widget.EditText view = this.tvIssueDate;
                // tvIssueDate gets only an on-text-changed callback routed to onTextChangedIssue;
                // the before, after and inverse-binding slots are null.
                androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(view, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)viewIdCardOnTextChangedIssue, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
            }
            {
                android.widget.EditText view = this.tvRegNo;
                // tvRegNo is wired the same way, but to onTextChangedJumin.
                androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(view, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)viewIdCardOnTextChangedJumin, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewIdCard
        flag 1 (0x2L): set by invalidateAll
    flag mapping end*/
    public static class OnTextChangedJuminImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged {
        private kbc.car.cs.and.ct.CT010600 value;
        /**
         * Returns null for a null card, so the result can go straight to the adapter as "no
         * listener".
         */
        public OnTextChangedJuminImpl setValue(kbc.car.cs.and.ct.CT010600 value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Forwards the text and the start, before and count values unchanged; value must have
            // been set before a text change arrives.
            this.value.onTextChangedJumin(arg0, arg1, arg2, arg3);
        }
    }
    /**
     * Same forwarding as OnTextChangedJuminImpl but calls onTextChangedIssue, and is attached to
     * tvIssueDate.
     */
    public static class OnTextChangedIssueImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged {
        private kbc.car.cs.and.ct.CT010600 value;
        public OnTextChangedIssueImpl setValue(kbc.car.cs.and.ct.CT010600 value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            this.value.onTextChangedIssue(arg0, arg1, arg2, arg3);
        }
    }
}

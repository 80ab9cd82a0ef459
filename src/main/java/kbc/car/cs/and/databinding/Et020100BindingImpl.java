package kbc.car.cs.and.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kbc.car.cs.and.R;
import kbc.car.cs.and.et.ET020100;

public class Et020100BindingImpl extends Et020100Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_no_cert, 3);
        sViewsWithIds.put(R.id.btn_import, 4);
    }
    // views
    @NonNull
    private final RelativeLayoutHolder mboundView0Holder = null;
}

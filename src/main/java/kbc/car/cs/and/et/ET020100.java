package kbc.car.cs.and.et;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.co.SysUtils;
import kbc.car.cs.and.databinding.Et020100Binding;

/**
 * Certificate import: the user types the verification numbers that the PC shows.
 */
public class ET020100 extends CommonActivity {

    public Et020100Binding binding;

    public MoaSignPolicy mPolicy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.et020100);
        binding.setViewCertImport(this);
        mPolicy = getIntent().getParcelableExtra(SysUtils.decryptString(""));
    }

    public void onClickImport(View v) {
    }
}

package kbc.car.cs.and.co;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Login;

import kbc.car.cs.and.R;
import kbc.car.cs.and.databinding.Co040500Binding;
import kbc.car.cs.and.es.ScrapUtils;

/**
 * Certificate password: checks the password of the chosen certificate and makes the login value.
 */
public class CO040500 extends CommonActivity {

    public Co040500Binding binding;

    public MoaSignPolicy mPolicy;
    public CertItem mCertItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.co040500);
        binding.setViewCertSign(this);

        Intent intent = getIntent();
        mPolicy = intent.getParcelableExtra(SysUtils.decryptString(""));
        mCertItem = intent.getParcelableExtra(ScrapUtils.decryptString(""));

        binding.editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            signIn(v.getText().toString());
            return true;
        });
        binding.clearall.setOnClickListener(v -> binding.editText.setText(""));
    }

    /**
     * Checks the password and makes the login value from the chosen certificate and policy.
     */
    public void signIn(String password) {
        try {
            Login login = new Login(getApplicationContext(), mPolicy);
            if (!login.checkPassword(mCertItem, password)) {
                showPopup(getString(R.string.cert_password_wrong));
                return;
            }
            login.makeLoginReturnValue(getApplication(), mCertItem, password);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            Dlog.e(String.valueOf(e.getMessage()));
            showPopup(String.valueOf(e.getMessage()));
        }
    }

    private void showPopup(String msg) {
        Intent popup = new Intent(this, CO010200.class);
        popup.putExtra(getString(R.string.param_popuptext), msg);
        startActivity(popup);
    }
}

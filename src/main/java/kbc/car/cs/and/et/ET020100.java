/*
 * Imports a certificate onto the device using two verification numbers typed by the user. The
 * policy arrives as a parcelable extra of the starting intent, and without it the import button
 * does nothing. CertSync reports back through a response handler. Both callbacks pass their work
 * to runOnUiThread: success closes the screen, and an error text is shown in a popup.
 */
package kbc.car.cs.and.et;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;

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

    /**
     * Imports the certificate kept under the first number (the code the sync server issued), whose
     * export the second number protects.
     */
    public void onClickImport(View v) {
        // A missing policy returns silently, with no message to the user.
        if (mPolicy == null) return;
        // Both numbers are read as typed, with no length or empty check, so validation is left to
        // CertSync and its error callback.
        new CertSync(getApplicationContext(), mPolicy).importAndSaveCertificate(binding.inputVerifyNo1.getText().toString(),
                binding.inputVerifyNo2.getText().toString(), new MoaSignResponseHandler() {
                    @Override
                    public void handleResponse(String responseBody) {
                        // runOnUiThread runs at once when already on the UI thread and posts
                        // otherwise, so finish always happens there.
                        runOnUiThread(() -> finish());
                    }

                    @Override
                    public void handleError(String errorMsg) {
                        // The error text from the SDK is shown unchanged.
                        runOnUiThread(() -> showPopup(errorMsg));
                    }
                });
    }
}

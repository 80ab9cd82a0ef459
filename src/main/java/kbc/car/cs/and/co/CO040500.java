/*
 * A password screen for a chosen certificate. onCreate reads the policy and the certificate item
 * from the intent extras, and uses null when an extra is missing or has another type. Input
 * reaches signIn in two ways: the Done action of the text field, and the secure keypad's done
 * callback, whose cipher data keypadInput turns back into text. signIn checks the password, builds
 * the login value and sends it. A server success finishes the screen with RESULT_OK, while any
 * failure shows a popup and leaves the screen open. openKeypad and keypadInput are static and take
 * the screen or the result intent as parameters.
 */
package kbc.car.cs.and.co;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyWebCtrl;

import org.bouncycastle.util.encoders.Hex;

import kbc.car.cs.and.R;
import kbc.car.cs.and.databinding.Co040500Binding;
import kbc.car.cs.and.es.ScrapUtils;

/**
 * Certificate password: checks the password of the chosen certificate and makes the login value.
 */
public class CO040500 extends CommonActivity implements ITransKeyActionListener {

    public Co040500Binding binding;

    public MoaSignPolicy mPolicy;
    public CertItem mCertItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.co040500);
        binding.setViewCertSign(this);

        Intent intent = getIntent();
        Parcelable policy = intent.getParcelableExtra(SysUtils.decryptString(""));
        Parcelable certItem = intent.getParcelableExtra(ScrapUtils.decryptString(""));
        // instanceof is false for null, so a missing extra leaves the field null, and that null is
        // what Login later receives.
        mPolicy = policy instanceof MoaSignPolicy ? (MoaSignPolicy) policy : null;
        mCertItem = certItem instanceof CertItem ? (CertItem) certItem : null;

        binding.editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action is consumed; every other action returns false so its default
            // handling still runs.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            signIn(v.getText().toString());
            return true;
        });
        // Clears only the text field; input already taken by the keypad is not touched.
        binding.clearall.setOnClickListener(v -> binding.editText.setText(""));
        // The keypad opens as soon as the screen is created, with this activity as both the host
        // screen and the listener.
        openKeypad(this, this, binding.keypadContainer, binding.keypadBallon);
    }

    /**
     * Opens the secure keypad (qwerty) in a screen's keypad container, its key pop-ups in the balloon layout.
     */
    public static void openKeypad(Activity screen, ITransKeyActionListener listener, FrameLayout container,
            RelativeLayout balloon) {
        try {
            TransKeyWebCtrl transKey = new TransKeyWebCtrl(screen);
            // The keypad is started with an empty Intent and the given container and balloon
            // layouts.
            transKey.init(new Intent(), container, balloon);
            transKey.setTransKeyListener(listener);
            transKey.showKeypad(5);
        } catch (Exception e) {
            Dlog.e(String.valueOf(e.getMessage()));
        }
    }

    /**
     * The text the keypad took: each block of its cipher data, decrypted with its secure key, holds
     * the keypad type + 1 and the key's index + 1 in that keypad's key table.
     */
    public static String keypadInput(Intent data) {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        // The secure key from the result must be set before decryptData is called.
        cipher.setSecureKey(data.getByteArrayExtra("mTK_secureKey"));
        // The cipher data arrives as hex text and is turned into bytes before decryption.
        byte[] cipherData = Hex.decode(data.getStringExtra("mTK_cipherData"));
        byte[] blocks = cipher.decryptData(cipherData, cipherData.length);
        int[][] tables = { TransKeyActivity.STRING_TABLE4, TransKeyActivity.STRING_TABLE5, TransKeyActivity.STRING_TABLE6,
                TransKeyActivity.STRING_TABLE7, TransKeyActivity.STRING_TABLE8, TransKeyActivity.STRING_TABLE9 };
        StringBuilder text = new StringBuilder();
        // Each 16-byte block gives one character, and only its first two bytes are read. For
        // example, a block starting with bytes 6 and 3 reads tables[1][2] and passes it to
        // DEC_WORD. The first byte must be 5 to 10 and the second at least 1, or the lookup
        // throws.
        for (int i = 0; i < blocks.length; i += 16) {
            text.append((char) TransKeyCipher.DEC_WORD(tables[blocks[i] - 5][blocks[i + 1] - 1]));
        }
        return text.toString();
    }

    @Override
    public void done(Intent data) {
        // Keypad input takes the same path as text typed and confirmed with Done.
        signIn(keypadInput(data));
    }

    /**
     * A cancelled keypad leaves the screen and its fields as they are.
     */
    @Override
    public void cancel(Intent data) {
    }

    /**
     * Checks the password, makes the login value from the chosen certificate and policy and sends it
     * to the policy's server.
     */
    public void signIn(String password) {
        try {
            Login login = new Login(getApplicationContext(), mPolicy);
            // A wrong password shows a popup and returns before anything is built or sent.
            if (!login.checkPassword(mCertItem, password)) {
                showPopup(getString(R.string.cert_password_wrong));
                return;
            }
            login.sendSuccessResult(login.makeLoginReturnValue(getApplication(), mCertItem, password), new MoaSignResponseHandler() {
                @Override
                public void handleResponse(String responseBody) {
                    runOnUiThread(() -> {
                        // RESULT_OK goes back to the screen that started this one for a result,
                        // and then this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    });
                }

                @Override
                public void handleError(String errorMsg) {
                    runOnUiThread(() -> showPopup(errorMsg));
                }
            });
        } catch (Exception e) {
            // Any exception from these steps is logged and shown. String.valueOf turns a null
            // message into the text "null".
            Dlog.e(String.valueOf(e.getMessage()));
            showPopup(String.valueOf(e.getMessage()));
        }
    }
}

/*
 * The main screen, drawn through data binding, whose click handlers open the certificate list, ID
 * card, scrap and authority screens. When the app is started with a URI, onCreate passes it to
 * loadPolicy. loadPolicy asks the signing client SDK for a policy, and on success opens the
 * certificate list with that policy as an extra; on failure it shows a popup. The back key opens a
 * two-button confirmation popup for a result instead of leaving at once.
 */
package kbc.car.cs.and;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.MoaSignClientSdk;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;

import kbc.car.cs.and.co.CO010200_2Btn;
import kbc.car.cs.and.co.CO0405;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.co.SysUtils;
import kbc.car.cs.and.ct.CT010600;
import kbc.car.cs.and.databinding.ActivityMainBinding;
import kbc.car.cs.and.es.ES050200;

/**
 * Main screen: the user reaches the app's other screens from here.
 */
public class MainActivity extends CommonActivity {

    /**
     * Set to the most recent instance in each onCreate.
     */
    public static MainActivity mMainActivity;

    /** Receives the anti-malware engine's unload message when the app exits. */
    public Handler mUnloadMsgHandler;

    public ActivityMainBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        // Bound to the main looper, so anything posted to it runs on the UI thread whichever
        // thread posts it.
        mUnloadMsgHandler = new Handler(Looper.getMainLooper());

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Hands this activity to the layout so the layout's click handlers can call the onClick
        // methods below.
        binding.setViewMain(this);
        // Only an intent that carries data starts policy loading; a plain launch skips it.
        if (getIntent().getData() != null) loadPolicy(getIntent().getData().toString());
    }

    /**
     * Builds the policy of the URI that a web page opened the app with, loads the rest from its server,
     * then lists the certificates for it.
     */
    public void loadPolicy(String uri) {
        try {
            new MoaSignClientSdk(this, uri).loadPolicy(new IMoaSignLoadPolicy() {
                @Override
                public void policyDidFinishLoading(MoaSignPolicy policy) {
                    // runOnUiThread runs the code at once on the UI thread and posts it from any
                    // other thread. The list is started with request code 0, the same as
                    // onClickCertList.
                    runOnUiThread(() -> startActivityForResult(new Intent(MainActivity.this, CO0405.class)
                            .putExtra(SysUtils.decryptString(""), policy), 0));
                }

                @Override
                public void policyLoadingError(MoaSignClientSdkException e) {
                    runOnUiThread(() -> showPopup(e.getErrorMessage()));
                }
            });
        } catch (MoaSignClientSdkException e) {
            // Errors thrown at once by the constructor or by loadPolicy are shown on the calling
            // thread, without runOnUiThread.
            showPopup(e.getErrorMessage());
        }
    }

    /** Back asks first; the popup's right button closes the app. */
    @Override
    public void onBackPressed() {
        // EXIT_CODE is sent both as the popup flag extra and as the request code.
        startActivityForResult(new Intent(this, CO010200_2Btn.class)
                .putExtra(getString(R.string.param_popuptext), getString(R.string.exit_question))
                .putExtra(getString(R.string.param_popuprightbtn), getString(R.string.close))
                .putExtra(getString(R.string.param_popupflag), EXIT_CODE), EXIT_CODE);
    }

    public void onClickCertList(View v) {
        // Opens the list without a policy extra, unlike the list opened from loadPolicy.
        startActivityForResult(new Intent(this, CO0405.class), 0);
    }

    public void onClickIdCard(View v) {
        startActivity(new Intent(this, CT010600.class));
    }

    public void onClickScrap(View v) {
        startActivity(new Intent(this, ES050200.class));
    }

    public void onClickAuthority(View v) {
        startActivity(new Intent(this, SubActivity.class));
    }
}

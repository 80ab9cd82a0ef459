/*
 * Shows a one-button message popup whose text, and optionally its button label, come from the
 * launching intent. The request code extra decides what closing does. With EXIT_CODE the popup
 * stops the engine SDK and V3 if they are running, then finishes every activity of the task.
 * Otherwise it returns RESULT_OK and closes only itself. The OK button, the bound back handler and
 * the system back key all end in appFinish, so they behave the same.
 */
package kbc.car.cs.and.co;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.MainActivity;
import kbc.car.cs.and.R;
import kbc.car.cs.and.co.solution.RootCheckerInterface;
import kbc.car.cs.and.co.solution.V3Interface;
import kbc.car.cs.and.databinding.Co010200Binding;

public class CO010200 extends CommonActivity {

    public Co010200Binding pBinding;

    /**
     * Read from the intent in onCreate and 0 when the extra is absent, which sends appFinish down
     * the plain close path.
     */
    private int requestCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pBinding = DataBindingUtil.setContentView(this, R.layout.co010200);

        pBinding.setPopup(this);
        Intent intent = getIntent();
        String msg = intent.getStringExtra(getString(R.string.param_popuptext));
        requestCode = intent.getIntExtra(getString(R.string.param_requestCode), 0);

        pBinding.wordView.setText(msg);
        // The button keeps its layout label unless the caller supplies one.
        if (intent.hasExtra(getString(R.string.param_popupbtn))) {
            String okBtn = intent.getStringExtra(getString(R.string.param_popupbtn));
            pBinding.okBtn.setText(okBtn);
        }
    }

    public void clickOK(View v) {
        appFinish();
    }

    public void onBackPressed(View v) {
        appFinish();
    }

    @Override
    public void onBackPressed() {
        appFinish();
    }

    /**
     * Single exit for every way of closing the popup, so OK and both back routes cannot diverge.
     */
    private void appFinish() {
        if (requestCode == EXIT_CODE) {

                // The engine SDK is stopped with the main activity's unload handler only when both
                // the activity and the handler exist; otherwise that stop is skipped.
                if (MainActivity.mMainActivity != null && MainActivity.mMainActivity.mUnloadMsgHandler != null)
                    RootCheckerInterface.stopEngineSDK((CommonApplication) getApplicationContext(), MainActivity.mMainActivity.mUnloadMsgHandler);

                V3Interface v3Interface = V3Interface.getInstance(getApplicationContext());
                if (v3Interface.isRunV3MobilePlus()) {
                    v3Interface.stopV3MobilePlus();
                }
                // finishAffinity closes the whole activity stack, and on API levels above LOLLIPOP
                // finishAndRemoveTask also removes the task.
                finishAffinity();
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }

        } else {
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
        }
    }
}

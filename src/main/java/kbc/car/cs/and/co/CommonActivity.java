/*
 * Base class for the app's activities. When the context is attached it rescales narrow screens to
 * a minimum layout width, and it requests portrait on create. On each resume, except in CO090200
 * and the two popups, it schedules a check one second later. That check starts V3 when it is not
 * running and calls installV3 when the start reports it is not installed. onPause cancels the
 * pending check, and showPopup opens CO010200 with a message.
 */
package kbc.car.cs.and.co;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import kbc.car.cs.and.BR;
import kbc.car.cs.and.R;
import kbc.car.cs.and.co.solution.V3Interface;

public class CommonActivity extends AppCompatActivity {

    public static final String EXTRA_ISSUE_PAPER_LIST = "EXTRA_ISSUE_PAPER_LIST";
    public static final String EXTRA_ISSUE_PROCESS_COMPLETED = "EXTRA_ISSUE_PROCESS_COMPLETED";
    public static final String EXTRA_CERT_IMPORT_MODE = "EXTRA_CERT_IMPORT_MODE";
    public static final String EXTRA_ISSUE_CUST_NAME = "EXTRA_ISSUE_CUST_NAME";
    public static final String EXTRA_CERT_IMPORT_MODE_VALUE = "FLYHIGH";

    public static final int REQUIRE_SCREEN_WIDTH_DP = 360;

    /**
     * Value that CO010200 and CO010200_2Btn treat as a request to close the whole app.
     */
    public static final int EXIT_CODE = 7777;

    /**
     * Created on each qualifying resume and kept so onPause can remove the pending runnable.
     */
    private Handler handler;
    /**
     * Holds the context as passed in, before any rescaling.
     */
    public Context rawContext;

    // Scales the configuration down so that narrow screens are laid out at the required width
    @Override
    public void attachBaseContext(Context newBase) {
        rawContext = newBase;

        Resources resources = newBase.getResources();
        Configuration config = resources.getConfiguration();
        int screenWidthDp = config.screenWidthDp;

        Configuration newConfig;

        if (screenWidthDp < REQUIRE_SCREEN_WIDTH_DP) {
            // Example: 320dp width gives scale 320/360 ≈ 0.889, so width becomes 360dp, a 640dp
            // height becomes 720dp and 480dpi becomes 426dpi; 360dp at 426dpi fills the same 960px
            // as 320dp at 480dpi.
            float scale = (float)screenWidthDp / (float)REQUIRE_SCREEN_WIDTH_DP;
            newConfig = new Configuration();
            newConfig.screenWidthDp = REQUIRE_SCREEN_WIDTH_DP;
            newConfig.screenHeightDp = (int)((float)config.screenHeightDp / scale);

            // From JELLY_BEAN_MR1 a configuration context carries the new values. Earlier versions
            // lack createConfigurationContext, so the resources' display metrics are scaled in
            // place and the resources updated.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.densityDpi = (int)((float)config.densityDpi * scale);
                newBase = new ContextWrapper(newBase.createConfigurationContext(newConfig));
            }else{
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                displayMetrics.densityDpi = (int)((float)displayMetrics.densityDpi * scale);
                displayMetrics.density = displayMetrics.density * scale;
                displayMetrics.scaledDensity = displayMetrics.scaledDensity * scale;
                displayMetrics.xdpi = displayMetrics.xdpi * scale;
                displayMetrics.ydpi = displayMetrics.ydpi * scale;

                Configuration fullConfig = new Configuration(config);
                // updateFrom copies only the fields set in newConfig over a copy of the current
                // configuration.
                fullConfig.updateFrom(newConfig);
                resources.updateConfiguration(fullConfig, displayMetrics);
                newBase = new ContextWrapper(newBase);
            }
        }
        super.attachBaseContext(newBase);

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        // On API 26 the request is dropped and the activity keeps whatever orientation it
        // otherwise has.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These activities never schedule the V3 check.
        if(this instanceof  CO090200) return;
        if(this instanceof  CO010200) return;
        if(this instanceof  CO010200_2Btn) return;

        handler = new Handler();
        handler.postDelayed(v3Runnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // handler stays null until the first qualifying resume, hence the check.
        if(handler != null) handler.removeCallbacks(v3Runnable);
    }

    /** Shows the one-button popup with the message. */
    public void showPopup(String msg) {
        Intent popup = new Intent(this, CO010200.class);
        popup.putExtra(getString(R.string.param_popuptext), msg);
        startActivity(popup);
    }

    public Runnable v3Runnable = new Runnable() {
        @Override
        public void run() {
            V3Interface v3Interface = V3Interface.getInstance(CommonActivity.this);

            int result = 0;
            if(!v3Interface.isRunV3MobilePlus()) {
                // When V3 is already running no start is attempted and result stays 0.
                result = v3Interface.startV3MobilePlus(BR.decodeString(""));
            }

            if(result == V3Interface.RESULT_NOT_INSTALLED){
                v3Interface.installV3();
            }
        }
    };
}

package kbc.car.cs.and.co.solution;

import android.os.Handler;
import android.util.Log;

import com.telsarix.enginesdk.EngineSDK;
import com.telsarix.enginesdk.RootChecker;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CommonApplication;

/**
 * The app's side of the anti-malware engine.
 */
public class RootCheckerInterface {

    private static final String TAG = "RootCheckerInterface";

    /** Starts the engine SDK with the app's licence and checks the device. @return true when it is rooted */
    public static boolean startEngineSDK(CommonApplication application) {
        try {
            EngineSDK.start(application, application.getString(R.string.engine_license));
        } catch (Exception e) {
            Log.w(TAG, "Engine SDK not started. " + e);
        }
        RootChecker rootChecker = EngineSDK.getRootChecker();
        return rootChecker != null
                && rootChecker.startCheckSync(new RootCheckElement.Builder(application).build(), new RootCheckInfo()) == 1;
    }

    public static void stopEngineSDK(CommonApplication application, Handler unloadMsgHandler) {
        EngineSDK.stop(unloadMsgHandler);
    }
}

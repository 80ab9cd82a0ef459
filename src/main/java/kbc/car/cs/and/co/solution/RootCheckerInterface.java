package kbc.car.cs.and.co.solution;

import android.os.Handler;

import kbc.car.cs.and.co.CommonApplication;

/**
 * The app's side of the anti-malware engine.
 */
public class RootCheckerInterface {

    public static void stopEngineSDK(CommonApplication application, Handler unloadMsgHandler) {
    }
}

package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Handler;

import com.telsarix.enginesdk.exception.PatchRequiredException;

import java.io.IOException;

import org.json.JSONException;

/**
 * The engine SDK's entry for the app: creates and loads its modules (the anti-virus engine, the root
 * checker and the updater), hands them out, and unloads them.
 */
public final class EngineSDK {

    /** The message that stop() sends when the modules are unloaded; arg1 is the result. */
    public static final int MSG_UNLOADED = 1;

    private static final String TAG = "SDK";

    private EngineSDK() {
    }

    /**
     * Starts the root checker, loads the anti-virus engine, reports the rule files, then sets the
     * updater up with the licence. A refused licence leaves the updater out, which is logged.
     */
    public static synchronized void start(Context context, String license) throws IOException, JSONException,
            SDKVerify.IntegrityException, PatchRequiredException {
        final Context APP = context.getApplicationContext();
        RootChecker.setContext();
        AntiVirus.setContext(APP);
        AntiVirus.writeAdditionalReports(APP);
        try {
            Updater.setContext(APP, license);
        } catch (Exception e) {
            SDKLogger.normalLog(TAG, "Updater is not set up. " + e);
        }
    }

    /** @return the loaded anti-virus engine, or null */
    public static AntiVirus getAntiVirus() {
        return AntiVirus.getInstance();
    }

    /** @return the root checker, or null before start */
    public static RootChecker getRootChecker() {
        return RootChecker.getInstance();
    }

    /** Unloads the modules on a thread of its own, then sends MSG_UNLOADED to the handler. */
    public static void stop(final Handler handler) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int RESULT = unload();
                if (handler != null) {
                    handler.obtainMessage(MSG_UNLOADED, RESULT, 0).sendToTarget();
                }
            }
        }).start();
    }

    /** @return 0, or the first failure */
    static synchronized int unload() {
        int result = 0;
        Updater updater = Updater.getInstance();
        if (updater != null) {
            updater.cancel(false);
            result = updater.unload();
        }
        AntiVirus antiVirus = AntiVirus.getInstance();
        if (antiVirus != null) {
            final int RESULT = antiVirus.unload();
            result = result != 0 ? result : RESULT;
        }
        RootChecker.destroy();
        return result;
    }
}

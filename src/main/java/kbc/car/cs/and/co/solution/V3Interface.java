/*
 * Queries, launches, stops and opens the store page of a separate anti-virus app, identified by
 * one fixed package name, through Android system services. Each instance keeps only the
 * application context, and getInstance builds a new instance on every call rather than sharing
 * one. Launching and the store page both start activities from that non-activity context, so both
 * add FLAG_ACTIVITY_NEW_TASK.
 */
package kbc.car.cs.and.co.solution;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Drives the separate anti-virus app through Android: is it running, start it, stop it, open its
 * install page.
 */
public class V3Interface {

    public static final String V3_PACKAGE = "com.telsarix.v3mobileplus";
    public static final String EXTRA_PARAM = "param";
    public static final int RESULT_STARTED = 0;
    public static final int RESULT_NOT_INSTALLED = 101;

    private final Context context;

    private V3Interface(Context context) {
        // Holding the application context instead of the one passed in keeps an activity from
        // being retained by this object.
        this.context = context.getApplicationContext();
    }

    public static V3Interface getInstance(Context context) {
        return new V3Interface(context);
    }

    public boolean isRunV3MobilePlus() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list from the system is treated as not running, and names are matched exactly, so
        // another process of the same app with a suffixed name does not count.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (V3_PACKAGE.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the anti-virus app with the given parameter; 101 when it is not installed. */
    public int startV3MobilePlus(String param) {
        // The package manager returns null when the package is absent or has no launchable
        // activity, and both cases map to RESULT_NOT_INSTALLED (101).
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(V3_PACKAGE);
        if (intent == null) {
            return RESULT_NOT_INSTALLED;
        }
        // The launched app receives the caller's value under the "param" extra; a null param is
        // still put.
        intent.putExtra(EXTRA_PARAM, param);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return RESULT_STARTED;
    }

    public void installV3() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + V3_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void stopV3MobilePlus() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes the system counts as background are ended, so an app in the foreground
        // keeps running.
        am.killBackgroundProcesses(V3_PACKAGE);
    }
}

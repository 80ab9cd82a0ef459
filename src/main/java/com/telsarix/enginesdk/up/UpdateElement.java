/*
 * Immutable settings for an update: the Android context and the network option code, both fixed
 * when the object is built.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;

public class UpdateElement {

    private final Context context;
    private final int networkOpt;

    /** @param networkOpt Updater.NETWORK_OPTION */
    public UpdateElement(Context context, int networkOpt) {
        this.context = context;
        this.networkOpt = networkOpt;
    }

    public Context getContext() {
        return context;
    }

    public int getNetworkOpt() {
        return networkOpt;
    }
}

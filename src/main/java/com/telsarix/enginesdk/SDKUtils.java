/*
 * Helpers for the SDK: an empty-string test, the active network type, stream and asset copying,
 * and recursive deletion. copyFromAsset is the path by which SDKContext.initialize unpacks the
 * engine files.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SDKUtils {

    private SDKUtils() {
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /** @return AntiVirus.NETWORK_TYPE: 1 Wi-Fi, 0 mobile, -1 another network or none */
    public static int getConnectedNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that is not connected all give
        // TYPE_OTHERS.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return AntiVirus.NETWORK_TYPE.TYPE_OTHERS;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return AntiVirus.NETWORK_TYPE.TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return AntiVirus.NETWORK_TYPE.TYPE_MOBILE;
        }
        return AntiVirus.NETWORK_TYPE.TYPE_OTHERS;
    }

    public static boolean copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            // read returns -1 only at the end of the stream, and a short read writes just len
            // bytes.
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            // An IOException from either stream becomes false, and the caller closes the streams.
            return false;
        }
    }

    /**
     * Copies an asset to the destination path, creating its directory, and stamps it with the given
     * modified time unless that is 0.
     */
    public static void copyFromAsset(Context context, String asset, String destination, long lastModified)
            throws IOException, IllegalArgumentException {
        if (context == null || isEmptyString(asset) || isEmptyString(destination)) {
            throw new IllegalArgumentException("Invalid asset copy: " + asset + " to " + destination);
        }
        File dest = new File(destination);
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(dest)) {
            // A false from copyStream becomes an IOException so that the caller sees the failure,
            // and try-with-resources still closes both streams.
            if (!copyStream(in, out)) {
                throw new IOException("Failed to copy " + asset);
            }
        }
        // SDKContext.initialize passes 0, so the copy keeps the time it was written.
        if (lastModified != 0L) {
            dest.setLastModified(lastModified);
        }
    }

    /** Deletes the file, or the directory with all it holds. */
    public static boolean delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because a directory must be empty before it can be deleted. A child's failure is not
        // reported, and only the top call's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}

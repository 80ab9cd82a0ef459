package com.telsarix.enginesdk;

import android.os.Build;

import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Checks whether the device is rooted or the process is hooked. */
public final class RootChecker {

    /** An su binary in the system's paths. */
    public static final int OPTION_SU_BINARY = 0x1;
    /** A system built and signed with test keys. */
    public static final int OPTION_TEST_KEYS = 0x2;
    /** A hooking framework mapped into this process. */
    public static final int OPTION_HOOKING = 0x10;
    public static final int OPTION_ALL = OPTION_SU_BINARY | OPTION_TEST_KEYS | OPTION_HOOKING;

    private static final String TAG = "RC";
    private static final String[] SU_DIRS = {
        "/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/su/bin/",
        "/data/local/", "/data/local/bin/", "/data/local/xbin/",
    };
    private static final String[] HOOKING_LIBRARIES = {"XposedBridge", "frida", "substrate"};

    private static volatile RootChecker INSTANCE = null;

    private RootChecker() {
    }

    static void setContext() {
        INSTANCE = new RootChecker();
    }

    static RootChecker getInstance() {
        return INSTANCE;
    }

    static void destroy() {
        INSTANCE = null;
    }

    /**
     * Runs the rules that the element's options select, in the order of their bits, until one finds
     * root, and gives that rule's bit in info.
     * @return 1 rooted, 0 not rooted, -1 for a null argument
     */
    public int startCheckSync(RootCheckElement element, RootCheckInfo info) {
        if (element == null || info == null) {
            return -1;
        }
        final int OPTIONS = element.getOptions();
        int rule = 0;
        if ((OPTIONS & OPTION_SU_BINARY) != 0 && hasSuBinary()) {
            rule = OPTION_SU_BINARY;
        } else if ((OPTIONS & OPTION_TEST_KEYS) != 0 && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            rule = OPTION_TEST_KEYS;
        } else if ((OPTIONS & OPTION_HOOKING) != 0 && isHooked()) {
            rule = OPTION_HOOKING;
        }
        info.setRuleID(rule);
        SDKLogger.normalLog(TAG, "root check, options: 0x" + Integer.toHexString(OPTIONS) + " rule: " + rule);
        return rule == 0 ? 0 : 1;
    }

    private static boolean hasSuBinary() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHooked() {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line; (line = maps.readLine()) != null; ) {
                for (String library : HOOKING_LIBRARIES) {
                    if (line.contains(library)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            SDKLogger.normalLog(TAG, "Cannot read the process maps. " + e);
        }
        return false;
    }
}

/*
 * Verifies a module's engine files by reading SHA256SUMS from the module's working directory into
 * a name-to-hash map, then hashing each file of the AV or updater set and comparing the two. The
 * module's instance must exist, since it gives the directory.
 */
package com.telsarix.enginesdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Checks a module's files in the working directory against the SHA-256 list kept there. */
public class SDKVerify {

    static final int GET_AV_ENGINE_FILES = 1;
    static final int GET_UP_ENGINE_FILES = 3;

    private static final String[] AV_ENGINE_FILES = {
        "libavengine.so", "v3mobiled.v3d", "v3mobiled2.v3d", "v3mobilen.v3d",
    };
    private static final String[] UP_ENGINE_FILES = {"libupdater.so", "run_pie"};

    /** @return true when every file of the module is there and matches the list */
    boolean verifyFiles(int files) {
        // Any value other than GET_AV_ENGINE_FILES selects the updater.
        final SDKContext MODULE = files == GET_AV_ENGINE_FILES ? AntiVirus.getInstance() : Updater.getInstance();
        if (MODULE == null) {
            return false;
        }
        final String DIR = MODULE.LOCAL_WORKING_DIR;
        Map<String, String> hashes = new HashMap<String, String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(DIR + SDKContext.HASH_LIST_NAME))) {
            // sha256sum's format: the hash, two spaces, the name
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                // Lines without exactly two fields, such as blank ones, are skipped, and a name
                // listed twice keeps its last hash.
                if (fields.length == 2) {
                    hashes.put(fields[1], fields[0]);
                }
            }
        } catch (IOException e) {
            SDKLogger.normalLog("VERIFY", "Cannot read the hash list. " + e);
            return false;
        }
        for (String name : files == GET_AV_ENGINE_FILES ? AV_ENGINE_FILES : UP_ENGINE_FILES) {
            final String HASH = DigestUtils.getFileSHA256(DIR + name);
            // A missing file (a null hash) or a name absent from the list fails, and the first
            // mismatch ends the check.
            if (HASH == null || !HASH.equals(hashes.get(name))) {
                SDKLogger.normalLog("VERIFY", name + " does not match its hash.");
                return false;
            }
        }
        return true;
    }

    public static class IntegrityException extends Exception {

        public IntegrityException(String message) {
            super(message);
        }
    }
}

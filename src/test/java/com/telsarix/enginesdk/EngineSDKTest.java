/*
 * Exercises an engine SDK under Robolectric, always starting from an unloaded engine that is then
 * started with a licence string. Tests cover loading and unloading, single and list scans,
 * cancellation, sample upload, version queries, root checks, updater refusal and the app's intro
 * screen. Scans, stop and upload report through callbacks or Handler messages that can arrive
 * later, so tests record results in atomic references or volatile fields. They then poll with
 * waitFor, which also runs the main looper so that posted callbacks are delivered. Build tags set
 * through ShadowBuild decide whether the device looks rooted.
 */
package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsarix.engine.stub.TelemetryServer;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.MalwareInfo;
import com.telsarix.enginesdk.av.SendingFileProperties;
import com.telsarix.enginesdk.av.SingleScanCallback;
import com.telsarix.enginesdk.av.SingleScanElement;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;

import kbc.car.cs.and.MainActivity;
import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CO010200;
import kbc.car.cs.and.co.CO090200;
import kbc.car.cs.and.co.CommonActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EngineSDKTest {

    /**
     * File content the engine is expected to report as malware; any other content is expected to
     * scan as unknown.
     */
    private static final String MALWARE = "telsarix engine test malware";
    private static final int MALWARE_ONLY = AntiVirus.SCAN_SCOPE.MALWARE_ONLY;

    private Application app;
    private AntiVirus antiVirus;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Unloading first keeps an engine left running by an earlier test or by app startup from
        // leaking into this one.
        EngineSDK.unload();
        EngineSDK.start(app, "TEST-LICENSE");
        antiVirus = EngineSDK.getAntiVirus();
    }

    @After
    public void stop() {
        // Unloading after each test keeps engine state from carrying into the next test.
        EngineSDK.unload();
    }

    @Test
    public void loadsAndUnloadsTheEngine() throws Exception {
        assertTrue(antiVirus.isRunnable());
        // The working directory is joined to the file name with no separator, so
        // getWorkingDirectory must already end in one.
        assertTrue(new File(SDKContext.getWorkingDirectory(app) + "libavengine.so").isFile());
        final AtomicReference<Message> unloaded = new AtomicReference<Message>();
        // A main-looper Handler receives the stop result as a message.
        EngineSDK.stop(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because Android recycles a Message after handleMessage
                // returns, which would clear its fields.
                unloaded.set(Message.obtain(msg));
            }
        });
        waitFor(() -> unloaded.get() != null);
        assertEquals(EngineSDK.MSG_UNLOADED, unloaded.get().what);
        // arg1 carries the unload result, and zero means success.
        assertEquals(0, unloaded.get().arg1);
        assertNull(EngineSDK.getAntiVirus());
        // The old handle must throw IllegalStateException once the engine is stopped, not merely
        // drop out of getAntiVirus().
        try {
            antiVirus.getEngineVersion();
            fail();
        } catch (IllegalStateException expected) {
        }
        // Start works again after a stop, so unload leaves no state behind that would block a
        // restart.
        EngineSDK.start(app, "TEST-LICENSE");
        assertTrue(EngineSDK.getAntiVirus().isRunnable());
    }

    @Test
    public void scansOneFile() throws Exception {
        final AtomicReference<Object[]> malware = new AtomicReference<Object[]>();
        final AtomicReference<Object[]> clean = new AtomicReference<Object[]>();
        // Two scans are queued on the same handle, and the wait covers both.
        antiVirus.scan(element(write("a.apk", MALWARE)), singleCallback(malware));
        antiVirus.scan(element(write("b.apk", "a clean file")), singleCallback(clean));
        waitFor(() -> malware.get() != null && clean.get() != null);
        // Index 0 holds the result code and index 1 holds the MalwareInfo, as stored by
        // singleCallback.
        assertEquals(AntiVirus.SCAN_RESULT_TYPE.BLACK, malware.get()[0]);
        assertEquals("Test/Telsarix.Malware", ((MalwareInfo) malware.get()[1]).getSignatureName());
        assertEquals(AntiVirus.SCAN_RESULT_TYPE.UNKNOWN, clean.get()[0]);
        assertNull(clean.get()[1]);
        // A missing file makes scan throw FileNotFoundException at once instead of reporting
        // through the callback.
        try {
            antiVirus.scan(element(app.getFilesDir() + "/none.apk"), singleCallback(clean));
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void restrictedScansWaitForAValidLicence() throws Exception {
        // A directory scan with recursion enabled is refused under the test licence with
        // UnsupportedOperationException.
        write("dir/sub/bad.apk", MALWARE);
        try {
            antiVirus.scan(new ListScanElement(app.getFilesDir() + "/dir", MALWARE_ONLY, true, 0), new ListResult());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void cancelsAScan() throws Exception {
        // One thousand packages, each with its own apk file, make the device-wide scan long enough
        // to be cancelled partway through.
        for (int i = 0; i < 1000; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "test.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = write("apps/" + i + ".apk", "app " + i);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The count includes any packages Robolectric registers by itself, so later checks compare
        // against this value instead of 1000.
        final int installed = app.getPackageManager().getInstalledApplications(0).size();
        final ListResult scan = new ListResult();
        // 99 is a sentinel for "callback not yet called".
        final AtomicInteger cancelled = new AtomicInteger(99);
        antiVirus.scan(new ListScanElement(null, MALWARE_ONLY, false, 0), scan);
        // A return of 1 means the cancel request was accepted; its result code arrives later
        // through the callback.
        assertEquals(1, antiVirus.cancel(cancelled::set));
        // The scan ends through either onCancel or onComplete, so the wait accepts either and the
        // next assert decides which one happened.
        waitFor(() -> cancelled.get() != 99 && (scan.cancel != null || scan.complete != null));
        assertEquals(0, cancelled.get());
        // onCancel must have fired with fewer items scanned than are installed.
        assertTrue(scan.cancel != null && scan.cancel < installed);
        // once the cancel is done, a new list scan is taken
        final ListResult next = new ListResult();
        // Zero means the new list scan started; it would not start if the cancel had left the
        // engine busy.
        assertEquals(0, antiVirus.scan(new ListScanElement(null, MALWARE_ONLY, false, 0), next));
        waitFor(() -> next.complete != null);
        // The uncancelled scan covers every installed package.
        assertEquals(installed, (int) next.complete);
        // a cancel with no scan running ends at once, and must not leave the cancel bit held
        for (int i = 0; i < 20; i++) {
            cancelled.set(99);
            assertEquals(1, antiVirus.cancel(cancelled::set));
            waitFor(() -> cancelled.get() != 99);
            // -1 is the result when there was no scan to cancel.
            assertEquals(-1, cancelled.get());
        }
    }

    @Test
    public void uploadsSamples() throws Exception {
        // Sending must be allowed before the scan so that the detected file is queued for upload.
        assertEquals(0, antiVirus.setAllowFileSending(new SendingFileProperties(true)));
        final AtomicReference<Object[]> scanned = new AtomicReference<Object[]>();
        antiVirus.scan(element(write("sample.apk", MALWARE)), singleCallback(scanned));
        waitFor(() -> scanned.get() != null);
        // The one malicious file gives exactly one file ready to send.
        assertEquals(1, antiVirus.getReadyFileCountToSend());
        final AtomicInteger sent = new AtomicInteger(-99);
        // The callback receives the number of files sent, here 1, after which the queue is empty.
        assertEquals(1, antiVirus.startSendingFiles(null, sent::set));
        waitFor(() -> sent.get() != -99);
        assertEquals(1, sent.get());
        assertEquals(0, antiVirus.getReadyFileCountToSend());
        // The telemetry server keeps each sample under the package name joined to the file name.
        assertEquals(MALWARE, new String(TelemetryServer.getSamples().get("kbc.car.cs.and/sample.apk")));
        final AtomicInteger stopped = new AtomicInteger(-99);
        // Stopping with nothing left to send ends with code 0.
        assertEquals(1, antiVirus.stopSendingFiles(stopped::set));
        waitFor(() -> stopped.get() != -99);
        assertEquals(0, stopped.get());
    }

    @Test
    public void givesEngineVersions() {
        // Exact values reported by the loaded engine; patching is reported as unsupported.
        assertEquals("3.0.0.1", antiVirus.getEngineVersion());
        assertEquals("2026.12.17.01", antiVirus.getSignatureVersion());
        assertEquals(21, antiVirus.getMinSupportedAPILevel());
        assertEquals(35, antiVirus.getMaxSupportedAPILevel());
        assertFalse(antiVirus.isEnginePatchable());
    }

    @Test
    public void checksRoot() {
        RootCheckInfo info = new RootCheckInfo();
        RootCheckElement element = new RootCheckElement.Builder(app).build();
        // With default build tags nothing is flagged, giving zero.
        assertEquals(0, EngineSDK.getRootChecker().startCheckSync(element, info));
        // A tag list containing test-keys trips that rule: the check returns 1 and records the
        // rule in info.
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals(1, EngineSDK.getRootChecker().startCheckSync(element, info));
        assertEquals(RootChecker.OPTION_TEST_KEYS, info.getRuleID());
        // With only OPTION_HOOKING selected the test-keys rule is not run, so the result is zero
        // even though the tags still contain test-keys.
        assertEquals(0, EngineSDK.getRootChecker().startCheckSync(
                new RootCheckElement.Builder(app).setOptions(RootChecker.OPTION_HOOKING).build(), info));
    }

    @Test
    public void updaterIsRefusedByTheLicence() throws Exception {
        // EngineSDK.start has set the updater up as far as the licence check, which refused it
        assertNull(Updater.getInstance());
        // The updater's files are unpacked into the working directory even though the licence
        // check refused the updater itself.
        assertTrue(new File(SDKContext.getWorkingDirectory(app) + "SUarez/tools/version").isFile());
        assertTrue(new File(SDKContext.getWorkingDirectory(app) + "libupdater.so").isFile());
        try {
            // Calling setContext directly with the same licence throws with this exact message and
            // still creates no instance.
            Updater.setContext(app, "TEST-LICENSE");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid license number.", expected.getMessage());
        }
        assertNull(Updater.getInstance());
        // authentication and update need the instance that the refusal withholds
    }

    @Test
    public void introStartsTheEngineAndOnARootedDeviceTheExitPopupStopsIt() throws Exception {
        // Undoes the engine start from the set-up method, so any running engine afterwards must
        // have been started by the intro screen.
        EngineSDK.unload();
        // test-keys makes the device look rooted to the intro screen.
        ShadowBuild.setTags("test-keys");
        Robolectric.buildActivity(CO090200.class).setup();
        assertTrue(EngineSDK.getAntiVirus().isRunnable());
        // The intro starts two activities: the exit popup first, then MainActivity, and the queue
        // returns them in that order.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(CO010200.class.getName(), popup.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The popup carries EXIT_CODE as its request code extra, which is what makes its OK stop
        // the engine.
        assertEquals(CommonActivity.EXIT_CODE, popup.getIntExtra(app.getString(R.string.param_requestCode), 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking OK on the popup built from that intent stops the engine asynchronously, so the
        // test waits until getAntiVirus() returns null.
        Robolectric.buildActivity(CO010200.class, popup).setup().get().clickOK(null);
        waitFor(() -> EngineSDK.getAntiVirus() == null);
    }

    /**
     * Creates any missing parent folders, writes the content as UTF-8 and returns the path, which
     * is used as a scan target or as an apk source directory.
     */
    private String write(String name, String content) throws IOException {
        File file = new File(app.getFilesDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file.getPath();
    }

    private static SingleScanElement element(String path) {
        return new SingleScanElement(path, MALWARE_ONLY, true, false, 0);
    }

    /**
     * Both outcomes go into one reference, so a waiter sees whichever arrives; a scan error stores
     * its code with no MalwareInfo.
     */
    private static SingleScanCallback singleCallback(final AtomicReference<Object[]> result) {
        return new SingleScanCallback() {
            @Override
            public void onComplete(int code, SingleScanElement element, MalwareInfo malwareInfo) {
                result.set(new Object[] {code, malwareInfo});
            }

            @Override
            public void onScanError(int error, SingleScanElement element) {
                result.set(new Object[] {error, null});
            }
        };
    }

    /**
     * Fields are volatile so that the polling thread sees values written by the scan callbacks.
     */
    private static class ListResult implements ListScanCallback {
        volatile Integer complete;
        volatile Integer cancel;
        volatile List<MalwareInfo> detected;

        /**
         * Per-file results are ignored; only the totals passed to onComplete or onCancel are
         * checked.
         */
        @Override
        public void onScanned(int result, String path, MalwareInfo malwareInfo) {
        }

        @Override
        public void onComplete(int scannedCount, List<MalwareInfo> detected) {
            this.detected = detected;
            complete = scannedCount;
        }

        @Override
        public void onCancel(int scannedCount, List<MalwareInfo> detected) {
            cancel = scannedCount;
        }
    }

    /**
     * Checks the condition up to 500 times, 10 ms apart, for about five seconds, idling the main
     * looper each time to deliver posted callbacks. It then idles once more and asserts, so a
     * condition that is still false fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }
}

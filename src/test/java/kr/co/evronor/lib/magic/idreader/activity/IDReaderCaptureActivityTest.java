/*
 * Drives the ID-card capture activity under Robolectric in landscape, with a shadow camera whose
 * shot is a JPEG of a drawn scene. Its preview frames are that scene's red channel used as NV21
 * luminance. card draws each field as a black line of bit stripes, which the text recognizer finds
 * as one line box. capture opens the activity, plays the surface callbacks by hand and feeds
 * frames until the activity finishes. The tests cover a full read returned to the calling screen,
 * an empty card, an extra line, a preview restart, a missing back camera and ABFileUtils helpers.
 */
package kr.co.evronor.lib.magic.idreader.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kbc.car.cs.and.ct.CT010600;
import kr.co.evronor.lib.magic.idreader.R;
import kr.co.evronor.lib.magic.idreader.utils.ABFileUtils;
import kr.co.evronor.lib.magic.idreader.view.MagicCameraPreview;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = IDReaderCaptureActivityTest.ShotCamera.class)
public class IDReaderCaptureActivityTest {
    /**
     * Scene size in pixels. Both card and capture index the scene as y * W + x.
     */
    static final int W = 640, H = 480;

    /** Robolectric's camera, whose picture is the scene in front of it. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Static, so every camera shares them: capture sets the picture before the activity opens,
         * and setUp resets shots before each test.
         */
        static byte[] picture;
        static int shots;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once and with the stored picture; the shutter and
            // raw callbacks are never called.
            shots++;
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Before
    public void setUp() {
        // Declares a camera feature and one back-facing camera with id 0. The front-camera test
        // replaces this info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShotCamera.shots = 0;
    }

    /** A white scene with the card's fields in black, one line each, as the card engine reads them. */
    static int[] card(String... fields) {
        int[] scene = new int[W * H];
        Arrays.fill(scene, Color.WHITE);
        for (int f = 0; f < fields.length; f++) {
            byte[] b = fields[f].getBytes(UTF_8);
            for (int c = 0; c < b.length * 8 + 3; c++) {
                // Each field becomes one row of columns. Columns 0 and 8n+2 are dark frames,
                // column 1 is a gap, and each bit of the UTF-8 bytes follows most-significant
                // first, dark for 1. Example: "A" (0x41) darkens columns 0, 3, 9 and 10. The
                // frames make each line's box span all 8n+3 columns whatever its first and last
                // bits are.
                boolean dark = c == 0 || c == b.length * 8 + 2 || c > 1 && (b[(c - 2) / 8] >> (7 - (c - 2) % 8) & 1) == 1;
                for (int y = 0; dark && y < 20; y++) {
                    // Each column is 3 px wide and 20 rows tall, starting at x = 100 + 3c. Field f
                    // starts at row 140 + 50f, so 30 blank rows separate the bands. Example: field
                    // 2 covers rows 240 to 259.
                    Arrays.fill(scene, (140 + f * 50 + y) * W + 100 + c * 3, (140 + f * 50 + y) * W + 103 + c * 3, Color.BLACK);
                }
            }
        }
        return scene;
    }

    /** Opens the capture screen with the camera on the scene, and hands it preview frames until it returns (for at most 5 s). */
    static Activity capture(Intent intent, int[] scene) throws Exception {
        return capture(intent, scene, false);
    }

    /** As above; with restart, the preview is stopped and started again before the frames come. */
    static Activity capture(Intent intent, int[] scene, boolean restart) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(scene, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        ShotCamera.picture = jpeg.toByteArray();
        byte[] nv21 = new byte[W * H * 3 / 2];
        // 128 gives neutral chroma for the plane after the first W*H bytes. The red channel
        // becomes grey, so white reads 255 and black 0, and only the black stripes fall below the
        // recognizer's ink level.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < W * H; i++) {
            nv21[i] = (byte) Color.red(scene[i]);
        }

        Activity activity = Robolectric.buildActivity(IDReaderCaptureActivity.class, intent).setup().get();
        MagicCameraPreview preview = (MagicCameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // Robolectric's fake holder is extended so getSurface returns a Surface object, built by
        // reflection.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return ReflectionHelpers.callConstructor(Surface.class);
            }
        };
        // The surface callbacks are called by hand. Idling between the two surfaceChanged calls
        // runs any main-thread work the first pair posted.
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        preview.surfaceChanged(holder, 0, 0, 0);
        if (restart) {
            preview.stopCameraPreview();
            preview.startCameraPreview();
        }
        // The preview's camera is private, so reflection reaches it for its shadow.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        // Frames come every 50 ms; the screen shoots once the card has stayed in its guide for 0.5 s.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(nv21);
            Thread.sleep(50);
            // Runs the main-thread work the frame led to, such as the shot and the result.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theIdCardScreenShowsTheCardReadInTheCameraFrame() throws Exception {
        // Clicking next starts the capture for a result. The captured result code and intent are
        // handed back through receiveResult, as they would be on return from the capture screen.
        CT010600 screen = Robolectric.buildActivity(CT010600.class).setup().get();
        screen.binding.btnNext.performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity activity = capture(started, card("홍길동", "9001011234567", "20200102", "11-12-345678-90"));
        shadowOf(screen).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        assertEquals("홍길동", screen.binding.tvName.getText().toString());
        assertEquals("9001011234567", screen.binding.tvRegNo.getText().toString());
        assertEquals("20200102", screen.binding.tvIssueDate.getText().toString());
        assertEquals("11-12-345678-90", screen.binding.tvLicenseNo.getText().toString());
        assertEquals(940, ((BitmapDrawable) screen.binding.ivOcrResult.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, screen.binding.lOcrResult.getVisibility());
    }

    @Test
    public void aFrameWithoutCardShootsNothing() throws Exception {
        // A null intent opens the screen without extras. The empty scene has no ink, so the
        // recognizer returns no block and no frame triggers a shot.
        Activity activity = capture(null, card());

        assertEquals(0, ShotCamera.shots);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnsupportedCardIsToldAndShotAgain() throws Exception {
        // Drawing a fifth line makes the card unsupported. The screen shows its retry toast and
        // shoots again without finishing.
        Activity activity = capture(null, card("홍길동", "9001011234567", "20200102", "11-12-345678-90", "12345"));

        assertEquals("지원하지 않는 신분증입니다.\n다시 촬영해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShotCamera.shots > 1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPreviewStoppedAndStartedAgainStillShootsTheCard() throws Exception {
        // After the restart exactly one shot must be taken, and it must finish the screen.
        Activity activity = capture(null, card("홍길동", "9001011234567", "20200102", "11-12-345678-90"), true);

        assertEquals(1, ShotCamera.shots);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDirectoryIsRemovedWithAllItHolds() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        // Files at two depths check that removal also clears nested contents.
        new File(dir, "old/older").mkdirs();
        new File(dir, "old/older/a.jpg").createNewFile();
        new File(dir, "b.jpg").createNewFile();

        assertTrue(ABFileUtils.removeDirectory(dir.getPath()));
        assertFalse(dir.exists());
    }

    @Test
    public void aFileNameWithoutExtensionComesBackWhole() {
        // Without a dot the name comes back whole; with one, the extension is stripped.
        assertEquals("card", ABFileUtils.getOnlyFileName("/sdcard/shots/card"));
        assertEquals("card", ABFileUtils.getOnlyFileName("/sdcard/shots/card.jpg"));
    }

    @Test
    public void aPictureThatFullStorageCutsShortIsNotSaved() {
        // /dev/full opens but fails every write for lack of space, so the save must report false.
        assertFalse(ABFileUtils.saveImageFile(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "/dev/full"));
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraIsToldTheCameraFailed() {
        // Replaces setUp's back camera with a front one only. The screen then adds no preview view
        // and shows an alert dialog.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(IDReaderCaptureActivity.class).setup().get();

        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

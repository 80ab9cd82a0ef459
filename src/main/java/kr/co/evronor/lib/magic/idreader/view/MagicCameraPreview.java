/*
 * A SurfaceView that opens the back camera when its surface is created and sets picture size, a
 * matching preview size, orientation and continuous focus when the surface changes. It releases
 * the camera when the surface is destroyed. After the first ten preview frames, each frame is
 * wrapped as an NV21 vision Frame and given to the content-detect helper; when content is found
 * and the auto-shot helper agrees, it takes a picture and hands the JPEG bytes to the
 * OnPictureListener. stopCapturing must be called after a shot to resume detection. The view also
 * rewrites its own layout size to keep the preview's aspect ratio, optionally scaling to fill its
 * parent.
 */
package kr.co.evronor.lib.magic.idreader.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;
import java.util.List;

import kr.co.evronor.lib.magic.idreader.helper.AutoShotHelper;
import kr.co.evronor.lib.magic.idreader.helper.ContentDetectHelper;
import kr.co.evronor.lib.magic.idreader.helper.ScaleHelper;
import kr.co.evronor.lib.magic.idreader.utils.log.DLog;

public class MagicCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final int PREVIEW_MAX_WIDTH = 1280;
    private static final int PREVIEW_MAX_HEIGHT = 1280;
    private static final int PICTURE_MAX_WIDTH = 1920;
    private static final int PICTURE_MAX_HEIGHT = 1920;
    private static final int MIN_WIDTH = 0;
    private static final int MIN_HEIGHT = 0;
    /**
     * When true, setViewSize enlarges the view until it covers the parent in both directions and
     * centers it, so the overflow is cropped by the parent.
     */
    private boolean shouldScaleToFill = false;

    private SurfaceHolder holder;
    private Context context;
    private Camera camera;
    private AutoShotHelper autoShotHelper;
    private ContentDetectHelper contentDetectHelper;

    private int viewWidth, viewHeight;
    /**
     * Frames skipped since the view was created or stopCapturing was last called; detection starts
     * once this reaches 10.
     */
    private int count;

    /**
     * Set when a shot is triggered; while true, preview frames are not analyzed, and only
     * stopCapturing clears it.
     */
    private boolean isCapturing;
    private ScaleHelper scaleHelper;
    private Activity activity;

    private MagicCameraPreview.OnPictureListener onPictureListener;

    public MagicCameraPreview(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.isCapturing = false;
        this.shouldScaleToFill = false;
        init();
    }

    private void init() {
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.autoShotHelper = AutoShotHelper.getInstance();
        this.contentDetectHelper = ContentDetectHelper.getInstance();
        this.scaleHelper = ScaleHelper.getInstance();
    }

    /**
     * True only if the device reports a camera feature and at least one camera faces back; a
     * device with only a front camera gets false.
     */
    public boolean isAvailableCamera() {
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // no camera on this device.
            return false;
        } else {
            int cameraId = 0;
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (cameraId = 0; cameraId < cameraCount; cameraId++) {
                Camera.getCameraInfo(cameraId, camInfo);
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The no-argument open picks the first back-facing camera; if it throws, camera stays
            // null, and surfaceChanged and surfaceDestroyed then return early.
            this.camera = Camera.open();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || this.camera == null) {
            return;
        }

        // Preview must be stopped before the preview size and other parameters are changed.
        this.camera.stopPreview();

        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            int displayOrientation = getCameraDisplayOrientation();
            this.camera.setDisplayOrientation(displayOrientation);
            // Makes the saved JPEG carry the same rotation as the on-screen preview.
            params.setRotation(displayOrientation);

            // If no supported picture size fits within 1920x1920 this is null; the next line then
            // throws, the catch below takes it and the preview stays stopped.
            Camera.Size maxPictureSize = getMaxPictureSize();
            params.setPictureSize(maxPictureSize.width, maxPictureSize.height);
            // The target ratio is the picture's, so the analyzed frames and the shot show the same
            // field; e.g. picture 1920x1080 gives 16:9, and among previews within 1280 whose ratio
            // is within 0.05 of 1.78, the one with height closest to 1080, such as 1280x720, wins.
            Camera.Size previewSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(), maxPictureSize.width, maxPictureSize.height);

            params.setPreviewSize(previewSize.width, previewSize.height);
            setupDisplaySize(previewSize);

            String focusMode = getFocusMode();
            if (focusMode != null) {
                params.setFocusMode(focusMode);
            }

            this.camera.setParameters(params);
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();

            // getX and getY include any centering offset applied by setViewSize in
            // setupDisplaySize above.
            int screenWidth = ((View) getParent()).getWidth();
            int screenHeight = ((View) getParent()).getHeight();

            Rect screenRect = new Rect(0, 0, screenWidth, screenHeight);
            Rect previewRect = new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
            Rect imageRect = new Rect(0, 0, params.getPreviewSize().width, params.getPreviewSize().height);

            DLog.d("image rect : " + imageRect);
            DLog.d("screen rect : " + screenRect);
            DLog.d("surface rect : " + previewRect);
            // The rects are the preview image in pixels, this view's bounds in its parent, and the
            // parent's bounds.
            this.scaleHelper.init(imageRect, previewRect, screenRect);

            // The callback is attached only after the preview is running with the new parameters,
            // so each frame matches the chosen preview size.
            this.camera.setPreviewCallback(previewCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The bytes are read as NV21 because the preview format is never changed from the camera
     * default. When no content is found, both helpers are reset, so the auto-shot timing restarts
     * from the next frame with content.
     */
    private void autoShotDetect(byte[] bytes) {
        Camera.Size previewSize = this.camera.getParameters().getPreviewSize();
        final Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(bytes), previewSize.width, previewSize.height, ImageFormat.NV21)
                .build();

        long nowTime = System.currentTimeMillis();

        if (this.contentDetectHelper.findContentArea(this.context, frame)) {
            if (this.autoShotHelper.isAutoShotNow(nowTime)) {
                // Set before the shot so frames arriving during capture are not analyzed again.
                this.isCapturing = true;
                takePicture();
            }
        } else {
            this.autoShotHelper.reset();
            this.contentDetectHelper.reset();
        }
    }

    /**
     * Returns continuous-picture focus only when the camera lists it; otherwise null, and the
     * camera keeps its default focus mode.
     */
    private String getFocusMode() {
        Camera.Parameters params = this.camera.getParameters();
        List<String> modes = params.getSupportedFocusModes();

        for (String mode : modes) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
        }

        return null;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.camera == null) {
            return;
        }

        // The callback is removed first so no frame reaches autoShotDetect after the camera is
        // released.
        this.camera.setPreviewCallback(null);
        this.camera.stopPreview();
        this.camera.release();
        this.camera = null;
    }

    /**
     * Subtracts the screen rotation from the first back camera's sensor orientation. Example:
     * sensor 90 with ROTATION_0 gives 90; with ROTATION_90 it gives (90 - 90 + 360) % 360 = 0.
     * Returns 0 when there is no back camera.
     */
    private int getCameraDisplayOrientation() {
        int rotation = 0, degree = 0;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                continue;
            }

            rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degree = 0;
                    break;

                case Surface.ROTATION_90:
                    degree = 90;
                    break;

                case Surface.ROTATION_180:
                    degree = 180;
                    break;

                case Surface.ROTATION_270:
                    degree = 270;
                    break;
            }

            return (camInfo.orientation - degree + 360) % 360;
        }

        return 0;
    }

    /**
     * Compares ratios in the camera's landscape frame and enlarges one side to match the preview.
     * Example: view 1280x600 (2.13) and preview 1280x720 (1.78): the canvas is wider, so width
     * 1280 is kept and height becomes 1280 / 1.78 = 720.
     */
    private void setupDisplaySize(Camera.Size size) {
        Point viewSize = convertSizeToLandscapeOrientation(new Point(getWidth(), getHeight()));
        float ratio = (float) size.width / size.height;
        float ratioCanvas = (float) viewSize.x / viewSize.y;

        if (ratioCanvas > ratio) {
            setViewSize(viewSize.x, (int) (viewSize.x / ratio));
        } else {
            setViewSize((int) (viewSize.y * ratio), viewSize.y);
        }
    }

    private Point convertSizeToLandscapeOrientation(Point size) {
        // At 90 or 270 degrees the view is portrait against a landscape camera size, so width and
        // height are swapped.
        if (getCameraDisplayOrientation() % 180 == 0) {
            return size;
        }

        return new Point(size.y, size.x);
    }

    private void setViewSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Swaps the landscape size from setupDisplaySize back into the view's own orientation.
        boolean invertViewSize = getCameraDisplayOrientation() % 180 != 0;

        if (invertViewSize) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        if (this.shouldScaleToFill) {
            int screenWidth = ((View) getParent()).getWidth();
            int screenHeight = ((View) getParent()).getHeight();
            // The larger factor makes both sides cover the parent. Example: parent 1080x1920 and
            // view 1080x1440 give max(1.0, 1.33) = 1.33, so the view becomes 1440x1920 with X =
            // -180 to center it.
            float scale = Math.max(screenWidth / (float) width, screenHeight / (float) height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
            setX((screenWidth - width) / 2.f);
            setY((screenHeight - height) / 2.f);
        }

        this.viewWidth = width;
        this.viewHeight = height;

        params.width = this.viewWidth;
        params.height = this.viewHeight;
        setLayoutParams(params);
    }

    /**
     * Returns the largest-area supported preview size within 1280x1280, or null if none fits; on
     * equal areas the earlier one is kept.
     */
    private Camera.Size getMaxPreviewSize() {
        Camera.Size maxSize = null;
        Camera.Parameters params = this.camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();

        for (Camera.Size size : sizes) {
            if (size.width >= MIN_WIDTH
                    && size.height >= MIN_HEIGHT
                    && size.width <= PREVIEW_MAX_WIDTH
                    && size.height <= PREVIEW_MAX_HEIGHT) {
                if (maxSize == null || (size.width * size.height > maxSize.width * maxSize.height)) {
                    maxSize = size;
                }
            }
        }

        return maxSize;
    }

    /**
     * Same search as getMaxPreviewSize but over picture sizes within 1920x1920.
     */
    private Camera.Size getMaxPictureSize() {
        Camera.Size maxSize = null;
        Camera.Parameters params = this.camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();

        for (Camera.Size size : sizes) {
            if (size.width >= MIN_WIDTH
                    && size.height >= MIN_HEIGHT
                    && size.width <= PICTURE_MAX_WIDTH
                    && size.height <= PICTURE_MAX_HEIGHT) {
                if (maxSize == null || (size.width * size.height > maxSize.width * maxSize.height)) {
                    maxSize = size;
                }
            }
        }

        return maxSize;
    }

    /**
     * The first pass accepts only sizes within 0.05 of the w/h ratio and picks the height closest
     * to h within the preview bounds. If none qualifies, the second pass ignores the ratio.
     * Returns null if sizes is null or nothing fits the bounds.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff && size.width > MIN_WIDTH
                    && size.height > MIN_HEIGHT
                    && size.width <= PREVIEW_MAX_WIDTH
                    && size.height <= PREVIEW_MAX_HEIGHT
            ) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff && size.width > MIN_WIDTH
                        && size.height > MIN_HEIGHT
                        && size.width <= PREVIEW_MAX_WIDTH
                        && size.height <= PREVIEW_MAX_HEIGHT) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Requires an open camera; also re-attaches the frame callback, which stopCameraPreview
     * removes.
     */
    public void startCameraPreview() {
        this.camera.startPreview();
        this.camera.setPreviewCallback(previewCallback);
    }

    public void stopCameraPreview() {
        this.camera.setPreviewCallback(null);
        this.camera.stopPreview();
        this.camera.cancelAutoFocus();
    }

    public void setOnPictureListener(MagicCameraPreview.OnPictureListener onPictureListener) {
        this.onPictureListener = onPictureListener;
    }

    public void setShouldScaleToFill(boolean shouldScaleToFill) {
        this.shouldScaleToFill = shouldScaleToFill;
    }

    /**
     * Re-enables detection; resetting count makes the next ten frames be skipped again before
     * analysis resumes.
     */
    public void stopCapturing() {
        isCapturing = false;
        count = 0;
    }

    private void takePicture() {
        if (this.camera == null) {
            return;
        }
        this.camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                // The listener must be set before the first auto shot; bytes come from the JPEG
                // callback.
                onPictureListener.takePicture(bytes);
                // takePicture leaves the preview stopped, so it is restarted here; isCapturing
                // stays true, so frames are not analyzed until stopCapturing is called.
                startCameraPreview();
            }
        });
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }

            // skip the first 10 preview frames
            if (count < 10) {
                count++;
                return;
            }

            if (!isCapturing) {
                autoShotDetect(data);
            }
        }
    };

    /**
     * Receives the JPEG bytes of each automatic shot.
     */
    public interface OnPictureListener {
        void takePicture(byte[] data);
    }
}

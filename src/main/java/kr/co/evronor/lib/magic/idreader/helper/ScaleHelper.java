/*
 * Maps points and rectangles between camera image coordinates and screen coordinates. init stores
 * the image, surface and screen rectangles, and every conversion reads all three, so it must be
 * called before any mapping or getter use. Each conversion first works out how much of the image
 * the screen covers, scaling screen size by image/surface, then centres that window with an offset
 * and scales by window/screen. imageToScreen applies the inverse steps of screenToImage.
 */
package kr.co.evronor.lib.magic.idreader.helper;

import android.graphics.Point;
import android.graphics.Rect;

public class ScaleHelper {

    private Rect imageRect;
    private Rect surfaceView;
    private Rect screenView;

    private static ScaleHelper instance = new ScaleHelper();

    public static ScaleHelper getInstance() {
        return instance;
    }

    private ScaleHelper() {

    }

    /*
                     C
            A --------------->
           |
           |
         B |
           |
           V
         Preview View
     */
    public void init(Rect imageRect, Rect surfaceView, Rect screenView) {
        // The rectangles are stored by reference, so later changes to them by the caller change
        // every mapping.
        this.imageRect = imageRect;
        this.surfaceView = surfaceView;
        this.screenView = screenView;
    }

    public Point imageToScreen(Point point) {
        // Example: image 1280x720, surface 2560x1440, screen 2560x1200 gives target 1280x600,
        // offsets x 0 and y 60, and both scales 0.5; screen (1000, 400) maps to image (500, 260)
        // and back.
        int targetWidth = (screenView.width() * imageRect.width()) / surfaceView.width();
        int targetHeight = (screenView.height() * imageRect.height()) / surfaceView.height();
        int yOffset = (imageRect.height() - targetHeight) / 2;
        int xOffset = (imageRect.width() - targetWidth) / 2;

        float xScale = (float)targetWidth/screenView.width();
        float yScale = (float)targetHeight/screenView.height();

        // Undoes the offset first, then the scale.
        float xF = (point.x - xOffset) / xScale;
        float yF = (point.y - yOffset) / yScale;

        // Points are rounded, while the Rect versions truncate, so the two paths can differ by a
        // pixel.
        int x = Math.round(xF);
        int y = Math.round(yF);

        return new Point(x, y);
    }

    public Point screenToImage(Point point) {
        int targetWidth = (screenView.width() * imageRect.width()) / surfaceView.width();
        int targetHeight = (screenView.height() * imageRect.height()) / surfaceView.height();
        int yOffset = (imageRect.height() - targetHeight) / 2;
        int xOffset = (imageRect.width() - targetWidth) / 2;

        float xScale = (float)targetWidth/screenView.width();
        float yScale = (float)targetHeight/screenView.height();

        float xF = (point.x * xScale) + xOffset;
        float yF = (point.y * yScale) + yOffset;

        int x = Math.round(xF);
        int y = Math.round(yF);

        return new Point(x, y);
    }

    public Rect imageToScreen(Rect rect) {
        int targetWidth = (screenView.width() * imageRect.width()) / surfaceView.width();
        int targetHeight = (screenView.height() * imageRect.height()) / surfaceView.height();
        int yOffset = (imageRect.height() - targetHeight) / 2;
        int xOffset = (imageRect.width() - targetWidth) / 2;

        float xScale = (float)targetWidth/screenView.width();
        float yScale = (float)targetHeight/screenView.height();

        float xF1 = (rect.left - xOffset) / xScale;
        float yF1 = (rect.top - yOffset) / yScale;

        float xF2 = (rect.right - xOffset) / xScale;
        float yF2 = (rect.bottom - yOffset) / yScale;

        int x1 = (int)xF1;
        int y1 = (int)yF1;
        int x2 = (int)xF2;
        int y2 = (int)yF2;

        return new Rect(x1, y1, x2, y2);
    }

    public Rect screenToImage(Rect rect) {

        // A surface of zero width or height makes these integer divisions throw
        // ArithmeticException.
        int targetWidth = (screenView.width() * imageRect.width()) / surfaceView.width();
        int targetHeight = (screenView.height() * imageRect.height()) / surfaceView.height();
        int yOffset = (imageRect.height() - targetHeight) / 2;
        int xOffset = (imageRect.width() - targetWidth) / 2;

        // compute the scaling factor for given surface size vs image size
        float xScale = (float)targetWidth/screenView.width();
        float yScale = (float)targetHeight/screenView.height();

        // Truncates the scaled coordinate before adding the offset.
        int x1 = (int)(rect.left * xScale) + xOffset;
        int y1 = (int)(rect.top * yScale) + yOffset;
        int x2 = (int)(rect.right * xScale) + xOffset;
        int y2 = (int)(rect.bottom * yScale) + yOffset;

        return new Rect(x1, y1, x2, y2);
    }

    public Rect getScreenView() {
        return screenView;
    }

    public Rect getSurfaceView() {
        return surfaceView;
    }

    public Rect getImageRect() {
        return imageRect;
    }
}

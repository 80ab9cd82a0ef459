/*
 * Draws four corner markers around the card guide area. Each constructor decodes the four corner
 * drawables, shrinks them to 70 percent and keeps the scaled copies. onDraw then takes the guide
 * rectangle from ContentDetectHelper, maps it to screen coordinates through ScaleHelper, and
 * places each marker inside the matching corner. The rectangle is read again on each draw, so the
 * view must be invalidated for a change to show.
 */
package kr.co.evronor.lib.magic.idreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import kr.co.evronor.lib.magic.idreader.R;
import kr.co.evronor.lib.magic.idreader.helper.ContentDetectHelper;
import kr.co.evronor.lib.magic.idreader.helper.ScaleHelper;

/**
 *	인식될 영역을 화면에 보여주는 가이드 화면 입니다.
 *	가이드 화면을 바꾸고 싶으시면 이 화면을 응용하셔서 적용하시면 됩니다.
 */
public class GuideView extends View {

    /**
     * Scaled markers for left-top, right-top, left-bottom and right-bottom. They are held for the
     * view's lifetime and drawn on every frame.
     */
    private Bitmap lt_image;
    private Bitmap rt_image;
    private Bitmap lb_image;
    private Bitmap rb_image;

    /**
     * Marker size relative to the decoded drawable; a 100 px marker becomes 70 px.
     */
    private final float IMAGE_SCALE_RATIO = 0.7f;

    /**
     * All three constructors run the same steps, so any change to the markers must be made in
     * each.
     */
    public GuideView(Context context) {
        super(context);

        Matrix matrix = new Matrix();
        matrix.postScale(IMAGE_SCALE_RATIO, IMAGE_SCALE_RATIO);

        Bitmap lt = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_lt);
        Bitmap rt = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_rt);
        Bitmap lb = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_lb);
        Bitmap rb = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_rb);

				// The matrix is not the identity, so createBitmap returns new bitmaps, which is
				// what allows the sources to be recycled below. With a ratio of 1 it may return
				// the source itself, and recycling would then free the marker that is drawn.
				lt_image = Bitmap.createBitmap(lt, 0, 0, lt.getWidth(), lt.getHeight(), matrix, true);
				rt_image = Bitmap.createBitmap(rt, 0, 0, rt.getWidth(), rt.getHeight(), matrix, true);
				lb_image = Bitmap.createBitmap(lb, 0, 0, lb.getWidth(), lb.getHeight(), matrix, true);
				rb_image = Bitmap.createBitmap(rb, 0, 0, rb.getWidth(), rb.getHeight(), matrix, true);
				
				// Frees the full-size decodes now instead of waiting for garbage collection.
				lt.recycle();
				lb.recycle();
				rt.recycle();
				rb.recycle();

    }

    /**
     * Same marker setup as the one-argument constructor; this one is the form used when the view
     * is inflated from XML.
     */
    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);


        Matrix matrix = new Matrix();
        matrix.postScale(IMAGE_SCALE_RATIO, IMAGE_SCALE_RATIO);

        Bitmap lt = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_lt);
        Bitmap rt = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_rt);
        Bitmap lb = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_lb);
        Bitmap rb = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_rb);

				lt_image = Bitmap.createBitmap(lt, 0, 0, lt.getWidth(), lt.getHeight(), matrix, true);
				rt_image = Bitmap.createBitmap(rt, 0, 0, rt.getWidth(), rt.getHeight(), matrix, true);
				lb_image = Bitmap.createBitmap(lb, 0, 0, lb.getWidth(), lb.getHeight(), matrix, true);
				rb_image = Bitmap.createBitmap(rb, 0, 0, rb.getWidth(), rb.getHeight(), matrix, true);
				
				lt.recycle();
				lb.recycle();
				rt.recycle();
				rb.recycle();

    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Matrix matrix = new Matrix();
        matrix.postScale(IMAGE_SCALE_RATIO, IMAGE_SCALE_RATIO);

        Bitmap lt = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_lt);
        Bitmap rt = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_rt);
        Bitmap lb = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_lb);
        Bitmap rb = BitmapFactory.decodeResource(context.getResources(), R.drawable.guideline_rb);

        lt_image = Bitmap.createBitmap(lt, 0, 0, lt.getWidth(), lt.getHeight(), matrix, true);
        rt_image = Bitmap.createBitmap(rt, 0, 0, rt.getWidth(), rt.getHeight(), matrix, true);
        lb_image = Bitmap.createBitmap(lb, 0, 0, lb.getWidth(), lb.getHeight(), matrix, true);
        rb_image = Bitmap.createBitmap(rb, 0, 0, rb.getWidth(), rb.getHeight(), matrix, true);

        lt.recycle();
        lb.recycle();
        rt.recycle();
        rb.recycle();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The guide rectangle is given in image coordinates, so it is converted to screen
        // coordinates before drawing.
        Rect rect = ScaleHelper.getInstance().imageToScreen(ContentDetectHelper.getInstance().getCardGuideRect());

        // Only lt's size is used for the offsets, so all four drawables must share its dimensions
        // or the right and bottom markers will sit off their corners.
        int imageWidth = lt_image.getWidth();
        int imageHeight = lt_image.getHeight();

        canvas.drawBitmap(lt_image, rect.left, rect.top,null);
        // Right and bottom markers are shifted inward by their size so they end at the rectangle's
        // edge: with right at 900 and width 70, rt is drawn from x 830.
        canvas.drawBitmap(rt_image, rect.right - imageWidth, rect.top, null);
        canvas.drawBitmap(lb_image, rect.left, rect.bottom - imageHeight, null);
        canvas.drawBitmap(rb_image, rect.right - imageWidth, rect.bottom - imageHeight, null);

    }
}

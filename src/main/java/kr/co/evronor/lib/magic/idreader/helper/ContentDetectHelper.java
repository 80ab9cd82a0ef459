/*
 * Decides whether a camera frame shows ID card text lying inside the on-screen card guide. The
 * guide is built from the screen size and mapped into image coordinates through ScaleHelper, so
 * ScaleHelper.init must have run first. A Play Services text recognizer reads the frame, and each
 * line box is sorted as inside or outside the guide. The frame is rejected if the line count is
 * outside 3 to 15 or if a narrowed outside line still overlaps the guide. Otherwise it is accepted
 * when contained lines of text-like proportions are tall enough on average. The sorting lists live
 * in instance fields between calls until reset clears them.
 */
package kr.co.evronor.lib.magic.idreader.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Line;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.List;

import kr.co.evronor.lib.magic.idreader.utils.ABUtils;
import kr.co.evronor.lib.magic.idreader.utils.log.DLog;

public class ContentDetectHelper implements Detector.Processor<TextBlock> {

    private static ContentDetectHelper instance = new ContentDetectHelper();
    public static ContentDetectHelper getInstance() { return instance; }

    private ArrayList<Rect> intersectLineRects;
    private ArrayList<Rect> containedRects;
    private ArrayList<Rect> uncontainedRects;
    private ArrayList<Rect> averageRects;

    private final int MIN_CONTENT_RECT_COUNT = 3;
    private final int MAX_CONTENT_RECT_COUNT = 15;

    /**
     * Width-to-height ratio of the guide rectangle.
     */
    public static final float CARD_RATIO = 1.5925926f;
    /**
     * Accepted width/height range for a contained line box: 300x40 gives 7.5 and counts, while
     * 100x40 gives 2.5 and does not.
     */
    public static final float MIN_CONENT_LIKE_RECT_RATIO = 5.0f;
    public static final float MAX_CONENT_LIKE_RECT_RATIO = 12.0f;
    /**
     * The average accepted line height must exceed this fraction of the guide height, so more than
     * 28 pixels for a 700-pixel guide.
     */
    public static final float HEIGHT_RATIO_THRESHOLD = 0.04f;

    private ContentDetectHelper(){ }

    // OCR & ContentArea check.
    public boolean findContentArea(Context context, Frame frame) {
        if(frame == null) {
            DLog.i("No Image!");
            return false;
        }

        // A new recognizer is built on every call, detection runs synchronously on this frame, and
        // the recognizer is released once it has answered.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
        textRecognizer.setProcessor(this);

        long startTime = System.currentTimeMillis();
        // detect returns the blocks directly, so the empty processor callbacks below are not part
        // of this path.
        SparseArray<TextBlock> items = textRecognizer.detect(frame);
        textRecognizer.release();
        DLog.d("Text detect time : " + ABUtils.getDeltaTimeSeconds(startTime));

        boolean ret = false;
        // A frame with no text clears lists left from an earlier frame and returns false.
        if (items == null || items.size() <= 0) {
            reset();
        } else {
            Rect cardRect =  getCardGuideRect();
            intersectLineRects = new ArrayList<Rect>();
            containedRects = new ArrayList<Rect>();
            uncontainedRects = new ArrayList<Rect>();
            averageRects = new ArrayList<Rect>();

            // Detected 된 문자열의 rect 를 카드의 가이드 rect 와 비교해서 포함된 Rect 와 포함되지 않은 Rect 를 구분합니다.
            int lineCount = 0;
            for(int i = 0; i < items.size(); i++) {
                List<Line> components = (List<Line>) items.valueAt(i).getComponents();
                for(Line line: components) {
                    lineCount++;
                    Rect rect = line.getBoundingBox();
                    if(cardRect.contains(rect)) {
                        //맞은 것..
                        containedRects.add(rect);
                    } else {
                        //가이드 공간에 안맞음..
                        uncontainedRects.add(rect);
                    }
                }
            }

            // Counts every line, inside or outside the guide; fewer than 3 or more than 15 returns
            // false and leaves the lists filled.
            if(lineCount < MIN_CONTENT_RECT_COUNT || lineCount > MAX_CONTENT_RECT_COUNT)
                return false;

            //일부 좌우 잘린 Rect 가 존재합니다. 해당 지역 검사 시 이를 고려해서 약간 타이트하게 검사합니다.
            int intersectCount = 0;
            for(Rect rect: uncontainedRects) {
                Rect narrowed = new Rect(rect);
                // Trims 20% of the width from each side, so a line clipped only at its ends does
                // not count as crossing the guide: a 200-pixel box keeps its middle 120 pixels.
                int dw = (int)(narrowed.width() * 0.2f);
                narrowed.left += dw;
                narrowed.right -= dw;
                if(cardRect.intersect(narrowed)) {
                    intersectLineRects.add(narrowed);
                    intersectCount++;
                }
            }

            // Any outside line that still overlaps the guide leaves the result false.
            if(intersectCount == 0) {
                int height = 0;
                int avg = 0;
                for(Rect rect: containedRects) {
                    if(itLooksLikeTextLineRectInIDCardByRatio(rect.width() / (float) rect.height())) {
                        averageRects.add(rect);
                        height += rect.height();
                    }
                }

                if(averageRects.size() > 0) {
                    // Integer average; an empty accepted set keeps the result false.
                    avg = height / averageRects.size();
                    if(HEIGHT_RATIO_THRESHOLD < avg / (float)(cardRect.height()))
                        ret = true;
                }
            }
        }

        DLog.d("result : " + ret);
        return ret;
    }

    public void reset() {
        intersectLineRects = null;
        containedRects = null;
        uncontainedRects = null;
        averageRects = null;
    }

    /**
     * Guide is 70% of screen height, card-ratio wide, centred horizontally and shifted down by 5%
     * of screen height. For a 2000x1000 screen: height 700, width 1114, left 443, top 150 + 50 =
     * 200, giving (443, 200, 1557, 900) before mapping into image coordinates.
     */
    public Rect getCardGuideRect()
    {
        int screenW = ScaleHelper.getInstance().getScreenView().width();
        int screenH = ScaleHelper.getInstance().getScreenView().height();

        int height = (int)(screenH * 0.70f);
        int width = (int)(height * CARD_RATIO);
        int x1 = (screenW - width) / 2;
        int y1 = (int)((screenH - height) / 2 + screenH * 0.05f);
        int x2 = width + x1;
        int y2 = height + y1;

        Rect rect = new Rect(x1, y1, x2, y2);
        rect = ScaleHelper.getInstance().screenToImage(rect);
        return rect;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {

    }

    @Override
    public void release() {

    }


    private boolean  itLooksLikeTextLineRectInIDCardByRatio(float ratio) {
        if(ratio >= MIN_CONENT_LIKE_RECT_RATIO && ratio <= MAX_CONENT_LIKE_RECT_RATIO)
            return true;
        else
            return false;
    }
}

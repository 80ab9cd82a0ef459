/*
 * Runs the native card reader on a bitmap and keeps the decoded fields and the engine's output
 * image as the last result. readIDCard initialises the library, packs the input and output sizes
 * into a shared int array, and lets the engine fill byte buffers and write lengths and card type
 * back into that array. It returns 0 on success and -1, -2 or -3 for init, read or card-type
 * failure. A failed call leaves whatever an earlier call stored, which getIdReaderResult keeps
 * returning.
 */
package kr.co.evronor.lib.magic.idreader.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import etri.kyekyung.cardreader.DYNLIBfuns;

import kr.co.evronor.lib.magic.idreader.IDReaderConfig;
import kr.co.evronor.lib.magic.idreader.data.IDReaderResult;
import kr.co.evronor.lib.magic.idreader.utils.ABUtils;
import kr.co.evronor.lib.magic.idreader.utils.EngineUtils;
import kr.co.evronor.lib.magic.idreader.utils.log.DLog;

public class IDReaderHelper {
    private static IDReaderHelper instance;
    private IDReaderResult idReaderResult;

    public static IDReaderHelper getInstance() {
        if(instance == null)
            instance = new IDReaderHelper();

        return instance;
    }

    private IDReaderHelper() {

    }

    /*
        Reads the ID card in the bitmap with the native engine.
        Returns 0 on success, a negative value on failure.
     */
    public int readIDCard(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();
        DYNLIBfuns lib = DYNLIBfuns.getInstance();
        if(lib.DYNLIBInit() == false) {
            // fail to init.
            return -1;
        }

        // In/out array: the caller sets input size in slots 0 and 1 and output size in 2 and 3;
        // afterwards the code reads the card type from slot 8 and text lengths from slots 45 to
        // 48.
        int[] rect = new int[50];
        rect[0] = bitmap.getWidth();
        rect[1] = bitmap.getHeight();
        rect[2] = 940;
        rect[3] = 590;

        byte[] rawIMG = EngineUtils.bitmapToByteRawData(bitmap);
        // Three bytes per pixel at the fixed 940x590 output, 1,663,800 bytes.
        byte[] outIMG  = new byte[rect[2] * 3 * rect[3]];
        byte[] szCode = new byte[50];
        byte[] szName = new byte[50];
        byte[] szAddr = new byte[50];
        byte[] szRegsiNum = new byte[50];
        byte[] szIssueDate = new byte[50];

        boolean cardRead = lib.DYNLIBCardReader(outIMG, rawIMG, rect, szCode, szName, szAddr, szRegsiNum, szIssueDate);

        if(cardRead != true) {
            // fail to idcard read.
            return -2;
        }

        // Each string takes only the byte count the engine wrote back, decoded with the platform
        // default charset.
        String code = new String(szCode, 0 , rect[45]);
        String name = new String(szName, 0, rect[46]);
        String addr = new String(szAddr, 0, rect[47]);
        String resigNum = new String(szRegsiNum, 0, rect[48]);

        bitmap = EngineUtils.byteRawDataToBitmap(outIMG, rect[2], rect[3]);

        // Only identity cards and driver's licences produce a result, the licence also carrying
        // the registration number; any other type returns -3.
        if(rect[8] == IDReaderConfig.IdType.IDENTITY_CARD.getValue()) {
            idReaderResult = new IDReaderResult(bitmap, rect[8], code, name, addr);
        } else if(rect[8] == IDReaderConfig.IdType.DRIVERS_LICENSE.getValue()) {
            idReaderResult = new IDReaderResult(bitmap, rect[8], code, name, addr, resigNum);
        } else {
            return -3;
        }

        DLog.i("dt = " + ABUtils.getDeltaTimeSeconds(startTime));
        return 0;
    }

    private Bitmap maskResigNum(Bitmap bitmap, int[] rect) {
        int left = rect[26];
        int top = rect[27];
        int right = rect[28];
        int bottom = rect[29];

        Rect objectRect = new Rect(left, top, right, bottom);
        objectRect.left += 23;

        return blackMasking(bitmap, objectRect);
    }

    private Bitmap blackMasking(Bitmap bitmap, Rect rect) {
        Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        return newBitmap;
    }

    public IDReaderResult getIdReaderResult() {
        return idReaderResult;
    }
} // end IDReaderHelper

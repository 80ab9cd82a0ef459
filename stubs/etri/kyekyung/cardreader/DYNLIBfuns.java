/*
 * Stand-in for the native ID-card reader library (a JNI engine that cannot be had). It finds the
 * card's text lines in the picture (as the stand-in text recognizer does) and reads each line as a
 * row of equal cells, one bit each, dark for 1: a dark and a light cell that give the cell width,
 * the bytes of the field (UTF-8, high bit first), then a dark end cell. The fields fill the text
 * buffers in the order of the lines, their byte counts go to rect[45..], and the line count gives
 * the card type in rect[8]: three lines an ID card (0), four a driver's licence (1). The picture
 * comes back scaled to the output size. A picture without lines is not read.
 */
package etri.kyekyung.cardreader;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Line;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.nio.ByteBuffer;
import java.util.List;

public class DYNLIBfuns {
    private static final DYNLIBfuns instance = new DYNLIBfuns();

    public static DYNLIBfuns getInstance() {
        return instance;
    }

    public boolean DYNLIBInit() {
        return true;
    }

    public boolean DYNLIBCardReader(byte[] outImg, byte[] rawImg, int[] rect, byte[] szCode, byte[] szName,
            byte[] szAddr, byte[] szRegsiNum, byte[] szIssueDate) {
        int width = rect[0], height = rect[1];
        byte[] grey = new byte[width * height];
        for (int i = 0; i < grey.length; i++) {
            grey[i] = (byte) (((rawImg[i * 3] & 0xff) + (rawImg[i * 3 + 1] & 0xff) + (rawImg[i * 3 + 2] & 0xff)) / 3);
        }
        Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(grey), width, height, ImageFormat.NV21).build();
        SparseArray<TextBlock> blocks = new TextRecognizer.Builder(null).build().detect(frame);
        if (blocks.size() == 0) {
            return false;
        }

        List<Line> lines = blocks.valueAt(0).getComponents();
        byte[][] fields = { szCode, szName, szAddr, szRegsiNum, szIssueDate };
        for (int i = 0; i < lines.size() && i < fields.length; i++) {
            rect[45 + i] = readLine(grey, width, lines.get(i).getBoundingBox(), fields[i]);
        }
        rect[8] = lines.size() - 3;

        for (int y = 0; y < rect[3]; y++) {
            for (int x = 0; x < rect[2]; x++) {
                System.arraycopy(rawImg, ((y * height / rect[3]) * width + x * width / rect[2]) * 3, outImg,
                        (y * rect[2] + x) * 3, 3);
            }
        }
        return true;
    }

    /** Reads the cells along the middle row of the line's box; gives the number of bytes read. */
    private static int readLine(byte[] grey, int width, Rect box, byte[] field) {
        int row = box.centerY() * width + box.left, cell = 0;
        while (cell < box.width() && (grey[row + cell] & 0xff) < TextRecognizer.INK) {
            cell++;
        }
        if (cell == 0) {
            return 0;
        }
        int count = Math.min(((box.width() + cell / 2) / cell - 3) / 8, field.length);
        for (int i = 0; i < count * 8; i++) {
            if ((grey[row + (2 + i) * cell + cell / 2] & 0xff) < TextRecognizer.INK) {
                field[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return count;
    }
}

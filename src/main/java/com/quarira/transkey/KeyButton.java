package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A key of a keypad. Its code is its index in the keypad's key table (what the listeners encrypt),
 * or a function code (-4 space, -5 done, -8 delete, -9 blank...).
 */
public class KeyButton extends ImageButton {
	public int keyId;
	public int keyCode;

	/** Touch area within KeypadViewDialog. */
	int keyLeft;
	int keyTop;
	int keyRight;
	int keyBottom;
	int keyWidth;
	int keyHeight;

	/** Place on the screen, for the pressed-key pop-up; buttonType 0 is a left edge key, 10 a right edge key. */
	int centerX;
	int centerY;
	int leftEdge;
	int rightEdge;
	int buttonType;

	public KeyButton(Context context, int id) {
		super(context);
		keyId = id;
		keyCode = id;
	}

	/**
	 * Sets the touch area; the key's character, row, column and image name are not kept (keyCode stays its index).
	 */
	public void setInfo(int character, int x, int y, int width, int height, int row, int col, String image) {
		keyLeft = x;
		keyTop = y;
		keyWidth = width;
		keyHeight = height;
		keyRight = x + width;
		keyBottom = y + height;
	}
}

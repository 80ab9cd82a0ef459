package com.quarira.transkey;

import android.content.Context;

/**
 * A key of KeypadView, with the names TransKeyView reads: code (keyCode), side (buttonType),
 * and left, right and top of the key on the screen.
 */
public class KeypadButton extends KeyButton {
	int code;
	int side;
	int left;
	int right;
	int top;

	public KeypadButton(Context context, int code) {
		super(context, code);
		this.code = code;
	}
}

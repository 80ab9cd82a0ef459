package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.security.SecureRandom;

/**
 * The keypad of TransKeyView and TransKeyWebCtrl: a key for each entry of its key table
 * (TransKeyActivity.STRING_TABLE4..9) with blank keys at random places, in rows of eleven (four on the
 * number pad), then a row of the function keys of KeypadViewDialog's layout tables. A key reports
 * onDrawPopup when pressed and onKey when released. The keypad draws no art; setKeyImage gives a key its images.
 */
public class KeypadView extends FrameLayout implements View.OnTouchListener {
	/** 2: keypads can be shown (KeypadViewDialog shows none otherwise). */
	static int supportLevel = 2;

	int keyPadType;
	KeypadButton[] keys;
	final LinearLayout contentView;
	/** Layer for the pressed-key pop-up: none here, the listener draws it from onDrawPopup. */
	View popupLayout;
	/** The screen, for offsets over the keypad. */
	final DeviceProfile overlay = new DeviceProfile();
	final DeviceProfile layoutSettings = overlay;

	private final StringBuffer blankPositions;
	private IKeypadActionListener listener;

	KeypadView(Context context, KeypadOptions options, boolean rearranged, StringBuffer blankPositions) {
		this(context, options.keyPadType, blankPositions);
	}

	KeypadView(Context context, KeypadSettings settings, boolean rearranged, StringBuffer blankPositions) {
		this(context, settings.keypadType, blankPositions);
	}

	private KeypadView(Context context, int type, StringBuffer blankPositions) {
		super(context);
		this.keyPadType = type;
		this.blankPositions = blankPositions;
		overlay.load(context);
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		addView(contentView);
		reArrangeKey();
	}

	/**
	 * Lays the keys out again, with the blanks at new random places (or where blankPositions has spaces).
	 */
	void reArrangeKey() {
		int[] table = keyPadType == 4 ? TransKeyActivity.STRING_TABLE4 : keyPadType == 5 ? TransKeyActivity.STRING_TABLE5
				: keyPadType == 6 ? TransKeyActivity.STRING_TABLE6 : keyPadType == 7 ? TransKeyActivity.STRING_TABLE7
				: keyPadType == 8 ? TransKeyActivity.STRING_TABLE8 : TransKeyActivity.STRING_TABLE9;
		int[][] functionKeys = keyPadType == 4 ? KeypadViewDialog.LAYOUT_FOUR
				: keyPadType == 9 ? KeypadViewDialog.LAYOUT_NINE : KeypadViewDialog.LAYOUT_DEFAULT;
		StringBuffer chars = new StringBuffer();
		for (int c : table) {
			chars.append((char) c);
		}
		if (blankPositions != null) {
			for (int i = 0; i < blankPositions.length() && i <= chars.length(); i++) {
				if (blankPositions.charAt(i) == ' ') {
					chars.insert(i, ' ');
				}
			}
		} else if (table.length > 0) {
			SecureRandom random = new SecureRandom();
			for (int n = keyPadType == 4 ? 2 : 5; n > 0; n--) {
				chars.insert(random.nextInt(chars.length() + 1), ' ');
			}
		}

		contentView.removeAllViews();
		keys = new KeypadButton[chars.length() + functionKeys.length];
		int columns = keyPadType == 4 ? 4 : 11;
		LinearLayout row = null;
		for (int i = 0, index = 0; i < chars.length(); i++) {
			int column = i % columns;
			if (column == 0) {
				row = new LinearLayout(getContext());
				contentView.addView(row);
			}
			keys[i] = addKey(row, chars.charAt(i) == ' ' ? KeypadViewDialog.KEY_BLANK : index++,
					column == 0 ? 0 : column == columns - 1 ? 10 : 5);
		}
		row = new LinearLayout(getContext());
		contentView.addView(row);
		for (int i = 0; i < functionKeys.length; i++) {
			keys[chars.length() + i] = addKey(row, functionKeys[i][1], 5);
		}
	}

	private KeypadButton addKey(LinearLayout row, int code, int side) {
		KeypadButton key = new KeypadButton(getContext(), code);
		key.side = side;
		key.buttonType = side;
		key.setOnTouchListener(this);
		row.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return key;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		KeypadButton key = (KeypadButton) view;
		if (listener == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int[] at = new int[2];
			key.getLocationOnScreen(at);
			key.left = key.leftEdge = at[0];
			key.right = key.rightEdge = at[0] + key.getWidth();
			key.top = key.centerY = at[1];
			key.centerX = at[0] + key.getWidth() / 2;
			listener.onDrawPopup((KeyButton) key);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onKey((KeyButton) key);
		}
		return false;
	}

	/**
	 * Gives a key its image and its pressed image, by resource name.
	 */
	void setKeyImage(KeypadButton key, String image, String pressedImage) {
		Resources resources = getResources();
		String packageName = getContext().getPackageName();
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(
				resources.getIdentifier(pressedImage, PopupWindows.unscramble(""), packageName)));
		states.addState(new int[] {}, resources.getDrawable(
				resources.getIdentifier(image, PopupWindows.unscramble(""), packageName)));
		key.setBackgroundDrawable(states);
	}

	void setKeypadActionListener(IKeypadActionListener listener) {
		this.listener = listener;
	}

	/** Scale of the keypad's images to this screen (480 pixels wide in portrait, 800 in landscape, at 1). */
	float getScaleRate() {
		return overlay.getScreenWidth() / (overlay.isPortrait() ? 480f : 800f);
	}

	KeypadButton getSpaceKey() {
		for (KeypadButton key : keys) {
			if (key.code == KeypadViewDialog.KEY_SPACE) {
				return key;
			}
		}
		return null;
	}

	void setCompleteBtnHide(boolean hide) {
		for (KeypadButton key : keys) {
			if (key.code == KeypadViewDialog.KEY_ENTER) {
				key.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
}

package com.quarira.transkey;

import android.view.View;

import java.io.Serializable;

/**
 * The options and input state of a TransKeyView, set by its host.
 */
public class KeypadOptions implements Serializable {
	public int keyPadType = 5;
	public int currentKeyPadType;
	public int lastKeyPadType;
	public int inputType;
	public int maxLength = 16;
	public int minLength;
	public String titleText;
	public String hintText;
	public String infoMessage;
	public String dialogMessage;
	public String popupTitle;
	public String minMessage;
	public String maxMessage;
	public boolean minMessageToast;
	public boolean maxMessageToast;
	public float inputTextSize;
	public int scalePercent;
	public float resizeRate;
	public int buttonStyle;
	public int line3Padding;
	public int topPadding;
	public int highestTopPadding;
	public boolean clearButtonEnabled = true;
	public boolean clearOnDone;
	public boolean cursorEnabled;
	public boolean customCursorEnabled;
	public boolean asteriskEnabled;
	public boolean buttonEffectDisabled;
	public boolean numpadCancelEnabled;
	public boolean sameKeyEncryptEnabled = true;
	public boolean soundEnabled;
	public boolean spaceDisabled;
	/** Symbols disabled: the symbol key shows dialogMessage. */
	public boolean popupEnabled;
	public boolean toggleEnabled;
	public boolean upperFixEnabled;
	public boolean upperActive;
	public int uniqueIdMode;
	public String publicKey;

	/** Each entered key as one encrypted 16-byte block, and one random character per key. */
	public byte[] inputBytes;
	public int inputCount;
	public String inputMask = "";
	transient View[] popupKeys = new View[1];
}

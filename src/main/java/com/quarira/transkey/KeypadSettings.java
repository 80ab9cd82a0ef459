package com.quarira.transkey;

/**
 * The options and input state of TransKeyDialog and TransKeyWebCtrl, read from the caller's Intent (mTK_...).
 */
class KeypadSettings {
	int keypadType;
	int currentKeypadType;
	int previousKeypadType;
	int inputType;
	int maxLength;
	int minLength;
	String label;
	String hint;
	int hintTextSize;
	String maxLengthMessage;
	String minLengthMessage;
	boolean disableSymbol;
	String disableSymbolMessage;
	boolean disableSpace;
	boolean sequentialKey;
	boolean showCursor;
	boolean maskImmediately;
	int keypadMargin;
	int keypadTopMargin;
	int keypadHighestTopMargin;
	int leftRightMargin;
	float qwertyButtonMargin;
	float numberButtonMargin;
	float qwertyHeight;
	float numberHeight;
	int editCharReduceRate;
	boolean playButtonSound;
	boolean playResButtonSound;
	int buttonEventListenerType;
	boolean useTalkBack;
	boolean supportSpeakPassword;
	boolean useShiftOption;
	boolean shiftOn;
	boolean shiftLocked;
	int language;
	boolean useClearButton;
	boolean preventCapture;
	boolean useKeypadAnimation;
	boolean sameKeyEncrypt;
	boolean numpadUseCancelButton;
	String alertDialogTitle;
	boolean disableButtonEffect;
	boolean disableDragEffect;
	boolean useAutoFocusing;
	boolean useCustomCursor;
	boolean useCustomDummy;
	String dummyString;
	boolean emptyKeyOption;
	String rsaPublicKey;
	/** 1: the result also carries the device key (TransKeyDialog's and TransKeyWebCtrl's names). */
	int inputDataListOption;
	int extraDataMode;

	/** Each entered key as one encrypted 16-byte block (TransKeyDialog's and TransKeyWebCtrl's names). */
	byte[] storedData;
	byte[] cipherBytes;
	int inputLength;
	/** One random printable character per entered key. */
	String dummyData = "";
	/** The key layout of the last number pad or qwerty keypad shown. */
	StringBuffer[] keyCharSets = new StringBuffer[1];
}

/*
 * Runs an on-screen keypad whose keystrokes never become plain text in the view: each press is
 * packed into a 16-byte block (keypad type + 1, key code + 1, random or zero filler), encrypted
 * through TransKeyCipher, and appended to transKeyViewData.inputBytes, while inputMask gets one
 * random dummy character per entry. The input line shows the entry as key images, password images
 * or blank text views, depending on inputType. onKey and onClick route keys and buttons through
 * handleCharacter, handleBackspace, handleShift and showKeypad. Every change ends in
 * FetchComplete, which refreshes the hint and the clear button. On done or cancel, setIntentData
 * packs hex ciphertext, HMACs, padding blocks and the session key into an Intent for the
 * ITransKeyActionListener.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.b.Hmac;
import com.quarira.transkey.a.DebugLog;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener {
	private static final String TAG = "";
	private static final String LOG_TAG = "";
	/**
	 * Resource name of the image drawn for every masked entry; the non-custom cursor's companion
	 * image also uses it.
	 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	private final String passwordChar = "";
	/**
	 * Drawable name used as the cursor background when customCursorEnabled is set.
	 */
	static String COMMON_INPUT_CURSOR = "";
	/**
	 * Name prefixes that DisplayImage joins with an index to find a key image when it rebuilds
	 * input: [0] for lowercase, [1] for uppercase, [2] for digits and charType 10 to 20, [3] for
	 * other characters.
	 */
	static String[] KEY_PRE_STRING_INPUT = new String[] { PopupWindows.unscramble(""), RecycleUtils.unscramble(""), PopupWindows.unscramble(""), RecycleUtils.unscramble(""), PopupWindows.unscramble("") };

	/**
	 * One lazily built view per keypad type 5 to 9, stored at index type - 5, so switching back to
	 * a keypad reuses it.
	 */
	private KeypadView[] normalKeypad;
	private Handler handler = new Handler();
	/**
	 * Delayed task posted after each visible keystroke; every input path removes it first, so at
	 * most one is pending.
	 */
	private Runnable threadTask = new HideInputTask(this);
	/**
	 * Shared input state (ciphertext, count, mask, keypad type). It is mutated in place, so a view
	 * rebuilt through copyFromData picks up where the last one stopped.
	 */
	KeypadOptions transKeyViewData;
	private FrameLayout keypadContainer;
	/**
	 * Keypad now on screen; its keyPadType drives shift, toggle, label lookup and popup placement.
	 */
	private KeypadView curKeyPad;
	/**
	 * Row that holds one child view per entered character, plus the cursor view and its companion
	 * while the cursor is enabled.
	 */
	private LinearLayout imageKeyContainer;
	private EditText editText;
	/**
	 * Text size read from the edit text in init, before any override; displayText and addText
	 * scale their blank text views from it.
	 */
	private float inputTextSize;
	Resources resources;
	private ImageButton m_btnClearAll = null;
	ImageButton m_buttonDone = null;
	ImageButton m_buttonCancel = null;
	Window kWindow = null;
	/**
	 * Top of the visible window frame, read once by getStatusBarHeight and subtracted from popup
	 * positions.
	 */
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar = false;
	private HorizontalScrollView keyscrollView;
	/**
	 * Optional preview image of the last key pressed; cleared by backspace, clear-all, done and
	 * cancel.
	 */
	private ImageView m_lastInputView;
	String m_CustomNaviLastInputImage_Prefix = "";
	/**
	 * True while shift is latched; handleCharacter then keeps the shifted keypad instead of
	 * dropping back after one key.
	 */
	public boolean m_isUpperFixMode = false;	
	ITransKeyActionListener listener;
	boolean m_useClearButton = true;
	protected String lastImageStr = null;
	/**
	 * Seconds before threadTask runs; postDelayed gets m_hideTimerDelay * 1000, so the default 2
	 * means 2000 ms.
	 */
	protected int m_hideTimerDelay = 2;
	/**
	 * When true, bytes 2 to 15 of each input and padding block are random, so equal keys give
	 * different ciphertext; when false they stay zero.
	 */
	boolean m_SameKeyEncryptEnable = true;
	boolean m_UseNumpadCancelBtn = false;
	String popupTitleMsg = "";
	boolean bDisableButtonEffect = false;
	private boolean m_useCustomCursor = false;
	private String cipherPadding = "";
	private SoundPool sound_pool;
	private int soundid;
	/**
	 * Lets only the first custom cursor use WRAP_CONTENT width; addCursorView clears it after
	 * every call.
	 */
	private boolean bFirstCursor = true;
	/**
	 * Base64 public key from the options. When non-empty, setIntentData adds the encryptSecureKey
	 * result to the Intent.
	 */
	private String pubKey = "";
	TransKeyCipher transKeyCipher;

	/**
	 * Each padding value is stored in pixels, scaled in init from the option value by
	 * scaledDensity.
	 */
	private int m_line3Padding = 0;
	int m_topPadding = 0;
	int m_highestTopPadding = 0;
	/**
	 * One Toast reused by the min and max messages. Clear-all, clear-on-done and setIntentData
	 * cancel it.
	 */
	Toast m_toast = null;
	Context context;

	/**
	 * currentKeyPadType must be copied from keyPadType before init, because init passes
	 * currentKeyPadType to showKeypad.
	 */
	TransKeyView(final Context context, TransKeyCipher transkey, final KeypadOptions transKeyViewData) throws Exception {
		super(context);
		transKeyViewData.currentKeyPadType = transKeyViewData.keyPadType;
		init(transkey, transKeyViewData, null);
	}

	/**
	 * Moves between the paired keypads 5/6 and 7/8. From 5 or 7 it always goes to the partner.
	 * From 6 or 8 with upperFixEnabled, the first press sets m_isUpperFixMode and redisplays the
	 * same keypad, and a second press clears it and returns to 5 or 7. Without upperFixEnabled it
	 * returns at once.
	 */
	private void handleShift() {
		DebugLog.logDebug(TAG, RecycleUtils.unscramble(""));
		switch (this.curKeyPad.keyPadType) {
		case 5:
			showKeypad(6);
			break;
		case 6:
			if (this.transKeyViewData.upperFixEnabled) {
				if (!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					this.transKeyViewData.upperActive = true;
					String shiftId = PopupWindows.unscramble("");
					// Key index 33 of the current keypad gets a new description and image to show
					// the latched state. upperActive is set before showKeypad(6) so the rebuilt
					// keypad reads it.
					this.curKeyPad.keys[33].setContentDescription(RecycleUtils.unscramble(""));
					curKeyPad.setKeyImage(curKeyPad.keys[33], shiftId, shiftId + PopupWindows.unscramble(""));
					showKeypad(6);
				} else {
					m_isUpperFixMode = false;
					this.transKeyViewData.upperActive = false;
					String shiftId = RecycleUtils.unscramble("");
					this.curKeyPad.keys[33].setContentDescription(PopupWindows.unscramble(""));
					curKeyPad.setKeyImage(curKeyPad.keys[33], shiftId, shiftId + RecycleUtils.unscramble(""));
					showKeypad(5);
				}
			} else {
				this.curKeyPad.keys[33].setContentDescription(PopupWindows.unscramble(""));
				showKeypad(5);
			}
			break;
		case 7:
			showKeypad(8);
			break;
		// Same latch cycle as case 6 for the 7/8 pair, but without changing key 33 or upperActive.
		case 8:
			if (this.transKeyViewData.upperFixEnabled) {
				if (!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					showKeypad(8);
				} else {
					m_isUpperFixMode = false;
					showKeypad(7);
				}
			} else {
				showKeypad(7);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Central key handler registered on every KeypadView. Negative codes are control keys; code 0
	 * and up, and -4, are characters. Control keys that do not return early fall through to the
	 * shared tail: sound, FetchComplete, then the auto-close check.
	 */
	@Override
	public void onKey(KeypadButton keypadButton) {

		// Code -9 is ignored without sound or UI refresh.
		if (keypadButton.code == -9)
		{
			return;
		} else if (keypadButton.code == -8) {
			handleBackspace();
		} else if (keypadButton.code == -6) {
			handleShift();
		} else if (keypadButton.code == -5) {

			// With clearOnDone, code -5 wipes every entered block, the mask and the display, and
			// returns without notifying the listener. Otherwise it finishes the input, subject to
			// minLength.
			if (this.transKeyViewData.clearOnDone)
			{
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				imageKeyContainer.removeAllViews();
				transKeyViewData.inputBytes = null;
				transKeyViewData.inputCount = 0;
				transKeyViewData.inputMask = "";
				if (m_toast != null) {
					m_toast.cancel();
				}
				handler.removeCallbacks(threadTask);
				resumeCursor();
				FetchComplete();
				return;
			} else {
				// If minLength is 3 and only 2 blocks exist, the min message is shown and the
				// listener is not called.
				if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
					showMinMessageDialog();
				} else {
					handleClose(null);
				}
				DebugLog.logDebug(TAG, PopupWindows.unscramble(""));
				playBtnEffectOnlyResSound(keypadButton);
				return;
			}
		} else if (keypadButton.code == -10) {
			handleCancel(null);
			return;
		} else if (keypadButton.code == -1) {
			// Code -1 swaps between the 5/6 group and the 7/8 group; with toggle disabled it only
			// redisplays the current keypad.
			if (!this.transKeyViewData.toggleEnabled)
			{
				showKeypad(curKeyPad.keyPadType);
			} else if (curKeyPad.keyPadType == 7 || curKeyPad.keyPadType == 8) {
				showKeypad(5);
			} else if (curKeyPad.keyPadType == 5 || curKeyPad.keyPadType == 6) {
				showKeypad(7);
			}
		} else if (keypadButton.code == -2) {
			// Code -2 either switches to keypad 9, remembering the keypad to return to, or shows a
			// help dialog. The dialog's button label depends on buttonStyle, and its listener
			// depends on whether a popup title is set.
			if (!this.transKeyViewData.popupEnabled) {
				DebugLog.logDebug(TAG, RecycleUtils.unscramble("") + this.transKeyViewData.popupEnabled);
				if (curKeyPad.keyPadType != 9) {
					this.transKeyViewData.lastKeyPadType = curKeyPad.keyPadType;
					showKeypad(9);
				}
			} else {
				String okMsg = PopupWindows.unscramble("");

				switch (this.transKeyViewData.buttonStyle) {
				case 0:
					okMsg = PopupWindows.unscramble("");
					break;
				case 2:
					okMsg = RecycleUtils.unscramble("");
					break;
				default:
					break;
				}

				String helpMsg = RecycleUtils.unscramble("");
				if (this.transKeyViewData.dialogMessage != null && this.transKeyViewData.dialogMessage.length() > 0)
					helpMsg = this.transKeyViewData.dialogMessage;

				if (popupTitleMsg.length() > 0) {
					new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(helpMsg).setPositiveButton(okMsg, new CustomDialogListener(this)).show();
				} else {
					new AlertDialog.Builder(context).setTitle(helpMsg).setPositiveButton(okMsg, new CancelDialogListener(this)).show();
				}

			}
		} else if (keypadButton.code == -3) {
			// Code -3 returns from keypad 9 to lastKeyPadType. A value of 0 means none was saved,
			// so keypad 5 is used.
			if (!this.transKeyViewData.popupEnabled) {
				if (this.transKeyViewData.lastKeyPadType == 0)
					this.transKeyViewData.lastKeyPadType = 5;
				showKeypad(this.transKeyViewData.lastKeyPadType);
			}
		} else {
			// Code -4 is dropped here when spaceDisabled is set, before any block is encrypted.
			if (this.transKeyViewData.spaceDisabled && keypadButton.code == -4)
				return;
			handleCharacter(keypadButton);
		}

		// Shared tail for handled keys. It runs after handleCharacter so FetchComplete sees the
		// updated inputCount.
		DebugLog.logDebug(TAG, PopupWindows.unscramble(""));
		playBtnEffectOnlyResSound(keypadButton);
		FetchComplete();

		// Close automatically once the maximum length is reached
		if (this.transKeyViewData.clearOnDone && this.transKeyViewData.maxLength == this.transKeyViewData.inputCount) {
			if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			DebugLog.logDebug(TAG, RecycleUtils.unscramble(""));
			playBtnEffectOnlyResSound(keypadButton);
			return;
		}
	}

	/**
	 * Builds the whole view from the options. Order matters: fields and the keypad are set first,
	 * then buttons and text widgets are looked up; an existing inputMask is redrawn; one cursor is
	 * ensured; FetchComplete runs; and sound loads last. Every layout and image is found by
	 * resource name at runtime, and an identifier of 0 means the resource is absent.
	 */
	@SuppressWarnings("deprecation")
	private void init(TransKeyCipher transKeyCipher, KeypadOptions transKeyViewData, StringBuffer strkeyType) throws Exception {

		this.transKeyViewData = transKeyViewData;
		this.transKeyCipher = transKeyCipher;

		context = getContext();

		resources = this.getResources();
		String pkgStr = context.getPackageName();

		// The background resource is applied only when found; getIdentifier returns 0 for a
		// missing name.
		int outwrapres = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		if (outwrapres > 0)
			setBackgroundResource(outwrapres);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(RecycleUtils.unscramble(""));

		final DeviceProfile mDeviceProfile = new DeviceProfile();
		mDeviceProfile.load(context);
		// DeviceProfile chooses between two inflated layouts; both must contain the same view ids,
		// because later lookups do not check which one was used.
		if (mDeviceProfile.isTablet())
			addView(inflater.inflate(resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr), null));
		else {
			addView(inflater.inflate(resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr), null));
		}
		m_useClearButton = this.transKeyViewData.clearButtonEnabled;

		// Option paddings are multiplied by scaledDensity; topPadding 10 at density 2.0 gives
		// m_topPadding 20.
		m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		m_line3Padding = (int) (this.transKeyViewData.line3Padding * m_iScale);
		m_topPadding = (int) (this.transKeyViewData.topPadding * m_iScale);
		m_highestTopPadding = (int) (this.transKeyViewData.highestTopPadding * m_iScale);

		m_UseNumpadCancelBtn = transKeyViewData.numpadCancelEnabled;
		m_SameKeyEncryptEnable = transKeyViewData.sameKeyEncryptEnabled;
		this.keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr));
		this.normalKeypad = new KeypadView[5];

		this.popupTitleMsg = transKeyViewData.popupTitle;
		this.bDisableButtonEffect = transKeyViewData.buttonEffectDisabled;
		this.m_useCustomCursor = transKeyViewData.customCursorEnabled;

		pubKey = transKeyViewData.publicKey;
		int keyType = this.transKeyViewData.keyPadType;


		// Keypad type 4 gets a single KeypadView that is not kept in normalKeypad, so showKeypad
		// cannot switch to it. Other types go through showKeypad.
		if (keyType == 4) {
			getPopupRes();
			curKeyPad = new KeypadView(context, this.transKeyViewData, false, strkeyType);
			curKeyPad.setKeypadActionListener(this);
			this.transKeyViewData.popupKeys[0] = curKeyPad.popupLayout;

			keypadContainer.addView(curKeyPad);
		} else {
			showKeypad(this.transKeyViewData.currentKeyPadType);
		}
		TextView tv = (TextView) findViewById(resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr));
		tv.setText(this.transKeyViewData.titleText);

		int buttondoneid = 0;
		buttondoneid = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr);
		if (buttondoneid != 0) {
			this.m_buttonDone = (ImageButton) findViewById(buttondoneid);
			String strbutton = PopupWindows.unscramble("");

			// buttonStyle appends a suffix to the done image name; values other than 1 to 7 keep
			// the base name.
			switch (this.transKeyViewData.buttonStyle) {
			case 1:
				strbutton += RecycleUtils.unscramble("");
				break;
			case 2:
				strbutton += PopupWindows.unscramble("");
				break;
			case 3:
				strbutton += RecycleUtils.unscramble("");
				break;
			case 4:
				strbutton += RecycleUtils.unscramble("");
				break;
			case 5:
				strbutton += PopupWindows.unscramble("");
				break;
			case 6:
				strbutton += RecycleUtils.unscramble("");
				break;
			case 7:
				strbutton += PopupWindows.unscramble("");
				break;
			default:
				break;
			}
			// The background and click listener are set only when the view exists; onClick
			// compares click ids against this button.
			int doneid = resources.getIdentifier(strbutton, PopupWindows.unscramble(""), pkgStr);
			if (m_buttonDone != null) {
				m_buttonDone.setBackgroundResource(doneid);

				m_buttonDone.setOnClickListener(this);
			}
		}
		int buttoncancelid = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		if (buttoncancelid != 0) {
			this.m_buttonCancel = (ImageButton) findViewById(buttoncancelid);
			String strbutton = RecycleUtils.unscramble("");

			switch (this.transKeyViewData.buttonStyle) {
			case 1:
				strbutton += PopupWindows.unscramble("");
				break;
			case 2:
				strbutton += RecycleUtils.unscramble("");
				break;
			case 3:
				strbutton += PopupWindows.unscramble("");
				break;
			case 4:
				strbutton += PopupWindows.unscramble("");
				break;
			case 5:
				strbutton += RecycleUtils.unscramble("");
				break;
			case 6:
				strbutton += PopupWindows.unscramble("");
				break;
			case 7:
				strbutton += RecycleUtils.unscramble("");
				break;
			default:
				break;
			}

			int cancelid = resources.getIdentifier(strbutton, RecycleUtils.unscramble(""), pkgStr);
			if (m_buttonCancel != null) {
				m_buttonCancel.setBackgroundResource(cancelid);

				m_buttonCancel.setOnClickListener(this);
			}
		}
		// A non-empty infoMessage goes into a text view; otherwise a tips image is chosen, with a
		// suffix when buttonStyle is not 0.
		if (this.transKeyViewData.infoMessage != null && !this.transKeyViewData.infoMessage.equals("")) {

			TextView infoText = (TextView) findViewById(resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr));

			infoText.setText(this.transKeyViewData.infoMessage);
		} else {
			int tipsres = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr);
			String infostr = PopupWindows.unscramble("");
			if (this.transKeyViewData.buttonStyle != 0) {
				infostr += RecycleUtils.unscramble("");
			}
			int tipsresimageres = resources.getIdentifier(infostr, PopupWindows.unscramble(""), pkgStr);
			ImageView tipsObj = (ImageView) findViewById(tipsres);
			if (tipsObj != null)
				tipsObj.setBackgroundResource(tipsresimageres);
		}

		// Without the clear button, the scroll row below gets 8 dp side margins instead.
		int btn1_del = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		this.m_btnClearAll = (ImageButton) this.findViewById(btn1_del);
		if (btn1_del != 0) {
			if (m_useClearButton)
				this.m_btnClearAll.setOnClickListener(this);
			else
				this.m_btnClearAll.setVisibility(View.GONE);
		}
		this.editText = (EditText) findViewById(resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr));

		// The edit text size is saved before the inputTextSize override, so restored text entries
		// scale from the layout size.
		this.inputTextSize = editText.getTextSize();

		if (this.transKeyViewData.inputTextSize > 0)
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.transKeyViewData.inputTextSize);
		editText.setHintTextColor(Color.GRAY);

		m_lastInputView = (ImageView) findViewById(resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr));
		imageKeyContainer = (LinearLayout) findViewById(resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr));

		keyscrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr));
		if (!m_useClearButton) {

			ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();

			int marginDpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			layoutparams.setMargins(marginDpi, 0, marginDpi, 0);
		}
		DebugLog.logDebug(TAG, RecycleUtils.unscramble("") + this.transKeyViewData.inputType);
		// Non-empty inputMask means options carried earlier input; types 0, 2, 3 and 4 redraw it
		// as images, other types as blank text views.
		if (this.transKeyViewData.inputMask.length() > 0) {

			if (this.transKeyViewData.inputType == 0 || this.transKeyViewData.inputType == 2 || this.transKeyViewData.inputType == 3 || this.transKeyViewData.inputType == 4) {
				DisplayImage();

			} else {
				displayText();

			}
		}
		// Any cursor is removed before resumeCursor adds one, so the row holds at most one cursor.
		removeCursorView(imageKeyContainer);
		resumeCursor();
		FetchComplete();

		if (this.transKeyViewData.soundEnabled) {
			loadSound(context);
		}

	}

	/**
	 * Removes the last displayed entry and its ciphertext block. Text types re-add the cursor only
	 * when cursorEnabled; image types use resumeCursor, which checks cursorEnabled itself. The
	 * view pending for masking is dropped by cancelling threadTask.
	 */
	private void handleBackspace() {

		if (this.transKeyViewData.inputType != 0 && this.transKeyViewData.inputType != 2 && this.transKeyViewData.inputType != 3 && this.transKeyViewData.inputType != 4) {
			handler.removeCallbacks(threadTask);
			if (this.transKeyViewData.cursorEnabled)
				removeCursorView(imageKeyContainer);
			int lastIdx = imageKeyContainer.getChildCount();

			// If the row is empty, no view is removed and only the cursor is restored.
			if (lastIdx > 0) {
				imageKeyContainer.removeViewAt(lastIdx - 1);
				if (this.transKeyViewData.cursorEnabled)
					addCursorView(imageKeyContainer);
				setScroll();
			}
			else if (lastIdx == 0) {
				resumeCursor();
			}
		}

		else {
			handler.removeCallbacks(threadTask);

			if (this.transKeyViewData.cursorEnabled)
				removeCursorView(imageKeyContainer);
			int lastIdx = imageKeyContainer.getChildCount();

			if (lastIdx > 0) {
				imageKeyContainer.removeViewAt(lastIdx - 1);
				resumeCursor();

				setScroll();
			}
			else if (lastIdx == 0) {
				resumeCursor();
			}
		}
		// Ciphertext is trimmed only when the mask shows entries; inputMask and inputCount shrink
		// together by one.
		if (this.transKeyViewData.inputMask.length() > 0) {
			try {
				// With inputCount 3, the first 32 bytes are copied to a new array and the count
				// becomes 2. With a count of 1 or less, the buffer is reset to null.
				if (this.transKeyViewData.inputCount > 1) {
					byte[] tmp = new byte[(this.transKeyViewData.inputCount - 1) * 16];
					System.arraycopy(this.transKeyViewData.inputBytes, 0, tmp, 0, (this.transKeyViewData.inputCount - 1) * 16);
					this.transKeyViewData.inputBytes = tmp;
					this.transKeyViewData.inputCount--;
				} else {
					this.transKeyViewData.inputBytes = null;
					this.transKeyViewData.inputCount = 0;
				}
			} catch (Exception ex) {
				handleClose(ex.getMessage());
				DebugLog.logDebug(PopupWindows.unscramble(""), ex.getStackTrace().toString());
				return;
			}

			// Drops the last dummy character so the mask length keeps matching inputCount.
			transKeyViewData.inputMask = transKeyViewData.inputMask.substring(0, transKeyViewData.inputMask.length() - 1);

		}
		if (m_lastInputView != null)
			m_lastInputView.setImageDrawable(null);
	}

	/**
	 * A null or empty prefix turns the custom preview names off; otherwise a fixed separator is
	 * appended, and each preview lookup prepends the result to the key's image name.
	 */
	public void setCustomNaviImagePrefix(String customImgPrefix) {
		if (customImgPrefix == null || customImgPrefix.length() == 0) {
			m_CustomNaviLastInputImage_Prefix = "";
			return;
		}
		m_CustomNaviLastInputImage_Prefix = customImgPrefix + RecycleUtils.unscramble("");
	}

	/**
	 * Rebuilds the input row from stored ciphertext after a restore. For each block it picks an
	 * image: the password image, or a key image found by decrypting the block and mapping its
	 * bytes back to a character. Each block is decrypted separately with
	 * transKeyCipher.decryptData.
	 */
	private void DisplayImage() throws Exception {
		byte[] enc_sel = new byte[16];
		byte[] dec = new byte[16];

		int keyType = 0;
		int charType = 0;

		if (transKeyViewData.inputCount > 0) {
			ImageView imageView = null;
			String strPre = null;

			for (int i = 0; i < transKeyViewData.inputCount; i++) {
				Drawable imageKey = null;

				// For types 2 and 3 the condition fails on every pass, because i never reaches
				// inputCount inside the loop, so every entry gets the password image.
				if ((this.transKeyViewData.inputType != 2 && this.transKeyViewData.inputType != 3) || i == transKeyViewData.inputCount) {
					// Type 4 masks all but the last entry; only the newest block is decrypted so
					// its real key image shows.
					if (this.transKeyViewData.inputType == 4 && i != transKeyViewData.inputCount - 1) {
						int resourceId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, RecycleUtils.unscramble(""), this.getContext().getPackageName());

						imageKey = resources.getDrawable(resourceId);
					} else {
						// Copies block i into enc_sel; block 2 starts at byte 32.
						System.arraycopy(transKeyViewData.inputBytes, (i * 16), enc_sel, 0, 16);

						dec = transKeyCipher.decryptData(enc_sel, 16);

						// Undoes the +1 added in handleCharacter. Stored bytes 6 and 4 give
						// keyType 5 and charType 3, which reads STRING_TABLE5[3]. A space block
						// (0x06, 0x25) gives STRING_TABLE5[36].
						keyType = dec[0] - 1;
						charType = dec[1] - 1;
						int codeWord = 0;

						// keyType outside 4 to 9 leaves codeWord 0.
						switch (keyType) {
						case 4:
							codeWord = TransKeyActivity.STRING_TABLE4[charType];
							break;
						case 5:
							codeWord = TransKeyActivity.STRING_TABLE5[charType];
							break;
						case 6:
							codeWord = TransKeyActivity.STRING_TABLE6[charType];
							break;
						case 7:
							codeWord = TransKeyActivity.STRING_TABLE7[charType];
							break;
						case 8:
							codeWord = TransKeyActivity.STRING_TABLE8[charType];
							break;
						case 9:
							codeWord = TransKeyActivity.STRING_TABLE9[charType];
							break;

						default:
							break;
						}

						// The char cast keeps the low 16 bits of DEC_WORD's result, which the
						// character tests below classify.
						int codeValue = (char) TransKeyCipher.DEC_WORD(codeWord);

						// Lowercase letters index from 'a': 'c' (99) gives 2, appended to prefix
						// [0]. Uppercase works the same from 'A'.
						if (Character.isLowerCase((char) codeValue)) {
							codeValue = codeValue - 97;
							strPre = KEY_PRE_STRING_INPUT[0] + codeValue;
						} else if (Character.isUpperCase((char) codeValue)) {
							codeValue = codeValue - 65;
							strPre = KEY_PRE_STRING_INPUT[1] + codeValue;
						} else if (Character.isDigit((char) codeValue)) {
							// Digits use charType, the stored button position, not the digit's
							// value.
							strPre = KEY_PRE_STRING_INPUT[2] + charType;

						} else if (Character.isWhitespace((char) codeValue)) {
							strPre = PopupWindows.unscramble("");
						} else if (charType >= 10 && charType < 21) {
							strPre = KEY_PRE_STRING_INPUT[2] + charType;
						} else {
							if (charType >= 21) {
								charType = charType - 11;
							}
							strPre = KEY_PRE_STRING_INPUT[3] + charType;
						}

						int resourceId = resources.getIdentifier(strPre, RecycleUtils.unscramble(""), context.getPackageName());
						imageKey = resources.getDrawable(resourceId);
					}
				} else {
					int resourceId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PopupWindows.unscramble(""), this.getContext().getPackageName());

					imageKey = resources.getDrawable(resourceId);
				}

				// Password-image entries leave strPre null, so lastImageStr and the preview keep
				// the last decrypted key.
				lastImageStr = strPre;
				imageView = new InputImageView(this, this.getContext());
				if (Build.VERSION.SDK_INT <= 3)
				{
					LinearLayout.LayoutParams linetvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					linetvp.topMargin = 7;
					imageView.setLayoutParams(linetvp);
				}
				// With scalePercent 25, an intrinsic width of 40 and scale rate 1.0, the view is
				// 40 * 75 / 100 = 30 pixels wide.
				if (transKeyViewData.scalePercent > 0) {
					int width = (int) ((imageKey.getIntrinsicWidth() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
					int height = (int) ((imageKey.getIntrinsicHeight() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
					imageView.setLayoutParams(new LayoutParams(width, height));
				}
				imageView.setImageDrawable(imageKey);
				imageKeyContainer.addView(imageView);

				// The preview is updated only for entries with a key name; the identifier is
				// looked up before that null check.
				if (m_lastInputView != null) {

					int lastInputResourceId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + strPre, PopupWindows.unscramble(""), context.getPackageName());
					if (strPre != null)
					{
						Drawable lastInputImage = resources.getDrawable(lastInputResourceId);
						m_lastInputView.setImageDrawable(lastInputImage);
					}
				}

			}

			resumeCursor();
		}
	}

	/**
	 * Shows keypad type 5 to 9, building its view on first use and calling reArrangeKey on reuse.
	 * keyPadType is stored before either step, since both receive transKeyViewData. Any other type
	 * returns after that store without changing curKeyPad. The container always holds only the
	 * chosen view.
	 */
	private void showKeypad(int type) {
		DebugLog.logDebug(TAG, PopupWindows.unscramble("") + type);

		getPopupRes();

		this.transKeyViewData.keyPadType = type;
		// Only the type 5 keypad publishes its popupLayout into popupKeys[0].
		if (type == 5)
		{
			if (normalKeypad[0] == null) {
				normalKeypad[0] = new KeypadView(context, this.transKeyViewData, false, null);
				normalKeypad[0].setKeypadActionListener(this);
				this.transKeyViewData.popupKeys[0] = normalKeypad[0].popupLayout;
			} else {
				normalKeypad[0].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[0]);
		} else if (type == 6)
		{
			if (normalKeypad[1] == null) {
				normalKeypad[1] = new KeypadView(context, this.transKeyViewData, false, null);
				normalKeypad[1].setKeypadActionListener(this);
			} else {
				normalKeypad[1].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[1]);
		}

		else if (type == 7)
		{
			if (normalKeypad[2] == null) {
				normalKeypad[2] = new KeypadView(context, this.transKeyViewData, false, null);
				normalKeypad[2].setKeypadActionListener(this);
			} else {
				normalKeypad[2].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[2]);
		}
		else if (type == 8)
		{
			if (normalKeypad[3] == null) {
				normalKeypad[3] = new KeypadView(context, this.transKeyViewData, false, null);
				normalKeypad[3].setKeypadActionListener(this);
			} else {
				normalKeypad[3].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[3]);
		}

		else if (type == 9) {
			if (normalKeypad[4] == null) {
				normalKeypad[4] = new KeypadView(context, this.transKeyViewData, false, null);
				normalKeypad[4].setKeypadActionListener(this);
			} else {
				normalKeypad[4].reArrangeKey();
			}

			// Key 33 of keypad 9 gets a fixed description on each display.
			normalKeypad[4].keys[33].setContentDescription(RecycleUtils.unscramble(""));

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[4]);

		} else
			return;

		if (this.curKeyPad != null)
			this.curKeyPad.setVisibility(View.INVISIBLE);

		// Valid only because the branches above handled types 5 to 9; type 7 selects index 2.
		this.curKeyPad = normalKeypad[type - 5];
		this.curKeyPad.setVisibility(View.VISIBLE);
		this.transKeyViewData.currentKeyPadType = this.curKeyPad.keyPadType;

		FetchComplete();
	}

	/**
	 * Returns a random printable character from '!' (33) to '}' (125): nextInt(93) gives 0 to 92,
	 * plus 33. The character only fills inputMask; its value is never read as input. If the named
	 * generator is missing it returns char 0.
	 */
	private char createDummy() {
		SecureRandom random;
		int next = 0;
		try {
			random = SecureRandom.getInstance(RecycleUtils.unscramble(""));
			next = random.nextInt(93);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logDebug(PopupWindows.unscramble(""), e.getStackTrace().toString());
			return 0;
		}
		int value = next + 33;
		return (char) value;
	}

	/**
	 * Rebuilds a view from serialized options; the Serializable must be a KeypadOptions or the
	 * cast throws ClassCastException.
	 */
	public static TransKeyView copyFromData(Context context, TransKeyCipher transkey, Serializable serial) throws Exception {

		return new TransKeyView(context, transkey, (KeypadOptions) serial);
	}

	/**
	 * Keeps the newest entry visible by scrolling the input row to its right end.
	 */
	final void setScroll() {
		keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Same as setCustomNaviImagePrefix under a second name.
	 */
	public void setCustumNaviImagePrefix(String strPrefix) {
		setCustomNaviImagePrefix(strPrefix);
	}

	public void setTransKeyListener(ITransKeyActionListener transKeyListener) {
		listener = transKeyListener;
	}

	/**
	 * Handles the clear, done and cancel buttons, and does nothing until setTransKeyListener has
	 * been called. Clear resets state like the clearOnDone branch of onKey. Done enforces
	 * minLength first, and done and cancel both hand the listener an Intent built by
	 * setIntentData.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (m_btnClearAll != null && v.getId() == m_btnClearAll.getId())
			{
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				imageKeyContainer.removeAllViews();
				transKeyViewData.inputBytes = null;
				transKeyViewData.inputCount = 0;
				transKeyViewData.inputMask = "";
				if (m_toast != null) {
					m_toast.cancel();
				}
				handler.removeCallbacks(threadTask);
				resumeCursor();
				FetchComplete();
				return;
			} else if (v.getId() == m_buttonDone.getId())
			{
				// The minLength check returns before the preview is cleared, so input stays
				// editable.
				if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
					showMinMessageDialog();
					return;
				}
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				Intent intent = new Intent();
				setIntentData(intent);

				listener.done(intent);
			} else if (v.getId() == m_buttonCancel.getId())
			{
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				Intent intent = new Intent();
				setIntentData(intent);
				listener.cancel(intent);
			}
		}
	}

	/**
	 * Fills the Intent for done or cancel. With input, it adds: hex ciphertext, HMAC hex plus
	 * ciphertext, the optional public-key envelope, a padded ciphertext with its own HMAC, a mask,
	 * the session key, the count, and a combined hex string. Without input it adds empty values, a
	 * count of 0 and the session key. With uniqueIdMode 1, both paths add the device id and its
	 * HMAC.
	 */
	public void setIntentData(Intent intent) {
		if (m_toast != null) {
			m_toast.cancel();
		}
		// inputMask length is the test for entered data, since it grows and shrinks with
		// inputCount.
		if (transKeyViewData.inputMask.length() > 0) {
			String sCipherText = TransKeyCipher.asHexString(transKeyViewData.inputBytes);
			intent.putExtra("", sCipherText);
			byte[] secureKey = transKeyCipher.getSecureKey();

			// The HMAC covers the lowercase hex text, not the raw bytes, and uses the cipher's
			// session key.
			String sCipherTextHmac = TransKeyCipher.asHexString(Hmac.compute(sCipherText.toLowerCase(), secureKey, 16));

			// The HMAC hex comes first, followed by the ciphertext hex.
			String sCipherTextWithHmac = sCipherTextHmac + sCipherText;
			intent.putExtra("", sCipherTextWithHmac);
			// The envelope holds the session key encrypted with the public key and the
			// HMAC-prefixed text; a null result from a failure is still put.
			if (pubKey != null && !pubKey.equals(""))
				intent.putExtra("", encryptSecureKey(sCipherTextWithHmac, secureKey));

			// Pad the encrypted input with dummy blocks up to the maximum length
			if (this.transKeyViewData.inputCount > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.maxLength) {
				// With maxLength 8 and three entries, five dummy blocks are appended, so the
				// padded text covers eight blocks and does not reveal the real count.
				int padCount = this.transKeyViewData.maxLength - this.transKeyViewData.inputCount;

				for (int i = 0; i < padCount; i++) {

					byte[] encAppendArr = new byte[16];
					encAppendArr[0] = (byte) 0;
					encAppendArr[1] = (byte) 0;
					// A dummy block has header bytes 0 and 0, which handleCharacter never writes,
					// since it stores type + 1 and code + 1 values.
					if (m_SameKeyEncryptEnable) {
						SecureRandom random;
						try {
							random = SecureRandom.getInstance(RecycleUtils.unscramble(""));

							byte[] randomChoice = new byte[14];
							random.nextBytes(randomChoice);

							System.arraycopy(randomChoice, 0, encAppendArr, 2, randomChoice.length);
						} catch (NoSuchAlgorithmException e) {
							Random rdm = new Random();
							byte[] randomChoice = new byte[14];
							rdm.nextBytes(randomChoice);
							System.arraycopy(randomChoice, 0, encAppendArr, 2, randomChoice.length);
							e.printStackTrace();
						}
					} else {
						// Copying an empty array leaves bytes 2 to 15 zero, the same filler as an
						// unsalted real entry.
						byte[] randomChoice = new byte[0];
						System.arraycopy(randomChoice, 0, encAppendArr, 2, randomChoice.length);
					}
					String sEncTmpDummy = Utils.byteArrayToHex(transKeyCipher.encryptData(encAppendArr, 16));
					sCipherText += sEncTmpDummy;
				}
			}
			// A fresh HMAC is computed over the padded text and prefixed to it. The unpadded text
			// keeps its own HMAC in the earlier extra.
			String sPaddedCipherTextHmac = TransKeyCipher.asHexString(Hmac.compute(sCipherText.toLowerCase(), secureKey, 16));

			sCipherText = sPaddedCipherTextHmac + sCipherText;
			intent.putExtra("", sCipherText);

			// One masking character per entry; it is built from inputMask's length, not its random
			// content.
			StringBuffer mask = new StringBuffer();

			for (int i = 0; i < this.transKeyViewData.inputMask.length(); i++) {
				mask.append(PopupWindows.unscramble(""));
			}
			intent.putExtra("", mask.length() != 0 ? mask.toString() : "");
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", transKeyViewData.inputCount);

			// Combines a fixed prefix, the session key hex and the unpadded ciphertext hex.
			String tmpVal = RecycleUtils.unscramble("") + TransKeyCipher.asHexString(transKeyCipher.getSecureKey())
					+ TransKeyCipher.asHexString(transKeyViewData.inputBytes);
			intent.putExtra("", tmpVal);

			// The device id is HMAC'd with the same session key and lowercasing as the ciphertext.
			if (this.transKeyViewData.uniqueIdMode == 1) {
				String sUniqID = getUniqueID();
				String sUniqIDHmac = TransKeyCipher.asHexString(Hmac.compute(sUniqID.toLowerCase(), secureKey, 16));
				String sUniqIDBytesWithHmac = sUniqIDHmac + sUniqID;
				intent.putExtra("", sUniqID);
				intent.putExtra("", sUniqIDBytesWithHmac);
			}
		} else {
			intent.putExtra("", "");
			intent.putExtra("", transKeyCipher.getSecureKey());

			intent.putExtra("", "");
			intent.putExtra("", 0);
			intent.putExtra("", "");

			intent.putExtra("", "");
			if (this.transKeyViewData.uniqueIdMode == 1) {

				byte[] randomKey = transKeyCipher.getSecureKey();
				String sUniqID = getUniqueID();
				String sUniqIDHmac = TransKeyCipher.asHexString(Hmac.compute(sUniqID.toLowerCase(), randomKey, 16));
				String sUniqIDBytesWithHmac = sUniqIDHmac + sUniqID;
				intent.putExtra("", sUniqID);
				intent.putExtra("", sUniqIDBytesWithHmac);
			}
		}
	}

	/**
	 * Restores text-mode input as one blank text view per mask character, since no plaintext
	 * exists to show. It sets the preview to the same fixed image for every entry.
	 */
	private void displayText() {
		TextView tv = null;
		if (transKeyViewData.inputMask.length() > 0) {

			for (int i = 0; i < this.transKeyViewData.inputMask.length(); i++) {
				tv = new InputTextView(this, this.getContext());
				tv.setText("");
				tv.setTextColor(Color.BLACK);

				// scalePercent 20, a saved size of 40 and scale rate 1 give 40 * 80 / 100 = 32;
				// the 0.75 factor then sets 24.
				float mInputFontSize = this.inputTextSize;
				if (transKeyViewData.scalePercent > 0) {
					mInputFontSize = mInputFontSize * (100 - transKeyViewData.scalePercent) / 100F * curKeyPad.getScaleRate();

					tv.setTextSize((float) (0.75 * mInputFontSize));
				} else {
					tv.setTextSize(mInputFontSize);

				}
				LinearLayout.LayoutParams linetvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linetvp.rightMargin = (int) (2 * m_iScale);
				linetvp.leftMargin = (int) (2 * m_iScale);
				tv.setLayoutParams(linetvp);

				imageKeyContainer.addView(tv);
				// The preview image is looked up by an empty name here.
				int resourceId = context.getResources().getIdentifier("", RecycleUtils.unscramble(""), context.getPackageName());
				Drawable lastInputImage = context.getResources().getDrawable(resourceId);
				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(lastInputImage);
				}
			}
			resumeCursor();
		}
	}

	/**
	 * Shows one image entry for an encrypted key. It masks the previous entry first, adds the
	 * key's image, or the password image for type 3, updates the preview, and then masks the new
	 * entry at once when asteriskEnabled is set. Otherwise it schedules threadTask, except for
	 * type 4.
	 */
	private void addImage(KeypadButton keypadButton) {

		String strPre = null;
		// Masking the previous entry first leaves at most one entry unmasked.
		ReplaceLastCharToAsterisk();

		int keyCode = keypadButton.code;
		// The image name comes from the current keypad type and key code, so this must run before
		// any keypad switch in handleCharacter.
		strPre = ITranskeyCommon.getLabel(this.curKeyPad.keyPadType, keyCode);

		int resourceId = resources.getIdentifier(strPre, PopupWindows.unscramble(""), this.getContext().getPackageName());

		Drawable imageKey = resources.getDrawable(resourceId);

		if (this.transKeyViewData.inputType == 3) {
			resourceId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, RecycleUtils.unscramble(""), this.getContext().getPackageName());

			imageKey = resources.getDrawable(resourceId);
		}

		// The cursor is removed so the new image lands at the end; resumeCursor re-adds it at the
		// end.
		if (this.transKeyViewData.cursorEnabled) {
			removeCursorView(imageKeyContainer);
		}
		ImageView imageView = new KeyImageView(this, this.getContext());
		if (Build.VERSION.SDK_INT <= 3)
		{
			LinearLayout.LayoutParams linetvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linetvp.topMargin = 7;
			imageView.setLayoutParams(linetvp);
		}
		if (transKeyViewData.scalePercent > 0) {
			int width = (int) ((imageKey.getIntrinsicWidth() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
			int height = (int) ((imageKey.getIntrinsicHeight() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
			imageView.setLayoutParams(new LayoutParams(width, height));
		}
		imageView.setImageDrawable(imageKey);

		imageKeyContainer.addView(imageView);

		// Remembered so reloadLastInput can restore the preview later.
		lastImageStr = strPre;

		Drawable lastInputImage = null;
		if (m_lastInputView != null) {
			int lastImgResourceID = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + strPre, PopupWindows.unscramble(""), this.getContext().getPackageName());
			if (lastImgResourceID != 0) {
				lastInputImage = resources.getDrawable(lastImgResourceID);
			}
			if (lastInputImage != null) {
				m_lastInputView.setImageDrawable(lastInputImage);
			}
		}
		// asteriskEnabled masks the new entry at once; otherwise it stays visible until threadTask
		// runs.
		if (this.transKeyViewData.asteriskEnabled) {
			ReplaceLastCharToAsterisk();

		} else {
			// Mask the last character after a delay
			handler.removeCallbacks(threadTask);
			// Type 4 is never scheduled; the next keystroke's masking covers it.
			if (this.transKeyViewData.inputType != 4) {

				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
			}
		}
		resumeCursor();

	}

	/**
	 * Appends a cursor to the row. A custom cursor uses COMMON_INPUT_CURSOR as its background. A
	 * plain cursor is 2 px wide and is followed by an invisible password-image view, which gives
	 * the row its height. removeCursorView depends on this layout to remove both views.
	 */
	private void addCursorView(LinearLayout mLine1Container) {
		CursorView cursor = new CursorView(context);
		ImageView imageView = new ImageView(context);

		// Only the first custom cursor gets WRAP_CONTENT width; later ones keep default params
		// unless scalePercent sets a size.
		if (bFirstCursor && m_useCustomCursor)
			cursor.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		else if (!m_useCustomCursor)
			cursor.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));

		if (m_useCustomCursor)
		{
			cursor.customCursor = true;
			int cursorInput = context.getResources().getIdentifier(COMMON_INPUT_CURSOR, RecycleUtils.unscramble(""), context.getPackageName());
			Drawable imageKey = context.getResources().getDrawable(cursorInput);
			cursor.setBackgroundDrawable(imageKey);

			// An intrinsic size that scales to 80 px high in a 60 px field gives a rate of 0.75 *
			// 60 / 80 = 0.5625, so the cursor becomes 45 px high and its width shrinks by the same
			// rate. An unmeasured field (height 0) skips this.
			if (transKeyViewData.scalePercent > 0) {
				int tmp = (int) ((imageKey.getIntrinsicWidth() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
				int h = (int) ((imageKey.getIntrinsicHeight() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
				float edttextheight = this.editText.getHeight();
				// Shrink the cursor so it fits inside the input field
				if (h > edttextheight && edttextheight != 0) {
					float rate = (float) (0.75 * edttextheight / (float) (h));
					tmp = (int) (tmp * rate);
					h = (int) (h * rate);
				}
				cursor.setLayoutParams(new LinearLayout.LayoutParams(tmp, h));
			}
		} else {
			cursor.customCursor = false;
			int cursorInput = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PopupWindows.unscramble(""), context.getPackageName());
			Drawable imageKey = context.getResources().getDrawable(cursorInput);
			imageView.setImageDrawable(imageKey);

			if (transKeyViewData.scalePercent > 0) {
				int tmp = (int) ((imageKey.getIntrinsicWidth() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
				int h = (int) ((imageKey.getIntrinsicHeight() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
				float edttextheight = this.editText.getHeight();
				if (h > edttextheight && edttextheight != 0) {
					float rate = (float) (0.75 * edttextheight / (float) (h));
					h = (int) (h * rate);
				}
				// The plain cursor keeps a 2 px width; only its height is scaled, and the
				// companion view shares the same params.
				LinearLayout.LayoutParams cursormargin = new LinearLayout.LayoutParams(2, h);
				cursor.setLayoutParams(cursormargin);
				imageView.setLayoutParams(cursormargin);

			}
			// Invisible, not gone, so the companion still takes space in the layout.
			imageView.setVisibility(View.INVISIBLE);

		}

		mLine1Container.addView(cursor);
		if (!m_useCustomCursor)
			mLine1Container.addView(imageView);

		// Cleared on every call, so the WRAP_CONTENT case applies once per view.
		bFirstCursor = false;
	}

	/**
	 * For types 2, 3 and 4, replaces the last entry view with the password image. For type 4 it
	 * inserts at the old index, otherwise it appends, which gives the same position because the
	 * cursor was removed first. Other types are left as they are. The zoom popup is hidden in
	 * every case.
	 */
	final void ReplaceLastCharToAsterisk() {
		if (this.transKeyViewData.inputType == 2 || this.transKeyViewData.inputType == 3 || this.transKeyViewData.inputType == 4) {

			if (this.transKeyViewData.cursorEnabled) {
				removeCursorView(imageKeyContainer);
			}
			int lastIdx = imageKeyContainer.getChildCount();

			if (lastIdx > 0) {
				if (this.transKeyViewData.inputType == 4) {
					if (lastIdx >= 1)
						imageKeyContainer.removeViewAt(lastIdx - 1);
				} else {
					imageKeyContainer.removeViewAt(lastIdx - 1);
				}
				int resourceId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, RecycleUtils.unscramble(""), this.getContext().getPackageName());
				Drawable imageKey = resources.getDrawable(resourceId);

				ImageView imageView = new AsteriskImageView(this, this.getContext());
				if (Build.VERSION.SDK_INT <= 3)
				{
					LinearLayout.LayoutParams linetvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					linetvp.topMargin = 7;
					imageView.setLayoutParams(linetvp);
				}
				if (transKeyViewData.scalePercent > 0) {
					int width = (int) ((imageKey.getIntrinsicWidth() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
					int height = (int) ((imageKey.getIntrinsicHeight() * (100 - transKeyViewData.scalePercent) / 100F) * curKeyPad.getScaleRate());
					imageView.setLayoutParams(new LayoutParams(width, height));
				}
				imageView.setImageDrawable(imageKey);
				if (this.transKeyViewData.inputType == 4) {
					if (lastIdx >= 1)
						imageKeyContainer.addView(imageView, lastIdx - 1);
				} else {
					imageKeyContainer.addView(imageView);
				}

				resumeCursor();
			}
		}
		// Runs for every input type, so the zoom popup closes even when nothing is masked.
		TouchZoomUp();
		DebugLog.logDebug(TAG, PopupWindows.unscramble(""));
	}

	/**
	 * Builds a text record: a 4-character key length, the public-key-encrypted session key, random
	 * filler to 256 characters, a 4-character data length, then the data. Only the session key is
	 * encrypted here; the data text is appended as given. Any exception returns null.
	 */
	private String encryptSecureKey(String sTextWithSecKey, byte[] seckey) {
		String retVal = null;
		int iLen = 0;
		try {
			// The public key is Base64 X.509 bytes; a malformed value ends in the catch.
			byte[] publicByteArray = Base64.decode(pubKey, Base64.DEFAULT);

			PublicKey key = KeyFactory.getInstance(RecycleUtils.unscramble("")).generatePublic(new X509EncodedKeySpec(publicByteArray));
			Cipher cipher = Cipher.getInstance(PopupWindows.unscramble(""));
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cipherbytes = cipher.doFinal(seckey);
			retVal = String.format(RecycleUtils.unscramble(""), Base64.encodeToString(cipherbytes, Base64.DEFAULT)).replace(PopupWindows.unscramble(""), "");
			iLen = retVal.length();

			// A 172-character encrypted key gets 84 filler characters, so the key and filler take
			// 256. Above 256 the length is negative and the filler is empty.
			String sRetTmp = getRandomString((256 - iLen));

			String strKeyLength = String.valueOf(iLen);
			String strDataLength = String.valueOf(sTextWithSecKey.length());
			// Each length is left-padded with a fixed string to four characters; "172" gets one
			// prefix.
			for (int i = 0, nlen = 4 - strKeyLength.length(); i < nlen; i++) {
				strKeyLength = RecycleUtils.unscramble("") + strKeyLength;
			}

			for (int i = 0, nlen = 4 - strDataLength.length(); i < nlen; i++) {
				strDataLength = PopupWindows.unscramble("") + strDataLength;
			}

			retVal = strKeyLength + retVal + sRetTmp + strDataLength + sTextWithSecKey;

		} catch (Exception e) {
			return null;
		}

		return retVal;
	}

	/**
	 * Text-mode version of addImage: adds a blank text view sized like displayText's. It sets the
	 * fixed preview image, puts the cursor back at the end, closes the popup, and schedules
	 * masking unless asteriskEnabled is set or the type is 4.
	 */
	private void addText() {
		DebugLog.logDebug(TAG, RecycleUtils.unscramble(""));

		if (this.transKeyViewData.cursorEnabled) {
			removeCursorView(imageKeyContainer);
		}

		TextView tv = new KeyTextView(this, this.getContext());
		tv.setText("");

		tv.setTextColor(Color.BLACK);
		float mInputFontSize = this.inputTextSize;
		if (transKeyViewData.scalePercent > 0) {
			mInputFontSize = mInputFontSize * (100 - transKeyViewData.scalePercent) / 100F * curKeyPad.getScaleRate();

			tv.setTextSize((float) (0.75 * mInputFontSize));
		} else {
			tv.setTextSize(mInputFontSize);
		}

		LinearLayout.LayoutParams linetvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linetvp.rightMargin = (int) (2 * m_iScale);
		linetvp.leftMargin = (int) (2 * m_iScale);
		tv.setLayoutParams(linetvp);
		imageKeyContainer.addView(tv);

		int resourceId = context.getResources().getIdentifier("", PopupWindows.unscramble(""), context.getPackageName());
		Drawable lastInputImage = context.getResources().getDrawable(resourceId);
		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(lastInputImage);
		}
		resumeCursor();

		TouchZoomUp();
		// Unlike addImage, no immediate masking runs when asteriskEnabled is set; the entry is
		// already blank.
		if (!this.transKeyViewData.asteriskEnabled) {

			handler.removeCallbacks(threadTask);
			if (this.transKeyViewData.inputType != 4) {
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
			}
		}

	}

	/**
	 * Encrypts and records one character key. It refuses at maxLength and builds the 16-byte
	 * block. The block is encrypted and appended to inputBytes; the mask and display then grow by
	 * one. After any key, an unlatched shift drops back to the base keypad.
	 */
	private void handleCharacter(KeypadButton keypadButton) {

		DebugLog.logDebug(TAG, RecycleUtils.unscramble(""));

		// Only code 0 and up, and -4, produce input; other codes go straight to the shift reset
		// below.
		if (keypadButton.code >= 0 || keypadButton.code == -4) {
			// At the limit an empty maxMessage makes the key do nothing; otherwise the message
			// shows and the popup closes.
			if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputCount) {
				if ((this.transKeyViewData.maxMessage) == null || this.transKeyViewData.maxMessage.length() == 0) {
					return;
				}

				showMaxMessage();
				TouchZoomUp();
				return;
			}

			// Both bytes are stored plus one. Keypad 5 and code 3 store 6 and 4, and DisplayImage
			// subtracts one again.
			byte keyPad = (byte) (this.curKeyPad.keyPadType + 1);
			byte btnID = (byte) (keypadButton.code + 1);

			byte[] encAppendArr = new byte[16];
			encAppendArr[0] = keyPad;
			encAppendArr[1] = btnID;

			// With random filler, pressing the same key twice yields different ciphertext. On a
			// missing algorithm, java.util.Random fills the bytes instead.
			if (m_SameKeyEncryptEnable) {
				SecureRandom random;
				try {
					random = SecureRandom.getInstance(PopupWindows.unscramble(""));
					byte[] randomChoice = new byte[14];
					random.nextBytes(randomChoice);
					System.arraycopy(randomChoice, 0, encAppendArr, 2, randomChoice.length);
				} catch (NoSuchAlgorithmException e) {
					Random rdm = new Random();
					byte[] randomChoice = new byte[14];
					rdm.nextBytes(randomChoice);
					System.arraycopy(randomChoice, 0, encAppendArr, 2, randomChoice.length);
					e.printStackTrace();
				}
			}

			// Code -4 overwrites the header with fixed bytes 0x06 and 0x25 whatever keypad is
			// showing. The random filler stays.
			if (keypadButton.code == -4) {
				encAppendArr[0] = (byte) 0x06;
				encAppendArr[1] = (byte) 0x25;
			}

			try {
				byte[] afterCBEnc = transKeyCipher.encryptData(encAppendArr, 16);

				// The buffer grows by a copy: with two blocks, a new 48-byte array holds the old
				// 32 bytes and then the new block. An encryption failure finishes input through
				// handleClose with the exception message.
				if (this.transKeyViewData.inputCount > 0) {
					byte[] tmp = new byte[(this.transKeyViewData.inputCount + 1) * 16];
					System.arraycopy(this.transKeyViewData.inputBytes, 0, tmp, 0, this.transKeyViewData.inputBytes.length);
					System.arraycopy(afterCBEnc, 0, tmp, this.transKeyViewData.inputBytes.length, afterCBEnc.length);
					this.transKeyViewData.inputBytes = tmp;
					this.transKeyViewData.inputCount++;
				} else {
					this.transKeyViewData.inputBytes = afterCBEnc;
					this.transKeyViewData.inputCount++;
				}
			} catch (Exception ex) {
				handleClose(ex.getMessage());
				DebugLog.logDebug(RecycleUtils.unscramble(""), ex.getStackTrace().toString());
				return;
			}

			DebugLog.logDebug(TAG, PopupWindows.unscramble(""));

			if (keypadButton.code != -4)
				playBtnEffectOnlyInternalSound(keypadButton);
			// The mask character is random, so inputMask shows only the count, which DisplayImage
			// and setIntentData rely on.
			char dummy = createDummy();

			transKeyViewData.inputMask = transKeyViewData.inputMask + dummy;
			// Types 0, 2, 3 and 4 show images; other types show blank text.
			if (this.transKeyViewData.inputType == 0 || this.transKeyViewData.inputType == 2 || this.transKeyViewData.inputType == 3 || this.transKeyViewData.inputType == 4) {
				addImage(keypadButton);
			} else {
				addText();
			}
		}
		// Without a latched shift, one keystroke on keypad 6 or 8 returns to 5 or 7.
		if (this.transKeyViewData.upperFixEnabled) {
			if (!m_isUpperFixMode) {
				if (this.curKeyPad.keyPadType == 6) {
					showKeypad(5);
				} else if (this.curKeyPad.keyPadType == 8) {
					showKeypad(7);
				}
			}
		}
	}

	/**
	 * Reports completion only when a listener is set. A non-empty message adds the error extras
	 * before the normal data.
	 */
	private void handleClose(String strMessage) {


		if (listener != null) {
			Intent intent = new Intent();
			if (strMessage != null && strMessage.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", strMessage);
			}
			setIntentData(intent);
			listener.done(intent);
		}
	}


	/**
	 * Returns whether any CursorView child exists; a null container counts as none.
	 */
	private boolean existCursorView(LinearLayout container) {
		if (container == null)
			return false;
		int childCnt = container.getChildCount();
		for (int i = 0; i < childCnt; i++) {
			View vCursor = container.getChildAt(i);
			if (vCursor instanceof CursorView)
				return true;
		}
		return false;
	}

	/**
	 * Removes the first CursorView and the view right after it, which is the companion from
	 * addCursorView or nothing when the cursor is last. It returns false when no cursor exists.
	 */
	private boolean removeCursorView(LinearLayout container) {
		int cnt = container.getChildCount();
		int i = 0;
		while (i < cnt) {
			View curView = container.getChildAt(i);

			// i is advanced before the next view is fetched, so getChildAt past the end returns
			// null for the last child.
			i++;
			View curView2 = container.getChildAt(i);

			// The cursor is followed by its companion view
			if (curView instanceof CursorView) {
				container.removeView(curView);
				if (curView2 != null)
					container.removeView(curView2);
				return true;
			}
		}
		return false;
	}

	/**
	 * Each character is a lowercase letter or a single digit with even odds. A length of zero or
	 * less gives an empty string.
	 */
	private String getRandomString(int length) {
		Random rdm = new Random();

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < length; i++) {
			if (rdm.nextBoolean()) {
				buffer.append((char) (rdm.nextInt(26) + 97));
			} else {
				buffer.append(rdm.nextInt(10));
			}
		}
		return buffer.toString();

	}

	/**
	 * Mirror of handleClose that calls listener.cancel instead of done.
	 */
	private void handleCancel(String strMessage) {

		if (listener != null) {
			Intent intent = new Intent();
			if (strMessage != null && strMessage.length() > 0) {
				intent.putExtra("", 0);
				intent.putExtra("", strMessage);
			}
			setIntentData(intent);
			listener.cancel(intent);
		}
	}

	/**
	 * Adds a cursor only when cursorEnabled is set. Callers remove any existing cursor first,
	 * since this does not check for one.
	 */
	public void resumeCursor() {
		if (!transKeyViewData.cursorEnabled) {
			return;
		}
		addCursorView(imageKeyContainer);
	}

	/**
	 * Public done or cancel entry: done enforces minLength like the done button, and FetchComplete
	 * runs either way.
	 */
	public void finishTransKey(boolean bDone) {

		if (bDone == true) {
			if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				this.handleClose(null);
			}
		} else {
			this.handleCancel(null);
		}
		FetchComplete();
	}

	/**
	 * Screen scaledDensity, set in init; paddings and text-view margins (2 * m_iScale) are
	 * multiplied by it.
	 */
	private float m_iScale;

	/**
	 * Container for the two zoom buttons, the popup background tagged 0 and the enlarged label
	 * tagged 1, plus the drawables chosen by key position.
	 */
	private RelativeLayout m_containerZoom;
	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;

	/**
	 * Reloads the zoom container and popup drawables. showKeypad and the type 4 path in init call
	 * it before showing a keypad, so orientation and resizeRate apply each time.
	 */
	private void getPopupRes() {

		String pkgStr = context.getPackageName();

		m_containerZoom = (RelativeLayout) this.findViewById(resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr));

		int popupNumRes = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		m_dNumberPopup = resources.getDrawable(popupNumRes);

		// The number popup is resized only outside landscape and only with a nonzero resizeRate.
		Configuration configuration = resources.getConfiguration();
		if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (transKeyViewData.resizeRate != 0)
				m_dNumberPopup = resize(m_dNumberPopup);
		}
		int popupleftid = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		m_dLeftQuertyPopup = resources.getDrawable(popupleftid);

		// The middle popup image falls back to a second name when the first lookup returns 0.
		int tmp = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		if (tmp != 0)
			popupleftid = tmp;
		else
			popupleftid = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);

		m_dMidQuertyPopup = resources.getDrawable(popupleftid);

		int popUpRightId = resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr);
		m_dRightQuertyPopup = resources.getDrawable(popUpRightId);

	}

	/**
	 * Syncs the hint and the clear button with inputCount. With no input, the hint text and size
	 * are restored and the clear button is hidden; with input, the hint is cleared and the button
	 * shown. Space-key clickability is updated only below maxLength.
	 */
	public void FetchComplete() {
		if (transKeyViewData.inputCount == 0)
		{
			if (this.editText != null)
			{
				if (this.transKeyViewData.inputTextSize > 0)
					editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.transKeyViewData.inputTextSize);
				editText.setHintTextColor(Color.GRAY);
				editText.setHint(this.transKeyViewData.hintText);
			}

			if (m_btnClearAll != null && m_useClearButton)
				this.m_btnClearAll.setVisibility(View.INVISIBLE);

		} else
		{
			if (this.editText != null)
				editText.setHint("");

			if (m_btnClearAll != null && m_useClearButton)
				this.m_btnClearAll.setVisibility(View.VISIBLE);
		}
		// Returns before setSpaceKeyClickable at or above maxLength, so that method runs only
		// while inputCount is below maxLength.
		if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputCount) {
			return;
		}
		setSpaceKeyClickable();

	}

	/**
	 * Restores the preview from a saved key-image name by adding the custom prefix. A null name
	 * returns first, and m_lastInputView is used without a null check.
	 */
	public void reloadLastInput(String strLastKeyImage) {

		if (strLastKeyImage == null)
			return;
		lastImageStr = strLastKeyImage;
		int lastInputResourceId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + lastImageStr, RecycleUtils.unscramble(""), context.getPackageName());

		if (lastImageStr != null) {
			Drawable lastInputImage = resources.getDrawable(lastInputResourceId);
			m_lastInputView.setImageDrawable(lastInputImage);
		}
	}


	/**
	 * Places the key-press zoom: a background button tagged 0 sized from a popup image, then,
	 * except on keypad 4, a label button tagged 1 above it. Button side 0 aligns left, side 10
	 * aligns right, and other values center on the key. The status bar height and left window
	 * inset are subtracted because the popup is placed in window coordinates.
	 */
	public void TouchZoomDown(int nResourceID, KeypadButton keypadButton) {
		int nXorigin = keypadButton.centerX;
		int nYorigin = keypadButton.top;
		int nXoffset = keypadButton.side;

		int nGap = 0;

		Drawable dZoomBackground = null;

		// Keypad 4 always uses the number popup; other keypads pick the image by key side.
		if (curKeyPad.keyPadType == 4)
			dZoomBackground = m_dNumberPopup;
		else if (nXoffset == 0)
			dZoomBackground = m_dLeftQuertyPopup;
		else if (nXoffset == 10)
			dZoomBackground = m_dRightQuertyPopup;
		else
			dZoomBackground = m_dMidQuertyPopup;

		// Without the container (no layout view found) the popup is skipped.
		if (m_containerZoom == null)
			return;

		int childCnt = m_containerZoom.getChildCount();
		Button btn1 = null;

		// Existing buttons are reused by tag and made visible again after TouchZoomUp hid them.
		if (childCnt > 0) {
			for (int i = 0; i < childCnt; i++) {
				View v = m_containerZoom.getChildAt(i);
				Object tag = v.getTag();

				if (tag != null && (Integer) tag == 0) {
					btn1 = (Button) v;
					btn1.setVisibility(View.VISIBLE);
				}
			}
		}

		if (btn1 == null) {
			btn1 = new Button(context);
			btn1.setTag(0);
		}

		// A missing popup image returns before btn1 is attached.
		if (dZoomBackground == null)
			return;
		btn1.setBackgroundDrawable(dZoomBackground);
		RelativeLayout.LayoutParams lpBtn1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int nImageWidth = dZoomBackground.getIntrinsicWidth();
		int nImageHeight = dZoomBackground.getIntrinsicHeight();
		nImageWidth = (int) (nImageWidth * curKeyPad.getScaleRate());
		nImageHeight = (int) (nImageHeight * curKeyPad.getScaleRate());

		int nLeft = nXorigin - nImageWidth / 2;
		// The popup rises by 80% of its scaled height above the key's top; a 100 px image on a key
		// at top 500 with a 50 px bar gives 500 - 80 - 50 = 370.
		int nTop = nYorigin - (int) (nImageHeight * 0.8) - m_iStatusBarHeight;

		if (nXoffset == 0)
			nLeft = keypadButton.left;
		else if (nXoffset == 10)
			nLeft = keypadButton.right - nImageWidth;
		else
			nLeft = nXorigin - nImageWidth / 2;

		// Number keypad: the background sits on the key's own top-left corner, with no label
		// button.
		if (curKeyPad.keyPadType == 4) {
			nLeft = keypadButton.left;
			nTop = nYorigin - m_iStatusBarHeight;

			lpBtn1.width = nImageWidth;
			lpBtn1.height = nImageHeight;

			lpBtn1.setMargins(nLeft, nTop, 0, 0);

			if (childCnt == 0)
				m_containerZoom.addView(btn1, lpBtn1);
			else
				btn1.setLayoutParams(lpBtn1);
			return;
		}

		lpBtn1.width = nImageWidth;
		lpBtn1.height = nImageHeight;
		// The left window inset needs kWindow, so setWindow must be called before popups show on
		// these keypads.
		nLeft = nLeft - getLeftSoftBarSize();
		lpBtn1.setMargins(nLeft, nTop, 0, 0);
		if (childCnt == 0)
			m_containerZoom.addView(btn1, lpBtn1);
		else
			btn1.setLayoutParams(lpBtn1);


		// The child count is read after btn1 may have been added; a count of 1 means only btn1
		// exists and btn2 must be added.
		int childCnt2 = m_containerZoom.getChildCount();
		Button btn2 = null;
		if (childCnt2 > 0) {
			for (int i = 0; i < childCnt2; i++) {
				View v = m_containerZoom.getChildAt(i);
				Object tag = v.getTag();

				if (tag != null && (Integer) tag == 1) {
					btn2 = (Button) v;
					btn2.setVisibility(View.VISIBLE);
				}
			}
		}

		if (btn2 == null) {
			btn2 = new Button(context);
			btn2.setTag(1);
		}

		RelativeLayout.LayoutParams lpBtn2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Drawable dText = resources.getDrawable(nResourceID);
		btn2.setBackgroundDrawable(dText);

		int nTextWidth = dText.getIntrinsicWidth();
		int nTextHeight = dText.getIntrinsicHeight();

		// The label is enlarged 1.5 times, then scaled by the keypad rate.
		nTextWidth = (int) (nTextWidth * 1.5);
		nTextHeight = (int) (nTextHeight * 1.5);
		nTextWidth = (int) (nTextWidth * curKeyPad.getScaleRate());
		nTextHeight = (int) (nTextHeight * curKeyPad.getScaleRate());

		lpBtn2.width = nTextWidth;
		lpBtn2.height = nTextHeight;

		// Fractions of the popup width used to center the label in the off-center left and right
		// images; landscape uses other values.
		double offset_x = 0.65;
		double offset_pos = 0.38;

		double default_shift = 1.5;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			offset_x = 0.70;
			offset_pos = 0.30;
			default_shift = 1.1;
		}

		// Center the enlarged key label inside the popup background
		if (dZoomBackground == m_dLeftQuertyPopup || dZoomBackground == m_dRightQuertyPopup) {

			nGap = (int) ((nImageWidth * offset_x) - nTextWidth) / 2;

			if (dZoomBackground == m_dRightQuertyPopup)
				nGap = nGap + (int) (nImageWidth * offset_pos);
		} else
			nGap = (nImageWidth - nTextWidth) / 2;

		lpBtn2.setMargins(nLeft + nGap, nTop + (int) ((nImageWidth - nTextWidth) / 2 * default_shift), 0, 0);

		// Portrait with a 100 px popup and a 40 px label: a center key gets gap (100 - 40) / 2 =
		// 30; a left key gets (65 - 40) / 2 = 12; a right key gets 12 + 38 = 50. The top moves
		// down by 30 * 1.5 = 45.
		if (childCnt2 == 1)
			m_containerZoom.addView(btn2, lpBtn2);
		else
			btn2.setLayoutParams(lpBtn2);
	}

	/**
	 * Scales only the height by resizeRate and keeps the width: 200 px at 0.8 becomes 160 px. The
	 * drawable must be a BitmapDrawable or the cast throws.
	 */
	private Drawable resize(Drawable image) {
		Bitmap b = ((BitmapDrawable) image).getBitmap();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round(b.getHeight() * transKeyViewData.resizeRate), false);
		return new BitmapDrawable(getResources(), bitmapResized);
	}

	/**
	 * Left edge of the visible window frame, used to shift popups when something occupies the left
	 * of the screen.
	 */
	private int getLeftSoftBarSize() {
		Rect rectOfVirtualWindow = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rectOfVirtualWindow);
		return rectOfVirtualWindow.left;
	}

	/**
	 * Reads the frame's top once; later calls return at once, so the value stays as first
	 * measured.
	 */
	public void getStatusBarHeight() {
		if (m_isGetStatusBar)
			return;
		m_isGetStatusBar = true;
		Rect rectOfVirtualWindow = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rectOfVirtualWindow);
		m_iStatusBarHeight = rectOfVirtualWindow.top;
	}

	/**
	 * Device id used with uniqueIdMode 1 in setIntentData.
	 */
	public String getUniqueID() {
		return ITranskeyCommon.getDeviceKey(context);
	}

	/**
	 * Must be called before popups show, since getStatusBarHeight and getLeftSoftBarSize read
	 * kWindow.
	 */
	public void setWindow(Window w) {
		kWindow = w;
	}

	/**
	 * Shows the minimum-length message, as the reused toast or a dialog. The toast is raised by a
	 * tenth of the keypad bottom offset: 250 gives y -25. The dialog falls back to a
	 * minLength-based text when minMessage is empty, and buttonStyle picks the button label.
	 */
	private void showMinMessageDialog() {
		if (this.transKeyViewData.minMessageToast) {
			if (m_toast != null) {
				m_toast.setText(this.transKeyViewData.minMessage);
			} else {
				m_toast = Toast.makeText(context, this.transKeyViewData.minMessage, Toast.LENGTH_LONG);
			}
			int hardoffset = this.curKeyPad.layoutSettings.bottomOffset / 10;
			hardoffset = 0 - hardoffset;
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, hardoffset);
			m_toast.show();
		} else {

			String strMsg = this.transKeyViewData.minLength + RecycleUtils.unscramble("");
			if (this.transKeyViewData.minMessage != null && this.transKeyViewData.minMessage.length() > 0)
				strMsg = this.transKeyViewData.minMessage;
			String strbutton = PopupWindows.unscramble("");
			switch (this.transKeyViewData.buttonStyle) {
			case 0:
				strbutton = PopupWindows.unscramble("");
				break;
			case 2:
				strbutton = RecycleUtils.unscramble("");
				break;
			default:
				break;
			}

			if (this.popupTitleMsg != null && this.popupTitleMsg.length() > 0) {
				new AlertDialog.Builder(context).setTitle(this.popupTitleMsg).setMessage(strMsg).setPositiveButton(strbutton, new MinMessageOknolistener(this)).show();
			} else {
				new AlertDialog.Builder(context).setTitle(strMsg).setPositiveButton(strbutton, new MsgListnerOnlyOk(this)).show();
			}
		}
	}

	/**
	 * Only logs when sound is off; the character path plays no sound itself.
	 */
	private void playBtnEffectOnlyInternalSound(KeypadButton keypadButton) {
		if (!this.transKeyViewData.soundEnabled) {
			DebugLog.logDebug(TAG, PopupWindows.unscramble(""));
		}

	}

	/**
	 * Maximum-length counterpart of showMinMessageDialog, using the same toast offset and dialog
	 * choices. handleCharacter calls it only when maxMessage is non-empty.
	 */
	private void showMaxMessage() {
		if (this.transKeyViewData.maxMessageToast) {
			if (m_toast != null) {
				m_toast.setText(this.transKeyViewData.maxMessage);
			} else {
				m_toast = Toast.makeText(context, this.transKeyViewData.maxMessage, Toast.LENGTH_LONG);
			}
			int hardoffset = this.curKeyPad.layoutSettings.bottomOffset / 10;
			hardoffset = 0 - hardoffset;
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, hardoffset);
			m_toast.show();
		}
		else {

			String strMsg = this.transKeyViewData.minLength + PopupWindows.unscramble("");
			if (this.transKeyViewData.maxMessage != null)
				strMsg = this.transKeyViewData.maxMessage;
			String strbutton = RecycleUtils.unscramble("");
			switch (this.transKeyViewData.buttonStyle) {
			case 0:
				strbutton = RecycleUtils.unscramble("");
				break;
			case 2:
				strbutton = PopupWindows.unscramble("");
				break;
			default:
				break;
			}

			if (this.popupTitleMsg != null && this.popupTitleMsg.length() > 0) {
				new AlertDialog.Builder(context).setTitle(this.popupTitleMsg).setMessage(strMsg).setPositiveButton(strbutton, new MaxMessageOknolistener(this)).show();
			} else {
				new AlertDialog.Builder(context).setTitle(strMsg).setPositiveButton(strbutton, new MaxMsgListnerOnlyOk(this)).show();
			}
		}
	}

	/**
	 * Hides every zoom button instead of removing it, so TouchZoomDown can find and reuse them by
	 * tag.
	 */
	public void TouchZoomUp() {
		if (m_containerZoom == null)
			return;
		int childCnt = m_containerZoom.getChildCount();

		for (int i = 0; i < childCnt; i++) {
			View v = m_containerZoom.getChildAt(i);
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called by the keypad when a key is pressed. It caches the status bar height, hides the old
	 * popup, and at maxLength shows none. Otherwise it looks up the key's label image and
	 * positions the zoom.
	 */
	@Override
	public void onDrawPopup(KeypadButton bt) {
		getStatusBarHeight();
		TouchZoomUp();
		if (bt == null)
			return;
		if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputCount)
			return;
		int keyCode = bt.code;
		String strPre = ITranskeyCommon.getLabel(this.curKeyPad.keyPadType, keyCode);
		int id = resources.getIdentifier(strPre, PopupWindows.unscramble(""), this.getContext().getPackageName());
		this.TouchZoomDown(id, bt);
	}

	/**
	 * Replaces the info text in the layout view, if present.
	 */
	public void setInfoMessage(String info) {
		String pkgStr = context.getPackageName();
		TextView tipsObj = (TextView) findViewById(resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), pkgStr));
		if (tipsObj != null)
			tipsObj.setText(info);
	}

	/**
	 * Creates a SoundPool with up to five streams and loads the click sound; soundid stays 0 when
	 * the resource is missing, which stops playback.
	 */
	private void loadSound(Context context) {
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int soundResId = resources.getIdentifier(PopupWindows.unscramble(""), RecycleUtils.unscramble(""), context.getPackageName());
		if (soundResId != 0)
			soundid = sound_pool.load(context, soundResId, 1);

	}

	/**
	 * Number of encrypted entries, which equals the mask length.
	 */
	public int getInputLength() {
		return this.transKeyViewData.inputCount;
	}

	/**
	 * Plays the loaded click only in normal ringer mode, with sound enabled and a loaded sample;
	 * silent and vibrate modes stay quiet.
	 */
	private void playBtnEffectOnlyResSound(KeypadButton keypadButton) {
		Context context = this.context;
		AudioManager am = (AudioManager) context.getSystemService(PopupWindows.unscramble(""));
		if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (this.transKeyViewData.soundEnabled) {
				DebugLog.logDebug(TAG, RecycleUtils.unscramble(""));

				if (soundid != 0)
					sound_pool.play(soundid, 1, 1, 0, 0, 1);
			}
		}

	}

	/**
	 * Sets the notice text view, if present in the layout.
	 */
	public void setNoticeMessage(String info) {
		String pkgStr = context.getPackageName();
		TextView tipsObj = (TextView) findViewById(resources.getIdentifier(RecycleUtils.unscramble(""), PopupWindows.unscramble(""), pkgStr));
		if (tipsObj != null)
			tipsObj.setText(info);
	}

	/**
	 * Disables the space key when inputCount equals maxLength and re-enables it otherwise; keypad
	 * 4 always keeps it enabled. Keypads without a space key are skipped.
	 */
	private void setSpaceKeyClickable() {


		if (this.curKeyPad != null && this.transKeyViewData != null) {
			if (this.curKeyPad.keyPadType != 4 && (this.transKeyViewData.maxLength == this.transKeyViewData.inputCount)) {
				KeypadButton spaceKey = this.curKeyPad.getSpaceKey();
				if (spaceKey != null)
					spaceKey.setClickable(false);
			} else {
				KeypadButton spaceKey = this.curKeyPad.getSpaceKey();
				if (spaceKey != null)
					spaceKey.setClickable(true);
			}
		}
		return;
	}
}

/*
 * Shows an on-screen keypad in a dialog, encrypts each tapped key into its own 16-byte block, and
 * displays only masks or key images in an input strip. Finished results go to the registered
 * listeners. init(Intent) must run before showKeypad, because it builds the settings and the
 * TransKeyCipher that onCreate, showKeypad and key handling read. onStart rebuilds the keypad
 * through createKeypad, and every tap arrives at onKey. onKey routes negative codes to delete,
 * layout switching, complete or cancel, and sends character keys to processKeyInput. The shared
 * settings object holds storedData, inputLength and dummyData, which grow and shrink together. On
 * completion, fillResultIntent packs hex cipher text, HMAC-prefixed variants and the key into an
 * Intent for the action listener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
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
import com.quarira.transkey.util.ResourceNames;
import com.quarira.transkey.util.StringTable;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Acts both as the click listener for the clear button and as the keypad's action listener, so the
 * KeypadViewDialog built in createKeypad calls back into onKey and onDrawPopup here.
 */
public class TransKeyDialog extends Dialog implements
		View.OnClickListener, IKeypadActionListener {
	/** Mask image resource name */
	static String inputPasswordImage = "transkey_input_password";

	/**
	 * Drawable-name prefixes that addDummyImages joins with a number. Index 0 is for lowercase
	 * letters, 1 for uppercase letters, 2 for digits and for symbols with key codes 10 to 20, and
	 * 3 for the remaining symbols.
	 */
	static String[] keyPrefixes = {
            ResourceNames.decode(""), StringTable.decode(""), ResourceNames.decode(""), StringTable.decode(""),
            ResourceNames.decode("")
    };

	/**
	 * Static, so one value is shared by every dialog instance; loadSettings overwrites it from
	 * mTK_use_dummy_string, and it becomes null when that extra is absent.
	 */
	protected  static  String dummyString =  "" ;

	/**
	 * Runtime simple class name, used as the log tag in onKey.
	 */
	private final String 				logPrefix = getClass().getSimpleName();
	private static final String     TAG = "TransKeyCtrl";
	private Context                 context;
	/**
	 * Receives done(Intent) from completeTransKey and cancel(Intent) from cancelTransKey; onClick
	 * also ignores the clear button while this is null.
	 */
	ITransKeyActionListener         actionListener;
	/**
	 * Told input(0) after an accepted key, input(1) after a delete and input(2) after a clear.
	 */
	ITransKeyActionListenerEx       extendedListener;
	ITransKeyCallbackListener       callbackListener;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the dialog; it only runs hideRunnable.
	 */
	private Handler                 handler    = new Handler();
	/**
	 * Posted after hideDelay seconds to mask the newest character; every new key, delete,
	 * complete, cancel and clear removes it first, so at most one is pending.
	 */
	private Runnable                hideRunnable = new HideKeyRunnable(this);


	String                          title = null;
	String                          pendingMessage = null;
	String                          errorText = null;
	private KeypadSettings          settings = null;
	/**
	 * Set by showKeypad before show(); onCreate picks the small layout when it is 4, and onStart
	 * builds the first keypad from it.
	 */
	int                             keypadType;
	/**
	 * Replaced by a new instance on every layout change in createKeypad; the scale rates and
	 * screen metrics read elsewhere come from the current instance.
	 */
	private KeypadViewDialog keypadView;

	private View cancelButton;
	private boolean                 cancelEnabled;
	private View completeButton;
	private boolean                 completeEnabled;    
	int                             keyCount = 0;
    /**
     * Copied from settings.keypadMargin, already in pixels, and passed to the KeypadViewDialog
     * constructor for types 5 to 9.
     */
    int                             editCharSize = 0;
	Resources                       resources;
	/**
	 * Reused for the max-length message, so repeated presses update one toast instead of stacking
	 * new ones.
	 */
	Toast                           toast = null;
	TransKeyDialogListener          dialogListener;
	/** Layout which holds the masked input characters */    
	private LinearLayout            inputLayout;
	/** Clear button */
	ImageButton clearButton = null;
	/** The EditText itself */
	private EditText                inputField;
	/** The parent horizontal scroll view */
	private HorizontalScrollView    scrollView;
	/** Flag indicate that this input is finished */
	private boolean                 finished = false;
	/** Input Items text size*/
	private float                   textSize;
	/** density */
	private float                   density;
	/** SoundPool for the key */
	private SoundPool               soundPool;
	/**
	 * Zero means no sound was loaded, and playKeySound skips playback in that case.
	 */
	private int                     soundId;
	private final String emptyText ="";
	/** Shift 기능 On/off */
	boolean shiftOn = false;    
	/** clearButton 사용여부*/
	boolean clearButtonUsed = true;
	/** 캡처 및 녹화 방지 기능*/
	boolean preventCapture = false;
	/** Mask Hide Timer Delay*/
	int hideDelay = 2;
	/** 화면 회전시 키패드 재배치 정보 */
	boolean reArrangeKeypad = true;
	/** 키패드가 그려지는 컨테이너 레이아웃 */
	private FrameLayout keypadContainer;

	/** 키패드 넓이 (pixel) */
	private int keypadWidth = 0;

	/**
	 * Width caps in dp: showKeypad compares them against a screen width converted to dp before
	 * converting the result back to pixels.
	 */
	private static final int W300 = 300;
	private static final int W600 = 600;

	/**
	 * Keypad 넓이 설정 값 (Default : W600)
	 */
	private final int defaultKeypadWidth = W600;

	/**
	 * Keypad 넓이 설정 값2 (소형 키패드 타입 설정 시 default값 : W300)
	 */
	private final int smallKeypadWidth = W300;

	/**
	 * 다이얼로그 키패드 넓이 설정
	 */
	private int dialogKeypadWidth = 0;

	/** 동일키 재암호 */
	boolean sameKeyEncrypt = true;
	/** SeedKey로 Secure key 생성 위해 추가*/
	byte[] seedKey = null;

	/** Save rsa public key*/
	private String rsaPublicKey = "";
	/** Click listeners of the cancel and complete navigation buttons */
	private View.OnClickListener navBackListener;
	private View.OnClickListener navCompleteListener;

	/**
	 * Field defaults are set again here, but settings and cipher stay null until init(Intent)
	 * runs, and anything touching them before that fails.
	 */
	public TransKeyDialog(Context context) {
		super(context);
		shiftOn = false;
		clearButtonUsed = true;
		preventCapture = false;
		hideDelay = 2;
		reArrangeKeypad = true;
		cancelEnabled = false;
		completeEnabled = false;
		dialogKeypadWidth = 0;
		sameKeyEncrypt = true;
		seedKey = null;
		rsaPublicKey = "";

		navBackListener = new CancelButtonClickListener(this);
		navCompleteListener = new CompleteButtonClickListener(this);

		// The stored context must be an Activity when capture prevention is requested, because
		// init casts it to one.
		this.context = context;
		resources = context.getResources();
		density = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Creation order matters: the layout must exist before bindViews, bindViews must come before
	 * applyInputSettings (which reads inputField and inputLayout), and settings must already be
	 * loaded for the language switch below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 처음 기본 화면
		setContentView(keypadType == 4 ? 
				resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName())
				: resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName()));
		// Add background layout
		int rid      = resources.getIdentifier(StringTable.decode(""),
				ResourceNames.decode(""), context.getPackageName());
		View container   = findViewById(resources.getIdentifier(
				StringTable.decode(""), ResourceNames.decode(""), context.getPackageName()));
		container.setBackgroundResource(rid);

		// Resolves the input strip, field, scroll view, clear button and keypad container used by
		// every later input method.
		bindViews();
		applyInputSettings();

		// generate a key for encrypting input data
		byte[] secureKey = cipher.getSecureKey();
		// Generates a key only when none is present, so a key taken from the intent or set through
		// setSecureKey is kept.
		if(secureKey == null || secureKey.length == 0) cipher.generateSecureKey();
		cancelButton = this.findViewById(resources.getIdentifier(StringTable.decode(""),
				ResourceNames.decode(""), context.getPackageName()));        
		// Both buttons start disabled and INVISIBLE unless enabled beforehand through the setters;
		// INVISIBLE keeps their space in the title line.
		if (cancelButton != null) {
			cancelButton.setEnabled(cancelEnabled);
			if (cancelEnabled == false) {
				cancelButton.setVisibility(View.INVISIBLE);
			} else {
				cancelButton.setVisibility(View.VISIBLE);
			}
			cancelButton.setOnClickListener(navBackListener);
		}

		completeButton = this.findViewById(resources.getIdentifier(StringTable.decode(""),
				ResourceNames.decode(""), context.getPackageName()));        
		if (completeButton != null) {
			completeButton.setEnabled(completeEnabled);
			if (completeEnabled == false) {
				completeButton.setVisibility(View.INVISIBLE);
			} else {
				completeButton.setVisibility(View.VISIBLE);
			}
			completeButton.setOnClickListener(navCompleteListener);
		}

		// With neither button enabled, the whole title line is removed from layout with GONE.
		if(completeEnabled == false && cancelEnabled == false){
			RelativeLayout titleLine = (RelativeLayout) findViewById(resources.getIdentifier(StringTable.decode(""),
					ResourceNames.decode(""), context.getPackageName()));
			if(titleLine != null) titleLine.setVisibility(View.GONE);
		}


		// 언어 설정에 따른 버튼 배경
		switch(settings.language){
		// Languages 1 to 7 each swap in their own button backgrounds; language 0 and any other
		// value keep the layout's defaults.
		case 1:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			} 
			break;
		case 2:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			}
			break;
		case 3:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			}
			break;
		case 4:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			}
			break;
		case 5:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			}
			break;
		case 6:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			}
			break;
		case 7:
			if(completeButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				completeButton.setBackgroundResource(rid);
			}
			if(cancelButton != null){
				rid = resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName());
				cancelButton.setBackgroundResource(rid);
			}
			break;
		default:
			break;
		}
		rid = resources.getIdentifier(StringTable.decode(""),
				ResourceNames.decode(""), context.getPackageName());
		// Lets the host customise the created dialog; it receives this dialog and the view found
		// by the resolved id, which can be null if that id is missing.
		if(dialogListener != null){
			dialogListener.onDialogCreated(this, findViewById(rid));   
		}

	}

	/**
	 * Created only in loadSettings, so calling showKeypad, getSecureKey or setSecureKey before
	 * init throws a NullPointerException.
	 */
	private TransKeyCipher cipher;    

	public void setTransKeyDialogListener(TransKeyDialogListener listener) {
		this.dialogListener = listener;
	}

	/**
	 * 키패드를 보여줍니다.
	 * @param keypadType 키패드 타입
	 * @param width 키패드 넓이
	 * @param unit 1 이면 width 를 dp, 0 이면 pixel 로 사용하고, 그 외에는 화면 넓이로 계산합니다.
	 */
	public void showKeypad(int keypadType, float width, int unit) {
		// Re-checks the key because ClearAllData and a new show do not create one. Unit 1 converts
		// dp to pixels, unit 0 takes pixels as given, and any other unit sizes the keypad
		// automatically, but only while keypadWidth is still 0, so a width from an earlier call is
		// kept.
		byte[] secureKey = cipher.getSecureKey();
		if(secureKey == null || secureKey.length == 0) cipher.generateSecureKey();
		Display display = ((WindowManager) context.getSystemService(ResourceNames.decode("")))
				.getDefaultDisplay();
		this.keypadType = keypadType;
		if (unit == 1) {
			keypadWidth = (int) Utils.convertDpToPixel(width, context);
		} else if (unit == 0) {
			keypadWidth = (int) width;
		} else {
			int maxWidth = defaultKeypadWidth;
			if (this.keypadType == 4) {
				maxWidth = smallKeypadWidth;
			}
			if (keypadWidth == 0) {
				// Uses 90% of the screen in dp, capped at 600 dp, or at 300 dp for type 4.
				// Example: a 360 dp wide screen gives 324 dp, which is under 600; type 4 on a 400
				// dp screen gives 360 dp, capped to 300.
				float screenWidth = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9F;
				float limit = maxWidth;
				keypadWidth = (int) Utils.convertDpToPixel(screenWidth > limit ? limit : screenWidth, context);
			}
		}
		// The first show() runs onCreate and then onStart, which builds the keypad at keypadWidth;
		// finished is cleared afterwards so this session's cancel and complete paths start from
		// false.
		show();
		finished = false;
	}

	/**
	 * 키패드를 보여줍니다.
	 * @param keypadType 키패드 타입
	 * @param width 키패드 넓이 (pixel), 0 이면 화면 넓이로 계산합니다.
	 */
	public void showKeypad(int keypadType, int width) {
		// Unlike the three-argument overload, this always overwrites keypadWidth with the given
		// pixels, and 0 triggers the automatic size.
		byte[] secureKey = cipher.getSecureKey();
		if(secureKey == null || secureKey.length == 0) cipher.generateSecureKey();
		Display display = ((WindowManager) context.getSystemService(ResourceNames.decode("")))
				.getDefaultDisplay();
		int maxWidth = defaultKeypadWidth;
		this.keypadType = keypadType;
		this.keypadWidth = width;
		if (this.keypadType == 4) {
			maxWidth = smallKeypadWidth;
		}
		if (this.keypadWidth == 0) {
			// Rotation values 1 and 3 are the quarter-turn orientations, meaning landscape on a
			// device whose natural orientation is portrait.
			int rotation = ((WindowManager) context.getSystemService(StringTable.decode("")))
					.getDefaultDisplay().getRotation();
			float screenWidth = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9F;
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// 소형 키패드가 가로 화면일 때는 화면 비율로 넓이를 제한한다.
			float limit = this.keypadType == 4 && (rotation == 1 || rotation == 3)
					? (int) ((float) metrics.heightPixels / metrics.widthPixels * 0.64 * screenWidth) : maxWidth;
			this.keypadWidth = (int) Utils.convertDpToPixel(screenWidth > limit ? limit : screenWidth, context);
		}
		show();
		finished = false;
	}

	/**
	 * Initializes the dialog settings from the given intent.
	 */
	public void init(Intent params) {
		// loadSettings replaces the settings object and the cipher; when capture prevention is on
		// and the API level is at least 14, FLAG_SECURE is set on the host activity's window,
		// which blocks screenshots and recording of that whole window.
		loadSettings(params);
		// 캡처 및 녹화 방지 flag
		if (this.preventCapture && Build.VERSION.SDK_INT >= 14)
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * 객체 Binding
	 */
	private void bindViews() {
		// Views are located by names resolved at runtime with getIdentifier; an unresolved id
		// gives 0 and a null view.
		inputLayout = (LinearLayout) findViewById(
				resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName()));
		inputField = (EditText) findViewById(
				resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName()));
		scrollView = (HorizontalScrollView) findViewById(
				resources.getIdentifier(StringTable.decode(""),
						ResourceNames.decode(""), context.getPackageName()));

		int clearId = resources.getIdentifier(StringTable.decode(""),
				ResourceNames.decode(""), context.getPackageName());
		clearButton = (ImageButton) findViewById(clearId);
		// The click listener is attached only when the id resolves, the view exists and clearing
		// is enabled.
		if(clearId != 0 && clearButton != null && clearButtonUsed){
			clearButton.setOnClickListener(this);   
		}

		// With clearing disabled the button is hidden and the scroll view gets 8 dp side margins
		// instead; this assumes the scroll view exists and has margin layout params.
		if (clearId != 0 && clearButtonUsed == false) {
			if(clearButton != null) clearButton.setVisibility(View.GONE); 
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
			layoutParams.setMargins(margin, 0 , margin, 0);
		}

		keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(
				StringTable.decode(""), ResourceNames.decode(""),
				context.getPackageName()));

	}        

	/**
	 * Initialize all input settings
	 */
	private void applyInputSettings() {
		// clear all input values
		ClearAllData();

		// The field's pixel size is saved before the optional hint size is applied in sp, so mask
		// text keeps its size from the original field rather than from the hint.
		textSize = inputField.getTextSize();
		if (settings.hintTextSize > 0) {
			inputField.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
		}

		if (settings.dummyData.length() > 0) {
			if (settings.inputType == 0
					|| settings.inputType == 2 || settings.inputType == 3
					|| settings.inputType == 4) {
				addDummyImages();
			} else {
				addDummyTextViews();
			}
		}

		// Hides any keypad left from a previous show until onStart builds a fresh one.
		if(keypadView != null) keypadView.setVisibility(View.INVISIBLE);

		// The sound is loaded only when enabled; otherwise soundPool stays null and playKeySound
		// never touches it.
		if(settings.playButtonSound){        
			loadSound(context);
		}
	}

	/**
	 * Popup drawing is not handled here; the event is only logged.
	 */
	@Override
	public void onDrawPopup(KeyButton keyButton) {
		DebugLog.logDebug(TAG, StringTable.decode(""));
	}

	/**
	 *  Handle all key events
	 */
	@Override
	public void onKey(final KeyButton button) {
		// Negative key codes are commands: -8 delete, -6 layout or shift toggle, -5 complete, -10
		// cancel, -1 rebuild, -2 symbols, -3 back to the saved layout. -4 is space, and other
		// codes go to processKeyInput.
		DebugLog.logDebug(logPrefix, StringTable.decode(""));

		// Handle if it is a delete key
		if (button.keyCode == -8) {
			deleteLastKey();
			// 사용자 입력에 대한 행위 이벤트를 전달한다.
			if(extendedListener != null) extendedListener.input(1);
		} else if (button.keyCode == -6) {
			// 기호 사용여부에 따른 자판배치를 위한 기호 버튼
			navigateKeypad();
		} else if (button.keyCode == -5) {
			// 입력완료
			if (settings.minLength > 0 && settings.inputLength < settings.minLength) {              
				showMinLengthMessage();
				return;
			}
			if (settings.showCursor) {
				this.removeCursor(inputLayout);
			}
			// finished is set before dismiss and the listener call; the complete path leaves the
			// data in place for fillResultIntent, and the next onStart clears it.
			finished = true;
			this.dismiss();
			completeTransKey(null);
			// Plays after completion, and the return skips updateInputState, since the dialog is
			// already closed.
			playKeySound(button);

			return;
		} else if (button.keyCode == -10) {
			// 입력취소
			if(settings.showCursor){
				this.removeCursor(inputLayout);
			}
			// Cancel returns without the key sound; cancelTransKey clears the data because
			// finished is now true.
			finished = true;
			this.dismiss();
			cancelTransKey(null);
			return;
		} else if (button.keyCode == -1) {
			// Without sequential keys, the current layout is rebuilt. With sequential keys, the
			// 5/6 group jumps to 7, the 7/8 group to 5, and other types are left unchanged.
			if (!settings.sequentialKey) {
				createKeypad(keypadView.keypadType);
			} else {
				if (keypadView.keypadType == 5 ||
						keypadView.keypadType == 6) {
					createKeypad(7);
				} else if (keypadView.keypadType == 7 ||
						keypadView.keypadType == 8) {
					createKeypad(5);
				}
			}
		} else if (button.keyCode == -2) {
			// 특수문자
			if (!settings.disableSymbol) {
				// The current layout is saved so -3 can return to it; pressing the key while
				// already on type 9 does nothing, which keeps the saved layout from becoming 9.
				if (keypadView.keypadType != 9) {
					settings.previousKeypadType = keypadView.keypadType; // 현재 자판배치를 저장한다
					createKeypad(9);
				}
			} else {
				// 특수문자 사용하지 않기 및 알람창 처리
				String buttonText = ResourceNames.decode("");
				int nowlang = settings.language;
				if(nowlang == 0){
					buttonText = ResourceNames.decode("");
				}else if(nowlang == 2){
					buttonText = StringTable.decode("");
				}            

				String defaultMessage = StringTable.decode("");
				if(settings.disableSymbolMessage != null && settings.disableSymbolMessage.length()>0){
					defaultMessage = settings.disableSymbolMessage;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
				builder.setTitle(defaultMessage).setPositiveButton(buttonText, new ErrorDialogClickListener(this)).show();
			}
		} else if (button.keyCode == -3) {
			// 저장된 자판으로 돌아가는 버튼
			if (settings.previousKeypadType == 0) {
				// A saved type of 0 means no layout was remembered, so the keypad returns to type
				// 5.
				settings.previousKeypadType = 5;
			}
			createKeypad(settings.previousKeypadType);
		} else {
			// With space disabled, a space press is dropped entirely: no sound, no listener event
			// and no state refresh.
			if (settings.disableSpace && button.keyCode == -4) {
				// 스페이스바를 처리하지 않는다.
				return;
			}
			// processKeyInput returns false only at max length or when encryption fails, so other
			// unhandled codes that pass through it still report input(0).
			if(processKeyInput(button)){
				// 사용자 입력에 대한 행위 이벤트를 전달한다.
				if(extendedListener != null) extendedListener.input(0);
			}
		}

		// Runs for every branch that did not return early, after the keypad may have been rebuilt.
		playKeySound(button);

		// lastly update the input state
		updateInputState();
	}

	/**
	 * 설정 로드한다.
	 * @param intentParam
	 */
	private void loadSettings(Intent intentParam) {
		// A fresh settings object discards any previous input; the intent extras supply every
		// value, with defaults and corrections applied below.
		this.settings = new KeypadSettings();   
		// we need to have a secure key to encrypt the inputted input data
		int cryptType = 
			intentParam.getIntExtra("mTK_cryptType", 0);
		// Only crypt types 0 and 1 are accepted; anything else is treated as 0.
		switch (cryptType) {
		case 0:
		case 1:
			break;
		default:
			cryptType = 0;
			break;
		}
		String cryptAlgorithm = intentParam.getStringExtra("mTK_cryptAlgorithm");
		if (null == cryptAlgorithm) {
			cryptAlgorithm = "SEED";
		}
		//Create cipher here
		cipher = new TransKeyCipher(cryptAlgorithm);

		seedKey = intentParam.getByteArrayExtra("");

		// Type 0 always generates a fresh key. Type 1 derives the key from the seed when one is
		// given, and otherwise uses mTK_secureKey, generating a key only if that extra is absent.
		if (cryptType == 0) {
			cipher.generateSecureKey();
		}else{
			if(seedKey == null){
				byte[] secureKey = intentParam.getByteArrayExtra("mTK_secureKey");
				if (secureKey != null) {
					cipher.setSecureKey(secureKey);
				} else {
					cipher.generateSecureKey();
				}
			}else{
				byte[] key = null; 
				try {
					// A derivation failure is logged and swallowed, leaving key null so the
					// fallback below runs.
					key = this.generateKey(seedKey);
				} catch (Exception e) {
					DebugLog.logDebug(StringTable.decode(""), e.getStackTrace().toString());
				}

				if(key != null){
					cipher.setSecureKey(key);
				}else{
					byte[] secureKey = intentParam.getByteArrayExtra("mTK_secureKey");
					// If mTK_secureKey is also missing, null is passed here, and onCreate or
					// showKeypad generate a key whenever getSecureKey reports null or empty.
					cipher.setSecureKey(secureKey);
				}
			}
		}

		// Defaults: keypad type 5, input type 0, at most 16 keys, no minimum.
		int keypadType = intentParam.getIntExtra("mTK_keypadType", 5);
		int inputType = intentParam.getIntExtra("mTK_inputType", 0);
		int maxLength = intentParam.getIntExtra("mTK_maxLength", 16);
		int minLength = intentParam.getIntExtra("mTK_minLength", 0);
		String label = intentParam.getStringExtra("mTK_label");
		boolean disableSymbol = intentParam.getBooleanExtra("mTK_disableSymbol", false);
		String disableSymbolMessage = intentParam.getStringExtra("mTK_disableSymbolMessage");
		boolean disableSpace = intentParam.getBooleanExtra("mTK_disableSpace", false);
		boolean sequentialKey = intentParam.getBooleanExtra("mTK_sequencialkey", false);
		boolean showCursor = intentParam.getBooleanExtra("mTK_showCursor", false);
		rsaPublicKey = intentParam.getStringExtra("mTK_rsa_public_key");

		// Fixes out-of-range values: a non-positive max becomes 16, a negative min becomes 0, an
		// input type outside 0 to 4 becomes 0, and a missing label becomes empty.
		if(maxLength <=0 ) maxLength = 16;
		if(minLength < 0) minLength = 0;
		if(inputType != 0 &&
				inputType != 1 &&
				inputType != 2 &&
				inputType != 3 &&
				inputType != 4) inputType = 0;
		if(label == null) label = emptyText;

		int reverseDataOption = intentParam.getIntExtra("", 0);
		// Only option 1 is kept; it later makes fillResultIntent add the device-key payload and
		// its HMAC.
		switch (reverseDataOption) {
		case 1:
			break;
		default:
			reverseDataOption = 0;
			break;
		}

		String inputHint = intentParam.getStringExtra("mTK_setHint");
		int hintTextSize = intentParam.getIntExtra("mTK_setHintTextSize", 0);
		String maxLengthMessage = intentParam.getStringExtra("mTK_maxLengthMessage");
        String minLengthMessage = intentParam.getStringExtra("mTK_minLengthMessage");

		// A fixed default hint is used when mTK_setHint is absent.
		if(inputHint == null) inputHint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";

		int keypadMargin = intentParam.getIntExtra("mTK_SetKeypadMargin", 0);
		int keypadTopMargin = intentParam.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int keypadHighestTopMargin = intentParam.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

		// Margin extras are scaled by scaledDensity into pixels; for example, 10 at a factor of
		// 3.0 becomes 30 pixels.
		keypadMargin = (int) (keypadMargin * density);
		keypadTopMargin = (int) (keypadTopMargin * density);
		keypadHighestTopMargin = (int) (keypadHighestTopMargin * density);

		// The reduce rate shrinks masks and key images to (100 - rate)% of their size; a value
		// outside 30 to 100 becomes 30 rather than being clamped, so 120 also gives 30. A rate of
		// 40 draws at 60%.
		int charReduceRate = intentParam.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if (charReduceRate < 30 || charReduceRate > 100) {
            charReduceRate = 30;
        }                       
		boolean playButtonSound = intentParam.getBooleanExtra("mTK_PlayResButtonSound", false);
		int buttonEventListenerType = intentParam.getIntExtra("mTK_ButtonEventListenerType", 0);
		boolean useTalkBack = intentParam.getBooleanExtra("mTK_UseTalkBack", false);
		boolean supportSpeakPassword = intentParam.getBooleanExtra("mTK_SupportSpeakPassword", false);
		boolean useShiftOption = intentParam.getBooleanExtra("mTK_UseShiftOption", false);				
		int nowLanguage = intentParam.getIntExtra("mTK_Language", 0);

		clearButtonUsed = intentParam.getBooleanExtra("mTK_Use_ClearButton", true);
		preventCapture = intentParam.getBooleanExtra("mTK_Prevent_Capture", false);
		// Seconds before the newest visible character is masked; addKeyImage and appendMaskedChar
		// multiply it by 1000 for postDelayed.
		hideDelay = intentParam.getIntExtra("mTK_Hide_Timer_Delay", 2);

        // The default dialog width depends on the type: 300 for the small keypad and 600
        // otherwise.
        if (keypadType == 4) {
            dialogKeypadWidth = intentParam.getIntExtra("mTK_Dialog_Keypad_Width", smallKeypadWidth);
        } else {
            dialogKeypadWidth = intentParam.getIntExtra("mTK_Dialog_Keypad_Width", defaultKeypadWidth);
        }
        
        sameKeyEncrypt = intentParam.getBooleanExtra("mTK_SameKeyEncrypt", true);
		dummyString = intentParam.getStringExtra("mTK_use_dummy_string");


		// Update settings with checked values.     
		settings.keypadType = keypadType;        
		// currentKeypadType starts equal to keypadType and is updated by createKeypad as layouts
		// change.
		settings.inputType = inputType;
		settings.label = label;
		settings.currentKeypadType = keypadType;
		settings.maxLength = maxLength;
		settings.minLength = minLength;
		settings.inputDataListOption = reverseDataOption;
		settings.disableSymbol = disableSymbol;
		settings.disableSpace = disableSpace;
		settings.sequentialKey = sequentialKey;
		settings.hint = inputHint;              
		settings.hintTextSize = hintTextSize;
		settings.maxLengthMessage = maxLengthMessage;    
        settings.minLengthMessage = minLengthMessage;
		settings.keypadMargin = keypadMargin;        
		settings.keypadTopMargin = keypadTopMargin;
		settings.keypadHighestTopMargin = keypadHighestTopMargin;
		settings.editCharReduceRate = charReduceRate;
		settings.showCursor = showCursor;
		settings.disableSymbolMessage = disableSymbolMessage;           
		settings.playButtonSound = playButtonSound;
		settings.buttonEventListenerType = buttonEventListenerType;
		settings.useTalkBack = useTalkBack;
		settings.supportSpeakPassword = supportSpeakPassword;
		settings.useShiftOption = useShiftOption;
		settings.language = nowLanguage;
		settings.useClearButton = clearButtonUsed;
		// The keypad margin in pixels is reused as editCharSize for the full-size keypads.
		editCharSize = settings.keypadMargin;
		clearButtonUsed = settings.useClearButton;
		// Resets the input; on the first init the views are not bound yet, so only the settings
		// are cleared.
		ClearAllData();

		// inputField is null before onCreate, so this resize takes effect only when init is called
		// on an already created dialog.
		if(inputField != null){
			textSize = inputField.getTextSize();
			if(settings.hintTextSize > 0){
				inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
			}            
		}

		if (settings.dummyData.length() > 0) {
			if (settings.inputType == 0
					|| settings.inputType == 2 || settings.inputType == 3
					|| settings.inputType == 4) {
				addDummyImages();
			} else {
				addDummyTextViews();
			}
		}

		if(clearButton != null && clearButtonUsed){
			clearButton.setOnClickListener(this);
		}

		if (clearButtonUsed == false) {
			if(clearButton != null) clearButton.setVisibility(View.GONE); 
		}     
		// Hides any existing keypad until onStart recreates it.
		if(keypadView != null) keypadView.setVisibility(View.INVISIBLE);    

		if(settings.playButtonSound){        
			loadSound(context);
		}       
	}

	/**
	 * 확인버튼이 눌려진 경우 처리.
	 */
	private void completeTransKey(String errorText) {
		// Masks the final visible character and stops the hide timer before the result is built,
		// so nothing readable stays on screen.
		if (settings.showCursor) {
			this.removeCursor(inputLayout);
		}

		replaceLastMask();
		handler.removeCallbacks(hideRunnable);
		if (clearButton != null && clearButtonUsed) {
			clearButton.setVisibility(View.INVISIBLE);
		}
		// Without an action listener the result is not built at all. An error message adds
		// mTK_error = 0 and mTK_errorMessage next to the normal data.
		if (actionListener != null) {
			Intent intent = new Intent();
			// Put the error into the result
			if (errorText != null && errorText.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorText);
			}
			fillResultIntent(intent);
			actionListener.done(intent);
		}
	}

	/**
	 * Intent 값을 준비한다.
	 * @param intent
	 */
	private void fillResultIntent(Intent intent) {
		// Builds the result from the encrypted blocks. With no keys entered, only empty strings,
		// the key and a length of 0 are sent; otherwise unpadded, HMAC-prefixed, padded and
		// optionally RSA-wrapped forms are added.
		String cipherData  = "";
		String secureData = "";
		String cipherDataEx = "";
		String dummyData = "";
		if (settings.dummyData.length() > 0) {
			// Hex of every stored block, 32 hex characters per key, so five keys give 160
			// characters.
			cipherData  = TransKeyCipher.asHexString(settings.storedData);
			intent.putExtra("mTK_cipherData", cipherData);
			byte[] secureKey = cipher.getSecureKey();
			// The HMAC is computed over the lower-cased hex with the secure key, and its hex is
			// prefixed to the data to form mTK_cipherDataEx.
			byte[] hmac = Hmac.compute(cipherData.toLowerCase(), secureKey, 16);
			String strHmac = TransKeyCipher.asHexString(hmac) + cipherData;                
			intent.putExtra("mTK_cipherDataEx", strHmac);

			// 공개키 암호화 사용 유무
			if(rsaPublicKey != null && !rsaPublicKey.equals("")){
				// The payload wraps the HMAC-prefixed string; the extra is null when RSA
				// processing throws.
				intent.putExtra("mTK_rsa_data_format", rsaEncryptPayload(strHmac, secureKey));
			}
			// input padding
			if(settings.inputLength > 0 && settings.inputLength < settings.maxLength){                
				int pad = settings.maxLength - settings.inputLength;
				for(int i=0; i<pad; i++){
					byte[] data = new byte[16];
					data[0] = 0x0000;
					data[1] = 0x0000;
					try {
						SecureRandom random = SecureRandom.getInstance(StringTable.decode(""));
						byte[] bytes = new byte[14];
						random.nextBytes(bytes);
						System.arraycopy(bytes, 0, data, 2, bytes.length);    
					} catch (NoSuchAlgorithmException e) {
						Random random = new SecureRandom();
						byte[] bytes = new byte[14];
						random.nextBytes(bytes);
						System.arraycopy(bytes, 0, data, 2, bytes.length);
						e.printStackTrace();
					}
					byte[] encrypted = cipher.encryptData(data, 16);
					String strPadding = Utils.byteArrayToHex(encrypted);
					// Padding is appended only to the local cipherData, so mTK_cipherData and
					// mTK_cipherDataEx already hold the unpadded form.
					cipherData = cipherData + strPadding;
				}                
			}
			// The HMAC is recomputed over the padded hex, so the padded variant carries its own
			// prefix.
			byte[] hmacPadding = Hmac.compute(cipherData.toLowerCase(), secureKey, 16);
			String strHmacPadding = TransKeyCipher.asHexString(hmacPadding) + cipherData;
			intent.putExtra("mTK_cipherDataExPadding", strHmacPadding);

			intent.putExtra("mTK_dummyData", settings.dummyData);
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dataLength", settings.inputLength);
			// generate secure data
			secureData = ResourceNames.decode("") + 
				TransKeyCipher.asHexString(cipher.getSecureKey()) + 
				TransKeyCipher.asHexString(settings.storedData);
			intent.putExtra("mTK_secureData", secureData);
			
			// With the list option, the device key string and its HMAC-prefixed form are added,
			// keyed with the same secure key.
			if (settings.inputDataListOption == 1) {
				byte[] commonKey = secureKey;
				String commonData = getCommonPayload();
				byte[] commonHmac = Hmac.compute(commonData.toLowerCase(), commonKey, 16);
				String strCommonHmac = TransKeyCipher.asHexString(commonHmac) + commonData;
				intent.putExtra("", commonData);
				intent.putExtra("", strCommonHmac);
			}

		} else {
			// Nothing was entered, so every data extra is empty or zero, but the key is still
			// sent.
			intent.putExtra("mTK_cipherData", cipherData);
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dummyData", dummyData);
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", secureData);
			intent.putExtra("mTK_cipherDataEx", cipherDataEx);
			if (settings.inputDataListOption == 1) {
				byte[] commonKey = cipher.getSecureKey();
				String commonData = getCommonPayload();
				byte[] commonHmac = Hmac.compute(commonData.toLowerCase(), commonKey, 16);
				String strCommonHmac = TransKeyCipher.asHexString(commonHmac) + commonData;
				intent.putExtra("", commonData);
				intent.putExtra("", strCommonHmac);
			}
		}
	}

	/**
	 * 저장된 입력 데이터를 복호화하여 input box 에 이미지로 다시 표시한다.
	 */
	private void addDummyImages(){
		// Rebuilds the input strip from storedData by decrypting each 16-byte block. Input types 2
		// and 3 show a real key image only for the last block and masks for the others; the
		// remaining image types show every key.
		byte[] arrayData  = new byte[16];
		if(settings.inputLength > 0){
			for(int i=0; i<settings.inputLength; i++){
				Drawable draw;
				if((settings.inputType != 2 && settings.inputType != 3) || i == settings.inputLength-1){
					String label;
					System.arraycopy(settings.storedData, i * 16, arrayData, 0, 16);
					byte data[] = cipher.decryptData(arrayData, arrayData.length);
					// Undoes the +1 offsets written by processKeyInput; a space block stored as 6
					// and 37 decodes as type 5, key code 36.
					int keyType = data[0] - 1;
					int keyCode = data[1] - 1;
					int codeWord;
					switch(keyType){
					case 4 : codeWord = TransKeyActivity.STRING_TABLE4[keyCode];break;
					case 5 : codeWord = TransKeyActivity.STRING_TABLE5[keyCode];break;
					case 6 : codeWord = TransKeyActivity.STRING_TABLE6[keyCode];break;
					case 7 : codeWord = TransKeyActivity.STRING_TABLE7[keyCode];break;
					case 8 : codeWord = TransKeyActivity.STRING_TABLE8[keyCode];break;
					case 9 : codeWord = TransKeyActivity.STRING_TABLE9[keyCode];break;
					default : codeWord = 0;break;
					}

					int decoded = (char) TransKeyCipher.DEC_WORD(codeWord);

					// Letters use their alphabet index, so 'c' becomes prefix 0 plus 2. Digits use
					// the key code instead of the digit value. Symbols at code 21 or above drop
					// 11, so code 25 becomes prefix 3 plus 14.
					if (Character.isLowerCase((char) decoded)) {
						decoded -= 'a';
						label = keyPrefixes[0] + decoded;
					} else if (Character.isUpperCase((char) decoded)) {
						decoded -= 'A';
						label = keyPrefixes[1] + decoded;
					} else if (Character.isDigit((char) decoded)) {
						label = keyPrefixes[2] + keyCode;
					} else if (Character.isSpace((char) decoded)) {
						label = StringTable.decode("");
					} else if (keyCode >= 10 && keyCode < 21) {
						label = keyPrefixes[2] + keyCode;
					} else {
						if (keyCode >= 21) {
							keyCode = keyCode - 11;
						}
						label = keyPrefixes[3] + keyCode;
					}
					int id = context.getResources().getIdentifier(
							label, ResourceNames.decode(""),
							context.getPackageName());
					draw = context.getResources().getDrawable(id);
				}else{
					int id = context.getResources().getIdentifier(
							inputPasswordImage, ResourceNames.decode(""),
							context.getPackageName());
					draw = context.getResources().getDrawable(id);
				}                
				ImageView imageView = new DummyKeyImageView(this, context);
				// On API level 3 and below, a 7-pixel top margin is applied, and the scaled size
				// set below replaces it when a reduce rate is set.
				if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					imageView.setLayoutParams(params);
				}
				// Example: a 40 by 50 image at rate 40 and scale rate 1.0 becomes 24 by 30;
				// keypadView must exist, because its scale rate is read.
				if (settings.editCharReduceRate > 0) {
					int fullWidth = (int) ((float) (draw.getIntrinsicWidth())
							* (100 - settings.editCharReduceRate) / 100
							* keypadView.getEditCharScaleRate());
					int fullHeight = (int) ((float) (draw.getIntrinsicHeight())
							* (100 - settings.editCharReduceRate) / 100
							* keypadView.getEditCharScaleRate());

					imageView.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, fullHeight));
				}
				imageView.setImageDrawable(draw);
				inputLayout.addView(imageView);                         
			}
		}
	}

	/**
	 * 더미 데이터 길이만큼 마스크 텍스트 뷰를 input box 에 추가한다.
	 */
	private void addDummyTextViews(){
		// Adds one empty black text view per dummy character as a mask, with a 3-unit right margin
		// scaled by density, then appends the cursor at the end.
		if(settings.dummyData.length() > 0){
			for(int i=0; i<settings.dummyData.length(); i++){
				TextView textView = new DummyTextView(this, context);
				textView.setText(emptyText);
				textView.setTextColor(Color.BLACK);
				float tempSize = textSize;
				if (settings.editCharReduceRate > 0) {
					// Example: a saved size of 48 at rate 40 and scale rate 1.0 gives 28.8, which
					// setTextSize(float) interprets as sp.
					tempSize = tempSize * (100 - settings.editCharReduceRate)/ 100 * keypadView.getScaleRate();
					textView.setTextSize(tempSize);
				} else {
					textView.setTextSize(tempSize);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = (int)(3 * density);
				textView.setLayoutParams(params);
				inputLayout.addView(textView);
			}
			if(settings.showCursor){
				addCursor(inputLayout,context);
			}
		}
	}

	/**
	 * Switches to the next keypad layout by the current keypad and the shift option.
	 */
	private void navigateKeypad() {
		// 5 goes to 6 and 7 goes to 8. From 6 or 8 with the shift option, the first press sets
		// shift and rebuilds the same layout, and the second clears it and returns to 5 or 7;
		// without the option it always returns. Other types do nothing.
		final int keyType = keypadView.keypadType;
		switch (keyType) {
		case 5:
			createKeypad(6);
			break;
		case 6:
			if (settings.useShiftOption) {
				if (!shiftOn) {
					shiftOn = true;
					// settings.shiftOn mirrors the local flag for code that reads settings.
					settings.shiftOn = true;
					createKeypad(6);
				} else {
					shiftOn = false;
					settings.shiftOn = false;
					createKeypad(5);
				}
			} else {
				createKeypad(5);
			}
			break;
		case 7:
			createKeypad(8);
			break;
		case 8:
			if (settings.useShiftOption) {
				if (!shiftOn) {
					shiftOn = true;
					settings.shiftOn = true;
					createKeypad(8);
				} else {
					shiftOn = false;
					settings.shiftOn = false;
					createKeypad(7);
				}
			} else {
				createKeypad(7);
			}
			break;
		default:
			break;
		}
	}

    /**
     * Creates the keypad of the given type with the given width.
     * @param keypadType keypad type
     * @param width the keypad width in pixels
     */
	private void createKeypad(int keypadType, int width) {        
        // The rearrange flag is pushed to Utils before every build, and the old view is hidden
        // before it is replaced.
        Utils.setReArrangeKeypad(context, reArrangeKeypad);
        if(keypadView != null) keypadView.setVisibility(View.INVISIBLE);
		if (keypadType == 4) {
			// The small keypad uses a separate constructor and records its key characters, but it
			// neither forces itself VISIBLE nor updates currentKeypadType.
			keypadView = new KeypadViewDialog(context, 4, 2, settings.inputLength, settings.sequentialKey, width, settings.playButtonSound, settings.buttonEventListenerType, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language);
			keypadView.setKeypadActionListener(this);
			settings.keyCharSets[0] = keypadView.keyChars;
		} else {
			if(keypadType == 5){
				keypadView = new KeypadViewDialog(context, 5, 5, settings.inputLength, settings.sequentialKey, editCharSize, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol, width, settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);
				keypadView.setKeypadActionListener(this);
				// Only types 4 and 5 store their key characters in keyCharSets[0]; the other
				// layouts leave the stored set unchanged.
				settings.keyCharSets[0] = keypadView.keyChars;
			} else if (keypadType == 6){                
				keypadView = new KeypadViewDialog(context, 6, 5, settings.inputLength, settings.sequentialKey, editCharSize, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol, width, settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);                
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 7){                
				keypadView = new KeypadViewDialog(context, 7, 5, settings.inputLength, settings.sequentialKey, editCharSize, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol, width, settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);                
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 8){                
				keypadView = new KeypadViewDialog(context, 8, 5, settings.inputLength, settings.sequentialKey, editCharSize, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol, width, settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 9){                
				keypadView = new KeypadViewDialog(context, 9, 5, settings.inputLength, settings.sequentialKey, editCharSize, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol, width, settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language);                
				keypadView.setKeypadActionListener(this);                    
			}       
			// A type outside 4 to 9 creates nothing, so this re-shows and re-records the previous
			// keypad.
			keypadView.setVisibility(View.VISIBLE);
			settings.currentKeypadType = keypadView.keypadType;
		}
		// The container holds only the current keypad; removeAllViews drops the old one before the
		// new one is attached.
		if (keypadContainer != null) {
			keypadContainer.removeAllViews();
			keypadContainer.addView(keypadView);
		}
	}

	/**
	 * Creates the keypad of the given type with the current keypad width.
	 */
	private void createKeypad(int keypadType) {
		// Used for layout switches inside the session, so every layout keeps the width chosen in
		// showKeypad.
		createKeypad(keypadType, keypadWidth);
	}

	/**
	 * Remove input data
	 */
	private void deleteLastKey() {
		// we need to remove last image view

		// update input container
		if (settings.inputType != 0
				&& settings.inputType != 2
				&& settings.inputType != 3
				&& settings.inputType != 4) {
			// Both branches remove the cursor pair first, so the last child is a character view;
			// the cursor is re-added afterwards, including when the strip is already empty.
			handler.removeCallbacks(hideRunnable);
			if(settings.showCursor){
				removeCursor(inputLayout);
			}
			int childCount = inputLayout.getChildCount();
			if (childCount > 0) {
				inputLayout.removeViewAt(childCount - 1);
				if(settings.showCursor){
					addCursor(inputLayout,context);
				}                
				scrollToEnd();
			} else {
				if(childCount == 0 && settings.showCursor){
					addCursor(inputLayout,context);
				}
			}
		} else {
			handler.removeCallbacks(hideRunnable);
			if(settings.showCursor){
				removeCursor(inputLayout);
			}
			int childCount = inputLayout.getChildCount();
			if (childCount > 0) {
				inputLayout.removeViewAt(childCount - 1);
				if(settings.showCursor){
					addCursor(inputLayout,context);
				}
				scrollToEnd();
			}else{
				if(childCount == 0 && settings.showCursor){
					addCursor(inputLayout,context);
				}
			}
		}
		// remove the stored data
		if(settings.dummyData.length() > 0){
			// Drops the last 16-byte block. Example: 3 keys hold 48 bytes, and 32 are kept.
			// Deleting the only key sets storedData to null. A failure completes the dialog with
			// the exception message.
			try {
				// remove 1 block from the last
				if (settings.inputLength > 1) {
					byte newStoredData[] = new byte[(settings.inputLength - 1) * 16];
					System.arraycopy(settings.storedData, 0, newStoredData, 0,
							(settings.inputLength - 1) * 16);
					settings.storedData = newStoredData;
					settings.inputLength--;
				} else {
					settings.storedData = null;
					settings.inputLength = 0;
				}
			} catch (Exception e) {
				completeTransKey(e.getMessage());
				DebugLog.logDebug(ResourceNames.decode(""), e.getStackTrace().toString());
				return;
			}
			// Trims one dummy character so its length keeps matching inputLength.
			settings.dummyData = settings.dummyData.substring(0,
					settings.dummyData.length() - 1);
		}
	}

	/**
	 * 취소 처리.
	 */
	private void cancelTransKey(String errorString) {
		// Removes the cursor and stops the hide timer before notifying. The input is cleared only
		// when finished is set, as on the cancel key, back and finishTransKey(false).
		if(settings.showCursor){
			removeCursor(inputLayout);
		}
		handler.removeCallbacks(hideRunnable);
		if (clearButton != null && clearButtonUsed) {
			clearButton.setVisibility(View.INVISIBLE);
		}
		if (actionListener != null) {
			Intent intent = new Intent();
			// Put the error into the result
			if (errorString != null && errorString.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorString);
			}
			actionListener.cancel(intent);
		}
		if(finished){
			ClearAllData();
		}
	}

	/**
	 * 입력된 키를 암호화하여 저장하고 input box 에 표시한다.
	 */
	private boolean processKeyInput(KeyButton button) {
		// Only non-negative codes and space (-4) are stored. At maxLength the key is rejected, and
		// a toast appears only when maxLengthMessage is non-empty.
		if(button.keyCode >= 0 || button.keyCode == -4){ 
			if(settings.maxLength <= settings.inputLength){
				if(settings.maxLengthMessage == null){
					return false;
				}
				if(settings.maxLengthMessage.length() == 0){
					return false;
				}
				if(toast != null){
					toast.setText(settings.maxLengthMessage);
				}else{
					toast = Toast.makeText(context, settings.maxLengthMessage, Toast.LENGTH_LONG);                           
				}
				int gap = 0;
				// Moves the toast up from its default position by a tenth of the keypad's screen
				// height.
				gap = gap - keypadView.screenMetrics.height/10;
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, gap);
				toast.show();
				return false;
			}
			byte arrayData[] = new byte[16];
			// Block layout: byte 0 is the keypad type + 1, byte 1 is the key code + 1, and bytes 2
			// to 15 are random or zero. Example: key code 3 on keypad 5 starts 6, 4.
			arrayData[0] = (byte) (keypadView.keypadType + 1);
			arrayData[1] = (byte) (button.keyCode + 1);
			if(sameKeyEncrypt){
				try {
                    SecureRandom random = SecureRandom.getInstance(StringTable.decode(""));
					byte[] bytes = new byte[14];
					random.nextBytes(bytes);
					System.arraycopy(bytes, 0, arrayData, 2, bytes.length);    
				} catch (NoSuchAlgorithmException e) {
					Random random = new SecureRandom();
					byte[] bytes = new byte[14];
					random.nextBytes(bytes);
					System.arraycopy(bytes, 0, arrayData, 2, bytes.length);
					e.printStackTrace();
				}    
			}

			// -4 키는 고정된 값으로 저장한다.
			if(button.keyCode == -4){
				// Space is stored as the fixed pair 6, 37 whatever the layout; random bytes set
				// above remain.
				arrayData[0] = 6;
				arrayData[1] = 37;
			}

			byte[] encryptedData = null;

			try {
				encryptedData = cipher.encryptData(arrayData, 16);
				if (settings.inputLength > 0) {
					// Keeps storedData at exactly inputLength × 16 bytes. Example: with 2 keys
					// stored, a 48-byte array is built. inputLength is incremented only after
					// encryption succeeds, so a failure leaves the data unchanged.
					byte[] newStoredData = new byte[(settings.inputLength + 1) * 16];
					System.arraycopy(settings.storedData, 0, newStoredData, 0,
							settings.storedData.length);
					System.arraycopy(encryptedData, 0, newStoredData,
							settings.storedData.length, encryptedData.length);
					settings.storedData = newStoredData;                       
				} else {
					settings.storedData = encryptedData;                        
				}            
				settings.inputLength++;    
			} catch (Exception e) {
				completeTransKey(e.getMessage());
				DebugLog.logDebug(ResourceNames.decode(""), e.getStackTrace().toString());
				return false;
			}

			onKeyProcessed(button);

			// A random printable character is added to dummyData after each stored key, so its
			// length tracks inputLength.
			char c = randomChar(button.keyCode);                  
			settings.dummyData += c;

			// 이미지 또는 텍스트로 처리된 결과를 input box 에 표시한다.
			if(settings.inputType != 0 
					&& settings.inputType != 2
					&& settings.inputType != 3
					&& settings.inputType != 4){                                     
				appendMaskedChar(button);                    
			} else {
				// image
				addKeyImage(button);
			}
		}

		// Makes shift one-shot: after a key on layout 6 or 8 while shift is off, the keypad drops
		// back to 5 or 7. Example: -6 on 5 opens 6, then one letter returns to 5. This also runs
		// for non-character codes that reach here.
		if (settings.useShiftOption && shiftOn == false) {
			if (keypadView.keypadType == 6) {
				createKeypad(5);
			} else if (keypadView.keypadType == 8) {
				createKeypad(7);
			}
		}

		return true;
	}

	/**
	 * 입력된 글자를 input box 에 추가하여 이미지로 만들어 주는
	 * 메소드
	 * @param button
	 */
	private void addKeyImage(KeyButton button){
		// Masks the previous character first, so at most the newest key is shown as a readable
		// image.
		replaceLastMask();

		String label = ITranskeyCommon.getLabel(keypadView.keypadType, button.keyCode);
        int id = context.getResources().getIdentifier(label, StringTable.decode(""), context.getPackageName());
		Drawable draw = context.getResources().getDrawable(id);
		
		// Input type 3 never shows the key image; the mask image is used immediately.
		if( settings.inputType == 3 ){
			id = context.getResources().getIdentifier(inputPasswordImage, ResourceNames.decode(""), context.getPackageName());
			draw = context.getResources().getDrawable(id);                        
		}

		// Remove the cursor if it is already exist as it will be added again
		if(settings.showCursor){
			removeCursor(inputLayout);
		}

        ImageView imageView = new KeyImageView2(this, context);
		if( Build.VERSION.SDK_INT <= 3 ){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 7;
			imageView.setLayoutParams(params);
		}

		if(settings.editCharReduceRate > 0){                            
			int fullWidth = (int) ((float)(draw.getIntrinsicWidth()) * (100 - settings.editCharReduceRate)/100 * keypadView.getEditCharScaleRate());
			int fullHeight = (int) ((float)(draw.getIntrinsicHeight()) * (100 - settings.editCharReduceRate)/100 * keypadView.getEditCharScaleRate());
			float editBoxHeight = inputField.getHeight();                        
			// Scaled images taller than the input field shrink to 75% of its height. Example: 60
			// by 80 in a 64-pixel field gives a ratio of 0.6, so 36 by 48.
			if(fullHeight > editBoxHeight){
				float ratio = (float) (editBoxHeight*0.75 / fullHeight) ;
				int reWidth = (int)((float)(fullWidth)*ratio);
				int reHeight = (int)((float)(fullHeight)*ratio);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(reWidth, reHeight));                            
			}else{
				imageView.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, fullHeight));
			}        
		}
		imageView.setImageDrawable(draw);
		inputLayout.addView(imageView);
		// The newest image is either masked at once or after hideDelay seconds (2 gives 2000 ms);
		// input type 4 never posts the timer, so its last image stays until the next key or
		// completion.
		if(settings.maskImmediately){
			replaceLastMask();
		}else{
			// Add timer
			handler.removeCallbacks(hideRunnable);
			if(settings.inputType != 4){
				handler.postDelayed(hideRunnable, hideDelay*1000);
			}
		} 
		if(settings.showCursor){
			addCursor(inputLayout,context);
		}        
	}

	/**
	 * 입력된 글자를 마스크 텍스트 뷰로 input box 에 추가한다.
	 * 
	 * @param button
	 */
	private void appendMaskedChar(final KeyButton button) {
		// Remove the cursor if it is already exist as it will be added again
		if(settings.showCursor){
			// Text masks are empty text views sized from the saved field size; the cursor pair is
			// moved to stay after the new mask.
			removeCursor(inputLayout);
		}
		TextView textView = new MaskTextView(this, context);
		textView.setText(emptyText);
		textView.setTextColor(Color.BLACK);
		float tempSize = textSize;
		if (settings.editCharReduceRate > 0) {
			tempSize = tempSize * (100 - settings.editCharReduceRate)/ 100 * keypadView.getScaleRate();
			textView.setTextSize(tempSize);
		} else {
			textView.setTextSize(tempSize);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (3 * density);
		textView.setLayoutParams(params);                
		inputLayout.addView(textView);
		if(settings.showCursor){
			addCursor(inputLayout,context);
		}
		if(!settings.maskImmediately){
			// Add timer
			handler.removeCallbacks(hideRunnable);
			if(settings.inputType != 4){
				handler.postDelayed(hideRunnable, hideDelay*1000);
			}
		}
	}

	/**
	 * 마지막으로 입력된 글자를 마스크 이미지로 바꾼다.
	 */
	final void replaceLastMask() {
		// Swaps the last character view for the mask image, for image input types 2, 3 and 4 only.
		// The cursor pair is removed first so the last child is a character, and the cursor is
		// restored only if it was present.
		if (settings.inputType == 2 || settings.inputType == 3 
				|| settings.inputType == 4) {
			
			boolean removedCursor = false;
			if(settings.showCursor){
				removedCursor = removeCursor(inputLayout);
			}
			int childCount = inputLayout.getChildCount();
			if (childCount > 0) {
				if(settings.inputType == 4){
					if(childCount >= 1){
						inputLayout.removeViewAt(childCount - 1);
					}                                     
				}else{
					inputLayout.removeViewAt(childCount - 1);
				}
				int id = context.getResources().getIdentifier(
						inputPasswordImage, StringTable.decode(""), context.getPackageName());
				Drawable draw = context.getResources().getDrawable(id);
				ImageView imageView = new MaskImageView(this, context);
				if(settings.editCharReduceRate > 0){                            
					int fullWidth = (int) ((float)(draw.getIntrinsicWidth()) * (100 - settings.editCharReduceRate)/100 * keypadView.getEditCharScaleRate());
					int fullHeight = (int) ((float)(draw.getIntrinsicHeight()) * (100 - settings.editCharReduceRate)/100 * keypadView.getEditCharScaleRate());
					float editBoxHeight = inputField.getHeight();                        
					if(fullHeight > editBoxHeight){
						float ratio = (float) (editBoxHeight*0.75 / fullHeight) ;
						int reWidth = (int)((float)(fullWidth)*ratio);
						int reHeight = (int)((float)(fullHeight)*ratio);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(reWidth, reHeight));                            
					}else{
						imageView.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, fullHeight));
					}        
				}
				// On API level 3 and below, these params replace the scaled size computed above.
				if( Build.VERSION.SDK_INT <= 3 ){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					imageView.setLayoutParams(params);
				}
				imageView.setImageDrawable(draw);
				if(settings.inputType == 4){
					if (childCount >= 1){
						// After the removal, childCount - 1 is the end of the strip, so the mask
						// is in effect appended.
						inputLayout.addView(imageView, childCount - 1);
					}
				}else{
					inputLayout.addView(imageView);
				}
				if (settings.showCursor && removedCursor) {
					addCursor(inputLayout,context);
				}
			}
		}
	}

	/**
	 * Add Cursor(Vertical line).
	 *
	 */
	private void addCursor(LinearLayout layout, Context targetContext) {
		// The cursor is two views: a 2-pixel CursorView line and an invisible mask-sized image
		// that reserves one character's width after it; removeCursor removes them together.
		CursorView cv = new CursorView(targetContext);
		// vertical line width
		int w = 2;
		cv.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(cv);
		
		int id = context.getResources().getIdentifier(inputPasswordImage, ResourceNames.decode(""), context.getPackageName());
		Drawable draw = context.getResources().getDrawable(id);
		ImageView imageView = new ImageView(targetContext);
		imageView.setImageDrawable(draw);
		if(settings.editCharReduceRate > 0){
			int fullWidth = (int) ((float)(draw.getIntrinsicWidth()) * (100 - settings.editCharReduceRate)/100 * keypadView.getEditCharScaleRate());                        
			int fullHeight = (int) ((float)(draw.getIntrinsicHeight()) * (100 - settings.editCharReduceRate)/100 * keypadView.getEditCharScaleRate());
			float editBoxHeight = inputField.getHeight();                        
			if(fullHeight > editBoxHeight){
				float ratio = (float) (editBoxHeight*0.75 / fullHeight) ;
				int reWidth = (int)((float)(fullWidth)*ratio);
				int reHeight = (int)((float)(fullHeight)*ratio);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(reWidth, reHeight));                            
			}else{
				imageView.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, fullHeight));
			}        
		}
		imageView.setVisibility(View.INVISIBLE);
		layout.addView(imageView);                        
	}

	/**
	 * Remove Cursor(Vertical line).
	 *
	 */
	private boolean removeCursor(LinearLayout layout) {
		// Finds the first CursorView, removes it and the view after it, and returns true;
		// getChildAt past the end returns null, so a trailing CursorView is removed alone. Returns
		// false when there is no cursor.
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = layout.getChildAt(i);
			View v2 = layout.getChildAt(i + 1);
			if(v instanceof CursorView){
				layout.removeView(v);
				if(v2 != null) layout.removeView(v2);
				return true;
			}
		}
		return false;
	}

	/**
	 * 입력 영역을 끝까지 스크롤한다.
	 */
	final void scrollToEnd(){                
		// Keeps the newest character visible after a deletion shortens the strip.
		scrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * 더미 데이터에 쓸 임의의 문자(33 ~ 125)를 만든다.
	 */
	private char randomChar(int keyCode) {
		// nextInt(93) gives 0 to 92, so the result spans 33 ('!') to 125 ('}'). If the requested
		// algorithm is unavailable, the character 0 is returned.
		int ret;
		try {
			ret = SecureRandom.getInstance( StringTable.decode("") ).nextInt(93);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logDebug(ResourceNames.decode(""), e.getStackTrace().toString());
			return 0x00;
		}
		return (char) (ret + 33);
	}

	/**
	 * 키입력 사운드를 로드한다.
	 */  
	private void loadSound(Context context){
		// Any earlier pool is released before a new one with up to 5 streams is made; if the sound
		// resource is not found, soundId keeps its previous value.
		if(soundPool != null) soundPool.release();
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int id = this.context.getResources().getIdentifier(ResourceNames.decode(""), StringTable.decode(""), context.getPackageName());
		if(id != 0){
			soundId = soundPool.load(context, id, 1);   
		}
	}

	/**
	 * The default back handling is followed by the cancel path with finished set, so the input is
	 * cleared and the listener receives cancel.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		if(settings.showCursor){
			removeCursor(inputLayout);
		}
		finished = true;
		this.dismiss();
		cancelTransKey(null);
	}

	/**
	 * Each show starts empty: the input is cleared, the keypad is rebuilt at keypadWidth, the
	 * frame is sized to the keypad width plus two side margins, and the label becomes the title.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        if(keypadView != null) {
            keypadView.setVisibility(View.VISIBLE);
        }
        ClearAllData();
		createKeypad(this.keypadType, keypadWidth);

        if(((int) keypadView.getKeypadWidth()) > 0) {
            int defaultSideMargin = (int) resources.getDimension(resources.getIdentifier(ResourceNames.decode(""), StringTable.decode(""), context.getPackageName()));
            findViewById(resources.getIdentifier(ResourceNames.decode(""), StringTable.decode(""), context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams((int)keypadView.getKeypadWidth() + 2 * defaultSideMargin, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            findViewById(resources.getIdentifier(ResourceNames.decode(""), StringTable.decode(""), context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(keypadWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView titleBar = (TextView) this.findViewById(resources.getIdentifier(ResourceNames.decode(""), StringTable.decode(""), context.getPackageName()));
        if(titleBar != null) titleBar.setText(settings.label);
        resumeCursor();          
        updateInputState();   
		// When the keypad view reports itself unsupported, the input is cleared again.
		if(!keypadView.isSupported()){
			ClearAllData();
		}
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * TransKey Dialog 닫힘 처리를 시작합니다.
	 * @param finishSuccess false 일 경우 입력된 데이터를 모두 초기화 하고, 콜백에 'Cancel' Event 를 호출합니다.
	 */
	public void finishTransKey(boolean finishSuccess) {
		// The state is refreshed before closing; true sends the result through done, and false
		// cancels and clears the input.
		updateInputState();
		finished = true;
		this.dismiss();
		if(finishSuccess){
			completeTransKey(null);
		} else {                        
			cancelTransKey(null);
		}
	}

	/**
	 * TransKey Dialog 에 콜백을 받을 ITransKeyActionListener 를 등록합니다.
	 * @param listener ITransKeyActionListener 인터페이스
	 */
	public void setTransKeyListener(ITransKeyActionListener listener) {
		// Replaces any earlier listener; only one action listener is kept.
		actionListener = listener;
	}

	/**
	 * TransKey Dialog 에 콜백을 받을 ITransKeyActionListenerEx 를 등록합니다.
	 * @param listener ITransKeyActionListenerEx 인터페이스
	 */
	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		extendedListener = listener;
	}

	/**
	 * TransKey Dialog 에 ITransKeyCallbackListener 를 등록합니다.
	 * @param callback ITransKeyCallbackListener 인터페이스
	 */
	public void setTransKeyListenerCallback(ITransKeyCallbackListener callback) {
		callbackListener = callback;
	}

	/**
	 * TransKey Dialog 에 그려지는 커서를 보여줍니다.
	 */
	public void resumeCursor() {
		// Adds a cursor without removing an existing one, so calling it twice leaves two cursor
		// pairs; pauseCursor removes one pair per call.
		if(settings.showCursor){
			addCursor(inputLayout, context);
		}               
	}

	/**
	 * TransKey Dialog 에 그려지는 커서를 숨깁니다.
	 */
	public void pauseCursor() {
		if(settings.showCursor){
			removeCursor(inputLayout);
		}
	}

	/**
	 * TransKey Dialog 가 보여지는지 알 수 있습니다.
	 * @return TransKey Dialog 가 현재 화면에 보여지는 상태이면 true, 아니면 false 를 반환합니다.
	 */
	public boolean isShowKeypad() {
		return this.isShowing();
	}

	/**    
	 * TransKey 에서 사용하는 데이터에 대한 암호화에 사용하는 secureKey 를 바이트 배열로 가져옵니다.
	 * @return secureKey 바이트 배열을 반환합니다.
	 */
	public byte[] getSecureKey() {
		// Returns what the cipher holds, which may be a key set from the intent, derived from the
		// seed or generated.
		return cipher.getSecureKey();
	}

	/**
	 * TransKey 에서 사용하는 secureKey 를 바이트 배열로 지정합니다.
	 * @param keyBytes secureKey 바이트 배열를 입력합니다.
	 */
	public void setSecureKey(byte[] keyBytes) {
		// Input already encrypted under the old key is kept, and new blocks use the new key.
		cipher.setSecureKey(keyBytes);
	}

	/**
	 * Command to clear all cached data.
	 * This will not close the keypad.
	 * Only resets all current data which is entered by the user.
	 */
	public void ClearAllData() {
		// Empties the strip and resets the three input fields together, then refreshes the hint
		// and clear button; settings must already exist.
		if (inputLayout != null && inputLayout.getChildCount() > 0) {
			inputLayout.removeAllViews();
		}
		settings.storedData = null;
		settings.inputLength = 0;
		settings.dummyData = emptyText;
		updateInputState();
	}

	/**
	 * 입력 상태(힌트, 클리어 버튼, 스페이스키)를 업데이트 합니다.
	 */
	private void updateInputState(){
		// Empty input shows the grey hint and hides the clear button; any input hides the hint and
		// shows the clear button when it is enabled.
		if ( settings.inputLength == 0 ) {
			if(inputField != null){
				inputField.setHint(settings.hint);
				inputField.setVisibility(View.VISIBLE);
				inputField.setHintTextColor(Color.GRAY);
			}                
			if (clearButton != null && clearButtonUsed) clearButton.setVisibility(View.INVISIBLE);                
		} else {
			if(inputField != null){
				inputField.setHint(emptyText);
			}                
			if( clearButton != null && clearButtonUsed) clearButton.setVisibility(View.VISIBLE);                
		}

		// 입력한도에 도달했을 경우
		if(settings.maxLength <= settings.inputLength){            
			return;
		}
		// 입력한도에 도달하지 않았을 경우, 스페이스키 처리
		updateSpaceKey();
	}

	public int getInputLength() {    
		return settings.inputLength;        
	}

	/**
	 * Two hex characters per byte: "ab01" gives 0xAB, 0x01. An odd length throws on the last
	 * charAt, and a non-hex character contributes -1.
	 */
	public byte[] toByteArray(String hexString) {
		int hexStringLength = hexString.length(); 
		byte[] byteArray = new byte[hexStringLength / 2]; 
		for (int i = 0; i < hexStringLength; i += 2) { 
			byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i + 1), 16)); 
		} 
		return byteArray; 
	}

	/**
	 * Passes the seed with an empty salt array, 1024 and 16 to ResourceNames.deriveKey;
	 * loadSettings uses the result as the cipher key.
	 */
	public byte[] generateKey(byte[] passPhrase) throws Exception {
		return ResourceNames.deriveKey(StringTable.decode(""), passPhrase, new byte[] { }, 1024, 16);
	}

	/**
	 * Reports the keypad view's own visibility rather than the dialog's; false before any keypad
	 * is created.
	 */
	public boolean isShown() {
		if (keypadView != null) {
			return keypadView.isShown();
		} else {
			return false;
		}
	}

	/**
	 * 공개키 암호화 응답 포멧
	 * @param strData
	 * @param commonKey
	 * @return
	 */
	private String rsaEncryptPayload(String strData, byte[] commonKey){
		// Result layout: encrypted-key length, padded to four characters, then the base64 key,
		// then random filler up to 256 characters, then the data length padded the same way, then
		// the data. Any exception returns null.
		try{
			// rsa
			KeyFactory keyFactory = KeyFactory.getInstance(ResourceNames.decode(""));
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT));
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			Cipher pCipher = Cipher.getInstance(StringTable.decode(""));
			pCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Only the symmetric key is RSA-encrypted; the data goes in after it as given.
			byte [] cipherText = pCipher.doFinal(commonKey);

			// Base64
			String encryptedKey = String.format(ResourceNames.decode(""), Base64.encodeToString(cipherText, Base64.DEFAULT));
			encryptedKey = encryptedKey.replace(StringTable.decode(""), "");
			// Example: a 172-character key gets 84 filler characters; a key longer than 256 gives
			// a negative length and no filler.
			String randomString = randomString(256-encryptedKey.length());

			String strEncryptedKeySize = String.valueOf(encryptedKey.length());
			String strDataSize = String.valueOf(strData.length());
			int nSizeKey = strEncryptedKeySize.length();
			int nSizeData = strDataSize.length();            

			// 길이 문자열을 4자리로 채운다.
			for(int i=0; i<4-nSizeKey; i++) strEncryptedKeySize = ResourceNames.decode("") + strEncryptedKeySize;
			for(int i=0; i<4-nSizeData; i++) strDataSize = StringTable.decode("") + strDataSize;

			return strEncryptedKeySize + encryptedKey + randomString + strDataSize + strData;
		}catch(Exception e){
			return null;
		}      
	}

	/**
	 * Each character is a lowercase letter (97 + 0 to 25) or a single digit, chosen with equal
	 * odds; a length of zero or less gives an empty string.
	 */
	private String randomString( int len ) 
	{
		java.util.Random rand = new java.util.Random();
		StringBuffer temp = new StringBuffer();      

		for (int i =0; i < len; i++)
		{
			if(rand.nextBoolean()){
				temp.append((char)(rand.nextInt(26)+97));
			}else{
				temp.append(rand.nextInt(10));
			}            
		}                                
		return temp.toString();        
	}

	/**
	 * ReArrange Keypad Position For ScreenOrientation(LCDRotate)
	 * 
	 * @param isReArrangeKeypad
	 */
	public void setReArrangeKeapad(boolean isReArrangeKeypad) {
		// Also stored, so every later createKeypad pushes the same value to Utils again.
		reArrangeKeypad = isReArrangeKeypad;
        Utils.setReArrangeKeypad(context, reArrangeKeypad);        
	}

	/**
	 * Update Space Key which is clickable or not.
	 */
	private void updateSpaceKey() {                
		// Type 4 never disables the key. Other layouts disable it when the input is exactly full
		// and enable it otherwise.
		if(keypadView != null && settings != null){
			if(keypadView.keypadType != 4 && settings.maxLength == settings.inputLength){
				KeyButton kb = keypadView.getSpaceKey();
				if(kb != null) {
					kb.setClickable(false);
				}
			}else{
				KeyButton kb = keypadView.getSpaceKey();
				if(kb != null) {
					kb.setClickable(true);
				}
			}
		}
	}

	/**
	 * 입력완료 시 입력 길이가 설정된 Minimum Length 보다 짧을 때 알람창을 보여준다.
	 */
	private void showMinLengthMessage() {
		// Languages 0 and 2 get their own button text. The default title is minLength followed by
		// a suffix, and a non-empty minLengthMessage replaces it.
		String buttonText = ResourceNames.decode("");
		int nowlang = settings.language;
		if(nowlang == 0){
			buttonText = ResourceNames.decode("");
		}else if(nowlang == 2){
			buttonText = StringTable.decode("");
		}
		
		String oriMessage = settings.minLength + StringTable.decode("");
		String defaultMessage = oriMessage;
		
		if(settings.minLengthMessage != null && settings.minLengthMessage.length()>0){
			defaultMessage = settings.minLengthMessage;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(defaultMessage).setPositiveButton(buttonText, new MaxLengthDialogClickListener(this)).show();
	}

	/**
	 * ClearButton Pressed
	 */
	@Override
	public void onClick(View v) {
		// Acts only on the clear button, and only while an action listener is set; it cancels the
		// toast and hide timer, clears the input, re-adds the cursor and reports input(2).
		if (!(actionListener == null || clearButton == null || v.getId() != clearButton.getId())) {
			// handle clear button press event
			if(toast != null){
				toast.cancel();
			}
			handler.removeCallbacks(hideRunnable);
			ClearAllData();
			resumeCursor();
			updateInputState();
			// 사용자 입력에 대한 행위 이벤트를 전달한다.
			if(extendedListener != null) extendedListener.input(2);
		}
	}

	/**
	 * Play the key sound in normal ringer mode.
	 */
	private void playKeySound(KeyButton button) {        
		// Plays only in normal ringer mode with sound enabled and a loaded sound, at full volume
		// on both channels with no loop and a rate of 1.
		AudioManager aManager = (AudioManager) context.getSystemService(StringTable.decode(""));        
		if(aManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL && settings.playButtonSound){        
			if(soundId != 0) soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	private void onKeyProcessed(KeyButton button) {
		boolean isPlayResButtonSound = settings.playButtonSound;        
	}

	/**
	 * Provides the device key string that fillResultIntent signs when the list option is 1.
	 */
	private String getCommonPayload() {
		return ITranskeyCommon.getDeviceKey(context);
	}

	/**
	 * Returning true reports the event as already populated, so no text from the dialog's views is
	 * added to accessibility events.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	/**
	 * '완료' 버튼의 활성 상태를 설정
	 * @param isEnabled 완료 버튼 활성 상태
	 */
	public void setCompleteNaviBtnEnable(boolean isEnabled) {
		// Before onCreate this only records the value; afterwards it toggles the enabled state but
		// not the visibility set during creation.
		completeEnabled = isEnabled;
		if (completeButton != null) {
			completeButton.setEnabled(isEnabled);
		}
	}

	/**
	 * '취소' 버튼의 활성 상태를 설정
	 * @param enable 취소 버튼 활성 상태
	 */        
	public void setCancelNaviBtnEnable(boolean enable) {
		// Like the complete setter, it changes visibility only if called before onCreate, which
		// reads cancelEnabled.
		this.cancelEnabled = enable;
		if (cancelButton != null) {
			this.cancelButton.setEnabled(enable);
		}
	}        
}

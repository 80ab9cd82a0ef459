/*
 * Runs an on-screen secure keypad inside a caller-supplied FrameLayout and stores every key press
 * as an encrypted 16-byte block, never as plain characters. init reads Intent extras into a
 * KeypadSettings and sets up the TransKeyCipher key. showKeypad then builds a KeypadView, whose
 * key and popup events come back through onKey and onDrawPopup. Each accepted key appends one
 * block to settings.cipherBytes, bumps inputLength and appends a random printable character to
 * dummyData; dummyData's length is the "anything entered" test used by the getters and
 * populateResult. On completion or cancellation populateResult packs hex cipher data, HMACs,
 * padding and an optional RSA-wrapped key into an Intent for ITransKeyActionListener. init must
 * run first, because settings and cipher are created there.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.b.Hmac;
import com.quarira.transkey.a.DebugLog;
import com.quarira.transkey.util.ResourceNames;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class TransKeyWebCtrl implements IKeypadActionListener {
	/**
	 * Drawable name that loadKeyImages looks up for positions whose character image is not
	 * resolved.
	 */
	static String inputPasswordResource = "transkey_input_password";

	static String cursorResource = "transkey_cursor";

	private static final String logTag = "TransKeyCtrl";

	/**
	 * Drawable name prefixes; loadKeyImages appends a character or key index to entries 0 to 3 to
	 * form a resource name.
	 */
	static String[] imagePrefixes = { PopupWindows.unscramble(""), ResourceNames.unscramble(""),
			PopupWindows.unscramble(""), ResourceNames.unscramble(""), PopupWindows.unscramble("") };

	/**
	 * Static, so shared by every instance. When set, the completion key clears the input instead
	 * of finishing, and reaching maxLength completes automatically.
	 */
	protected static boolean autoDone = false;

	ITransKeyActionListener actionListener;

	private Drawable normalButtonDrawable;

	int currentKeypadType;

	private Drawable specialButtonDrawable;

	private Drawable rightButtonDrawable;

	private LinearLayout.LayoutParams layoutParams;

	private SoundPool soundPool;

	private TransKeyCipher cipher;

	private KeypadView keypadView;

	private int soundId;

	private Drawable functionButtonDrawable;

	private KeypadSettings settings;

	ITransKeyActionListenerEx actionListenerEx;

	private FrameLayout keypadContainer;

	ITransKeyCallbackListener callbackListener;

	/**
	 * Used only as the log tag for key-processing messages.
	 */
	private final String className = this.getClass().getSimpleName();

	private Handler handler = new Handler();

	/**
	 * Counter passed to the extended listener's flow: it rises on accepted input and on autoDone
	 * clears, falls in BackSpace, and can be seeded by showKeypad(type, idx).
	 */
	private int currentIdx = 0;

	/**
	 * Top of the visible window frame, measured once by measureWindowTop and subtracted from popup
	 * y positions.
	 */
	int topOffset = 0;

	boolean windowTopMeasured = false;

	String naviImagePrefix = "";

	String currentImageName = "";

	int hideTimerDelay = 2;

	/**
	 * One-shot flag. When true, showKeypadOfType reshuffles the existing view instead of building
	 * a new one, and it is reset after every call.
	 */
	boolean reArrangeRequested = false;

	int pendingCount = 0;

	boolean keypadEnabled = true;

	Window window = null;

	/**
	 * One Toast is reused for repeated max-length warnings, so each new warning replaces the text
	 * of the last.
	 */
	Toast toast = null;

	/**
	 * Holds the two popup buttons, which are told apart by their tags 0 and 1 in drawKeyButtons.
	 */
	RelativeLayout popupLayout = null;

	/**
	 * With useShiftOption, true means shift is locked, so typing on a shifted keypad does not drop
	 * back to the base keypad.
	 */
	boolean shiftOn = false;

	/**
	 * Copied from the keypad view on every showKeypadOfType and used to scale the popup drawables.
	 */
	float scaleRate = 0;

	boolean preventCapture = false;

	boolean useAnimation = false;

	boolean reArrangeKeypad = true;

	/**
	 * When true, the hide and show animations are skipped and the container is never set to GONE.
	 */
	boolean keepKeypadVisible = false;

	boolean inputStarted = false;

	String alertTitle = "";

	boolean talkBackEnabled = false;

	boolean useCustomMaxAlert = false;

	boolean useCustomMinAlert = false;

	private boolean landscape = false;

	private boolean firstLayout = true;

	private float dragOffset = 0;

	/**
	 * When true, bytes 2 to 15 of every encrypted block, including padding blocks in
	 * populateResult, are filled from SecureRandom.
	 */
	boolean useRandomPadding = true;

	/**
	 * Set by setHeightOnKeypress. It is added to the popup's top, and any non-zero value turns off
	 * popups on keypad type 4.
	 */
	private int keypressHeight = 0;

	private int popupOffset = 0;

	private final String siteCode = "";

	private KeypadView[] keypadViews = new KeypadView[5];

	private boolean[] keypadFlags = new boolean[5];

	/**
	 * Base64 X.509 public key. When non-empty, populateResult adds an RSA-wrapped copy of the
	 * secure key to the result.
	 */
	private String rsaPublicKey = "";

	private Context context;

	Resources resources;

	/**
	 * Factor that turns the margin extras into pixels in readIntentExtras.
	 */
	private float scaledDensity;

	/**
	 * The context must be an Activity, because its Window is taken here; any other Context type
	 * fails the cast.
	 */
	public TransKeyWebCtrl(final Context context) throws Exception {
		this.context = context;
		this.resources = context.getResources();
		this.window = ((Activity) this.context).getWindow();

		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Read intent extras setting up the keypad options.
	 * 
	 * @param intent
	 *            data holding instructions from the calling process
	 */
	private void readIntentExtras(final Intent intent) {
		// A fresh settings object per call drops any input held in the previous one.
		this.settings = new KeypadSettings();

		// Crypt type 0 always generates a random key and ignores every key-related extra.
		final int type = intent.getIntExtra("mTK_cryptType", 0);

		String algo = intent.getStringExtra("mTK_cryptAlgorithm");

		if (algo == null) {
			algo = "SEED";
		}

		// The cipher algorithm defaults to SEED when the extra is missing.
		cipher = new TransKeyCipher(algo);

		final byte[] key = intent.getByteArrayExtra("");

		final byte[] saltArray = intent.getByteArrayExtra("");

		final int syncInterval = intent.getIntExtra("mTK_Pbkdf_initalVector", 0);

		if (type == 0) {
			cipher.generateSecureKey();
		} else {
			// No password bytes were given, so the raw mTK_secureKey extra is used if present;
			// otherwise a random key is generated.
			if (key == null) {

				byte[] bytes = intent.getByteArrayExtra("mTK_secureKey");

				if (bytes != null) {
					cipher.setSecureKey(bytes);
				} else {
					cipher.generateSecureKey();
				}

			} else {
				// Password bytes were given. With no salt the single-argument generateKey is used,
				// which means an empty salt and 1024 iterations. Otherwise the salt and the
				// iteration count from mTK_Pbkdf_initalVector are used.
				byte[] derivedKey = null;
				try {
					if (saltArray == null || saltArray.length == 0) {
						derivedKey = generateKey(key);
					} else {
						derivedKey = generateKey(key, saltArray, syncInterval);
					}
				} catch (NoSuchAlgorithmException e) {
					DebugLog.logDebug(ResourceNames.unscramble(""),
							e.getStackTrace().toString());

				} catch (InvalidKeySpecException e) {
					DebugLog.logDebug(ResourceNames.unscramble(""),
							e.getStackTrace().toString());

				} catch (UnsupportedEncodingException e) {
					DebugLog.logDebug(ResourceNames.unscramble(""),
							e.getStackTrace().toString());
				} catch (Exception e) {
					DebugLog.logDebug(PopupWindows.unscramble(""),
							e.getStackTrace().toString());

				}
				// Any exception above leaves derivedKey null, and the code then falls back to the
				// mTK_secureKey extra.
				if (derivedKey != null) {
					cipher.setSecureKey(derivedKey);
				} else {
					byte[] byteArrayExtra = intent.getByteArrayExtra("mTK_secureKey");

					cipher.setSecureKey(byteArrayExtra);
				}
			}
		}

		// The keypad type defaults to 5 and the max length to 16 when the extras are absent.
		settings.keypadType = intent.getIntExtra("mTK_keypadType", 5);

		settings.inputType = intent.getIntExtra("mTK_inputType", 0);

		settings.maxLength = intent.getIntExtra("mTK_maxLength", 16);

		settings.minLength = intent.getIntExtra("mTK_minLength", 0);

		settings.label = intent.getStringExtra("mTK_label");

		settings.disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);

		settings.disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");

		settings.disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);

		settings.sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);

		settings.showCursor = intent.getBooleanExtra("mTK_showCursor", false);

		settings.useAutoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);

		settings.useCustomCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false);

		settings.qwertyButtonMargin = intent.getFloatExtra("mTK_qwerty_button_margin", 1.0f);

		settings.numberButtonMargin = intent.getFloatExtra("mTK_number_button_margin", 1.0f);

		// delay time, 2 by default, 0 for none
		hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

		useCustomMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false);

		useCustomMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false);

		setAllKeypadFlags(true);

		// A non-positive maximum, such as -3, becomes 16.
		if (settings.maxLength <= 0) {
			settings.maxLength = 16;
		}

		if (settings.minLength < 0) {
			settings.minLength = 0;
		}

		// Any input type outside 0 to 4 falls back to 0. Later branches treat 0, 2, 3 and 4 alike
		// for images and single out 1.
		if (settings.inputType != 0 && settings.inputType != 1 && settings.inputType != 2
				&& settings.inputType != 3 && settings.inputType != 4) {
			settings.inputType = 0;
		}

		if (settings.label == null) {
			settings.label = "";
		}

		settings.extraDataMode = intent.getIntExtra("", 0);
		// Every value other than 1 becomes 0, so later code compares only against 1.
		if (settings.extraDataMode != 1) {
			settings.extraDataMode = 0;
		}

		settings.hint = intent.getStringExtra("mTK_setHint");

		settings.hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);

		settings.maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");

		settings.minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

		settings.keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);

		settings.keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);

		settings.keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

		// Margins are scaled to pixels and truncated. For example, 10 at a scaledDensity of 2.0
		// becomes 20, and 7 at 1.5 becomes 10.
		settings.keypadMargin = (int) (settings.keypadMargin * scaledDensity);
		settings.keypadTopMargin = (int) (settings.keypadTopMargin * scaledDensity);
		settings.keypadHighestTopMargin = (int) (settings.keypadHighestTopMargin * scaledDensity);

		settings.editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// Out-of-range values are clamped to 30, not to the default 40. For example, 120 becomes
		// 30, while an absent extra stays 40.
		if (settings.editCharReduceRate < 30 || settings.editCharReduceRate > 100) {
			settings.editCharReduceRate = 30;
		}

		settings.playResButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);

		settings.leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);

		settings.useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);

		settings.buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);

		settings.supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);

		settings.emptyKeyOption = intent.getBooleanExtra("", false);

		settings.language = intent.getIntExtra("mTK_Language", 0);

		settings.useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

		settings.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		preventCapture = settings.preventCapture;

		settings.useKeypadAnimation = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
		useAnimation = settings.useKeypadAnimation;

		settings.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);

		settings.numpadUseCancelButton = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);

		settings.alertDialogTitle = intent.getStringExtra("mTK_alertdialog_title");
		alertTitle = settings.alertDialogTitle;

		settings.disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);

		settings.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
		rsaPublicKey = settings.rsaPublicKey;

		settings.qwertyHeight = intent.getFloatExtra("mTK_qwerty_height", 0.0f);
		settings.numberHeight = intent.getFloatExtra("mTK_number_height", 0.0f);

		settings.useCustomDummy = intent.getBooleanExtra("mTK_use_custom_dummy", false);

		settings.disableDragEffect = intent.getBooleanExtra("mTK_disable_drag_effect", false);

		settings.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);

		settings.dummyString = intent.getStringExtra("mTK_use_dummy_string");

		// Existing views stay hidden until showKeypad makes them visible again.
		if (keypadView != null)
			keypadView.setVisibility(View.INVISIBLE);

		if (keypadContainer != null)
			keypadContainer.setVisibility(View.INVISIBLE);

		// The sound is loaded only when enabled; playKeySound also checks soundId, which stays 0
		// otherwise.
		if (settings.playResButtonSound) {
			loadSound(this.context);
		}

	}

	/**
	 * Initialize the TransKey controller instance.
	 * 
	 * @param intent
	 *            data holding instructions from the calling process
	 * @param frameLayout
	 *            container used to hold the keypad view
	 * @param relativeLayout
	 *            container used to hold the keypress popup view
	 */
	public void init(final Intent intent, final FrameLayout frameLayout, final RelativeLayout relativeLayout) {
		// The containers are stored before the extras are read, so readIntentExtras can hide the
		// container straight away.
		this.keypadContainer = frameLayout;
		this.popupLayout = relativeLayout;

		readIntentExtras(intent);

		// FLAG_SECURE on the Activity window stops screenshots and screen recording of the whole
		// window, not just the keypad. The early return skips only the second log line.
		if (preventCapture) {

			// Block screenshots of the keypad
			if (Build.VERSION.SDK_INT >= 14) {
				final Window myWindow = ((Activity) this.context).getWindow();
				myWindow.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
			}
			DebugLog.logInfo("TransKeyCtrl", PopupWindows.unscramble(""));
			return;
		}

		DebugLog.logInfo("TransKeyCtrl", ResourceNames.unscramble(""));
	}

	@Override
	public void onKey(final KeyButton keyButton) {
		// Key code -9 is ignored entirely: no sound and no space-key update.
		if (keyButton.keyCode == -9) {
			return;
		}

		// Removes the newest encrypted block and reports code 1 to the extended listener. Unlike
		// BackSpace, currentIdx is left unchanged.
		if (keyButton.keyCode == -8) {
			deleteLastKey();
			if (actionListenerEx != null) {
				actionListenerEx.input(1);
			}
		} else if (keyButton.keyCode == -6) {
			toggleShiftKey();
		} else {
			// Completion key. With autoDone it clears the input and reports code 2. Below
			// minLength it shows an alert or calls the min-length callback. Otherwise it hides the
			// keypad and reports done.
			if (keyButton.keyCode == -5) {
				if (autoDone) {
					if (toast != null) {
						toast.cancel();
					}
					ClearAllData();
					updateSpaceKeyIfNotFull();
					if (actionListenerEx != null) {
						currentIdx++;
						actionListenerEx.input(2);
					}
				} else if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
					if (!useCustomMinAlert) {
						showMinLengthAlert();
					} else {
						if (callbackListener != null) {
							callbackListener.minTextSizeCallback();
						}
					}
				} else {
					animateHideLayout(keypadContainer);
					completeWithMessage(null);
				}
				// This path returns after the sound, so the autoDone full-length check at the end
				// of onKey is skipped.
				playKeySound(keyButton);
				return;
			}

			// Cancels and returns without playing a sound.
			if (keyButton.keyCode == -10) {
				cancelWithMessage(null);
				return;
			}

			// Reshuffle request. Without sequentialKey it reshuffles the current type. With it,
			// types 5 and 6 switch to 7, and types 7 and 8 switch to 5. For any other type the
			// flag stays set until the next showKeypadOfType.
			if (keyButton.keyCode == -1) {
				reArrangeRequested = true;
				if (!settings.sequentialKey) {
					showKeypadOfType(keypadView.keyPadType);
				} else if (keypadView.keyPadType != 5 && keypadView.keyPadType != 6) {
					if (keypadView.keyPadType == 7 || keypadView.keyPadType == 8) {
						showKeypadOfType(5);
					}
				} else {
					showKeypadOfType(7);
				}
			} else if (keyButton.keyCode == -2) {
				if (!settings.disableSymbol) {
					if (keypadView.keyPadType != 9) {
						settings.previousKeypadType = keypadView.keyPadType;
						showKeypadOfType(9);
					}
				} else {
					String alertMsg = ResourceNames.unscramble("");
					if (settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0) {
						alertMsg = settings.disableSymbolMessage;
					}

					// The OK label depends on language: 0 and 2 each get their own string, and any
					// other value keeps the first one.
					String okButtonStr = PopupWindows.unscramble("");
					int language = settings.language;
					if (language != 0) {
						if (language == 2) {
							okButtonStr = ResourceNames.unscramble("");
						}
					} else {
						okButtonStr = PopupWindows.unscramble("");
					}

					String title = this.alertTitle;
					// An empty title is replaced in the field itself with a fixed default, so
					// later alerts, including showMinLengthAlert, also use that title.
					if (title == null || title.equals("")) {
						this.alertTitle = "\ud14c\uc2a4\ud2b8\ud0c0\uc774\ud2c0";
					}

					if (this.alertTitle.length() > 0) {
						new AlertDialog.Builder(this.context).setTitle(this.alertTitle)
								.setMessage(alertMsg)
								.setPositiveButton(okButtonStr, new DisableSymbolWithTitleListener(this))
								.show();
					} else {
						new AlertDialog.Builder(this.context).setTitle(alertMsg)
								.setPositiveButton(okButtonStr, new DisableSymbolNoTitleListener(this))
								.show();
					}
				}
			} else if (keyButton.keyCode == -3) {
				// Returns to the type stored by key -2, or to 5 when nothing was stored.
				if (settings.previousKeypadType == 0) {
					settings.previousKeypadType = 5;
				}
				showKeypadOfType(settings.previousKeypadType);
			} else {
				// Key -4 is dropped silently when disableSpace is set.
				if (settings.disableSpace && keyButton.keyCode == -4) {
					return;
				}

				// The extended listener hears about input only when processKeyInput accepts the
				// key.
				if (processKeyInput(keyButton)) {
					if (actionListenerEx != null) {
						currentIdx++;
						actionListenerEx.input(0);
					}
				}
			}
		}

		playKeySound(keyButton);
		updateSpaceKeyIfNotFull();

		// With autoDone, the keypad finishes as soon as the input reaches maxLength.
		if (autoDone && settings.maxLength == settings.inputLength) {
			animateHideLayout(keypadContainer);
			completeWithMessage(null);
		}
	}

	/**
	 * Slide the keypad container in from the bottom.
	 */
	private void animateShowLayout(final ViewGroup containerLayout) {
		// Slides the container up from one full height below its place over 300 ms. Making it
		// visible is left to the caller.
		if (useAnimation && !keepKeypadVisible) {
			final AnimationSet animationSet = new AnimationSet(true);
			final Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			a.setDuration(300);
			animationSet.addAnimation(a);

			containerLayout.startAnimation(animationSet);
		}
	}

	/**
	 * Refresh the currently active keypad view.
	 */
	public void showKeypad_changeOrientation() {
		// Unlike showKeypad, this rebuilds the current keypad type without clearing the input, so
		// entered data survives the rebuild. It does nothing when the keypad is not shown.
		setAllKeypadFlags(true);
		if (isShown()) {
			byte[] secureKey = cipher.getSecureKey();

			if (secureKey == null || secureKey.length == 0)
				cipher.generateSecureKey();

			if (keypadContainer != null) {
				keypadContainer.setVisibility(View.VISIBLE);
			}

			showKeypadOfType(currentKeypadType);
			updateSpaceKeyIfNotFull();
		}
	}

	/**
	 * Refresh the currently active keypad view.
	 * 
	 * @param type
	 *            type of keypad to show
	 */
	private void showKeypadOfType(final int type) {
		// Both the field and settings.keypadType are updated, because the new KeypadView reads its
		// type from settings.
		this.currentKeypadType = type;
		this.settings.keypadType = type;
		// The drawables are reloaded every time, because their scaling depends on the current
		// orientation.
		loadKeyDrawables();

		if (keypadView != null)
			keypadView.setVisibility(View.INVISIBLE);

		Utils.setReArrangeKeypad(context, this.reArrangeKeypad);

		// A normal switch recycles the old view and builds a new one. A reshuffle request instead
		// calls reArrangeKey on the existing view.
		if (reArrangeRequested == false) {

			recycleView(this.keypadView);

			keypadView = new KeypadView(this.context, this.settings, this.reArrangeRequested, null);

			keypadView.setKeypadActionListener(this);

		} else {
			if (keypadView != null)
				keypadView.reArrangeKey();
		}

		scaleRate = keypadView.getScaleRate();

		// The container always holds exactly one keypad view after this.
		keypadContainer.removeAllViews();
		keypadContainer.addView(keypadView);

		// The reshuffle flag is cleared here, so a reshuffle request affects only a single call.
		this.reArrangeRequested = false;

		keypadView.setVisibility(View.VISIBLE);

		DebugLog.logDebug("TransKeyCtrl", PopupWindows.unscramble("") + type + ResourceNames.unscramble("")
				+ keypadView);
	}

	/**
	 * Set the secure key.
	 * 
	 * @param secureKey
	 *            the secure key
	 */
	public void setSecureKey(final byte[] secureKey) {
		this.cipher.setSecureKey(secureKey);
	}

	/**
	 * Display the keypad.
	 * 
	 * @param type
	 *            the keypad type
	 */
	public void showKeypad(final int type) {
		// Makes sure a key exists, animates and shows the container, then clears any earlier input
		// before building the view of the requested type.
		this.currentKeypadType = type;

		byte[] secureKey = this.cipher.getSecureKey();
		if (secureKey == null || secureKey.length == 0)
			this.cipher.generateSecureKey();

		animateShowLayout(keypadContainer);
		if (keypadContainer != null) {
			keypadContainer.setVisibility(View.VISIBLE);
		}

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}
		ClearAllData();
		showKeypadOfType(type);
		updateSpaceKeyIfNotFull();

	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx 
									  _actionListener) {
		this.actionListenerEx = _actionListener;
	}

	/**
	 * Display the keypad.
	 * 
	 * @param _type
	 *            the keypad type
	 * @param _currentIdx
	 *            the current input index
	 */
	public void showKeypad(final int _type, final int _currentIdx) {
		// Same as showKeypad(type), but it also sets currentIdx and logs differently when the
		// current view is type 4.
		if (keypadView != null && keypadView.keyPadType == 4) {
			DebugLog.logDebug("TransKeyCtrl", PopupWindows.unscramble("") + keypadView);
		} else {
			DebugLog.logDebug("TransKeyCtrl", ResourceNames.unscramble("") + keypadView);
		}

		this.currentKeypadType = _type;
		this.currentIdx = _currentIdx;

		byte[] secureKey = this.cipher.getSecureKey();
		if (secureKey == null || secureKey.length == 0)
			this.cipher.generateSecureKey();

		animateShowLayout(keypadContainer);

		if (keypadContainer != null) {
			keypadContainer.setVisibility(View.VISIBLE);
		}

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}
		ClearAllData();
		showKeypadOfType(_type);
		updateSpaceKeyIfNotFull();

	}

	/**
	 * Slide the keypad container out to the bottom.
	 */
	private void animateHideLayout(final ViewGroup containerLayout) {
		// Slides the container down by its own height over 300 ms. Callers set it to GONE right
		// afterwards unless keepKeypadVisible is set.
		if (useAnimation && !keepKeypadVisible) {
			final AnimationSet animationSet = new AnimationSet(true);
			final Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			a.setDuration(300);
			animationSet.addAnimation(a);

			containerLayout.startAnimation(animationSet);
		}
	}

	/**
	 * Set the prompt text show above the keypad.
	 * 
	 * @param hint
	 *            the prompt text
	 * @param _maxMsg
	 *            the maximum length notification
	 */
	public void setOption(final String hint, final String _maxMsg) {
		// Changes settings in place, so it needs init to have run first.
		KeypadSettings options = this.settings;
		options.hint = hint;
		options.maxLengthMessage = _maxMsg;

		updateSpaceKeyIfNotFull();
	}

	/**
	 * Do finish action after the transKey task complete.
	 * 
	 * @param _flag
	 *            true to report completion, false to report cancellation
	 */
	public void finishTransKey(final boolean _flag) {
		// Releases the shift lock before reporting.
		shiftOn = false;

		updateSpaceKeyIfNotFull();

		// done or cancel
		if (_flag) {
			completeWithMessage(null);
		} else {
			cancelWithMessage(null);
		}

		// The stored reshuffle preference is reset to true whatever setReArrangeKeapad last set.
		Utils.setReArrangeKeypad(this.context, true);
	}

	/**
	 * Set the listener to handle completion or cancellation event.
	 * 
	 * @param _listener
	 *            the finish action listener
	 */
	public void setTransKeyListener(final ITransKeyActionListener _listener) {
		this.actionListener = _listener;
	}

	/**
	 * Set the callback listener to handle message and ui updates.
	 * 
	 * @param _callbackListener
	 *            the callback listener
	 */
	public void setTransKeyListenerCallback(final ITransKeyCallbackListener _callbackListener) {
		this.callbackListener = _callbackListener;
	}

	/**
	 * Get the secure key used to encrypt the input.
	 * 
	 * @return the secure key for this keypad session
	 */
	public byte[] getSecureKey() {
		return this.cipher.getSecureKey();
	}

	/**
	 * Update the state of the keypad space button.
	 */
	private void updateSpaceKey() {
		// The space key is made unclickable when the input is full, except on keypad type 4, and
		// made clickable again otherwise.
		if (keypadView != null && settings != null) {
			if (keypadView.keyPadType != 4 && settings.maxLength == settings.inputLength) {
				final KeyButton spaceButton = this.keypadView.getSpaceKey();
				if (spaceButton != null) {
					spaceButton.setClickable(false);
					return;
				}
			} else {
				final KeyButton spaceButton = this.keypadView.getSpaceKey();
				if (spaceButton != null)
					spaceButton.setClickable(true);
			}
		}
	}

	/**
	 * Play the key sound based on the state of the appropriate sound flags.
	 * 
	 * @param keyButton
	 *            the key to check for sound
	 */
	private void playKeySound(final KeyButton keyButton) {
		final Context ctx = this.context;
		// The system service name comes from ResourceNames.unscramble. A sound plays only in
		// normal ringer mode with the option on, and only if a sound was loaded.
		final AudioManager mgr = (AudioManager) ctx.getSystemService(ResourceNames.unscramble(""));
		int mode = mgr.getRingerMode();

		if (mode == AudioManager.RINGER_MODE_NORMAL && settings.playResButtonSound) {
			DebugLog.logDebug(PopupWindows.unscramble(""), ResourceNames.unscramble(""));
			if (soundId != 0)
				soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Populate the popup key view buttons: a background button and a text
	 * button laid over the pressed key.
	 */
	private void drawKeyButtons(final int textKeyId, final KeyButton keyButton) {

		// A non-zero keypress height turns off popups on keypad type 4.
		if (getKeypressHeight() != 0 && keypadView.keyPadType == 4) {
			return;
		}

		final int centerX = keyButton.centerX;
		final int centerY = keyButton.centerY;

		// Tag values used to find and reuse the two popup buttons across presses: tag 0 is the
		// background and tag 1 is the text.
		final int OVERLAY_POSITION_CENTER = 1;
		final int OVERLAY_POSITION_LEFT = 0;

		int type = keyButton.buttonType;

		Drawable fill_in_drawable;

		// Keypad type 4 always uses the special drawable. Otherwise buttonType 0 gets the normal
		// drawable, 10 gets the right-edge drawable, and every other type gets the function
		// drawable.
		if (keypadView.keyPadType == 4) {
			fill_in_drawable = specialButtonDrawable;
		} else {
			switch (type) {
			case 0:
				fill_in_drawable = normalButtonDrawable;
				break;
			case 10:
				fill_in_drawable = rightButtonDrawable;
				break;
			default:
				fill_in_drawable = functionButtonDrawable;
				break;
			}
		}

		RelativeLayout fl = popupLayout;
		int childcount = fl.getChildCount();

		// Set background image
		Button textKey = null;
		// Reuses an existing tag-0 button hidden by hideChildViews rather than adding a new one
		// for each press.
		if (childcount > 0) {
			for (int i = 0; i < childcount; i++) {
				View view = fl.getChildAt(i);
				Object tag = view.getTag();

				if (tag != null && (Integer) tag == OVERLAY_POSITION_LEFT) {
					textKey = (Button) view;
					textKey.setVisibility(View.VISIBLE);
				}
			}
		}

		if (textKey == null) {
			textKey = new Button(this.context);
			textKey.setTag(OVERLAY_POSITION_LEFT);
		}

		// Without a background drawable no popup is drawn; the new button is never added.
		if (fill_in_drawable == null) {
			return;
		}

		textKey.setBackgroundDrawable(fill_in_drawable);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int keyWidth = fill_in_drawable.getIntrinsicWidth();

		int keyHeight = fill_in_drawable.getIntrinsicHeight();

		// Intrinsic size scaled by scaleRate. For example, a 100x120 image at 1.5 becomes 150x180.
		int img_width = (int) (keyWidth * scaleRate);
		int img_height = (int) (keyHeight * scaleRate);
		// Raises the popup by 80% of its height above the key centre, corrected for the window top
		// and the keypress height. For example, centerY 900, height 180, topOffset 50 and keypress
		// 0 give 900-144-50 = 706.
		int top = centerY - (int) (img_height * 0.8) - topOffset + getKeypressHeight();

		// Set horizontal position
		int baseX;
		// buttonType 0 aligns the popup with the key's left edge, 10 aligns it with the right
		// edge, and other types centre it on the key.
		switch (type) {
		case 0:
			baseX = keyButton.leftEdge;
			break;
		case 10:
			baseX = keyButton.rightEdge - img_width;
			break;
		default:
			baseX = centerX - img_width / 2;
			break;
		}

		// Keypad type 4 gets only the background button, placed at the key's left edge and centre
		// line, with no text overlay.
		if (keypadView.keyPadType == 4) {
			int keypadLeft = keyButton.leftEdge;
			int keypadTop = centerY - topOffset;

			p.width = img_width;
			p.height = img_height;
			p.setMargins(keypadLeft, keypadTop, 0, 0);

			// No children means the button was just created and must be added; otherwise the
			// existing button only gets new layout params.
			if (childcount == 0) {
				fl.addView(textKey, p);
				return;
			}
			textKey.setLayoutParams(p);
			return;
		}

		// Key coordinates are turned into window-relative x for the popup layout.
		baseX -= getWindowLeft();

		p.width = img_width;
		p.height = img_height;
		p.setMargins(baseX, top, 0, 0);

		if (childcount == 0) {
			fl.addView(textKey, p);
		} else {
			textKey.setLayoutParams(p);
		}

		// After the count is refreshed, exactly one child means only the background exists, so the
		// text button is added below.
		childcount = fl.getChildCount();
		textKey = null;
		if (childcount > 0) {
			for (int i = 0; i < childcount; i++) {
				View view = fl.getChildAt(i);
				Object tag = view.getTag();

				if (tag != null && (Integer) tag == OVERLAY_POSITION_CENTER) {
					textKey = (Button) view;
					textKey.setVisibility(View.VISIBLE);
				}
			}
		}

		if (textKey == null) {
			textKey = new Button(this.context);
			textKey.setTag(OVERLAY_POSITION_CENTER);
		}

		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// textKeyId is the label drawable that onDrawPopup resolved for this key.
		Drawable drawable = resources.getDrawable(textKeyId);
		textKey.setBackgroundDrawable(drawable);

		double textWidth = drawable.getIntrinsicWidth();
		double yScale = 1.5;
		keyHeight = drawable.getIntrinsicHeight();

		// Text size is 1.5 times the intrinsic size, truncated, then scaled. For example, width 40
		// gives 60 and then 90 at scaleRate 1.5.
		int textKey_width = (int) ((int) (textWidth * 1.5) * scaleRate);
		p.width = textKey_width;
		p.height = (int) ((int) (keyHeight * 1.5) * scaleRate);

		// horizontal position
		double xRatio;
		double widthRatio;

		// Landscape uses a vertical factor of 1.1, a right-key shift of 0.3 and a width share of
		// 0.7. Portrait keeps 1.5 and uses 0.38 and 0.65.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			yScale = 1.1;
			xRatio = 0.3;
			widthRatio = 0.7;
		} else {
			widthRatio = 0.65;
			xRatio = 0.38;
		}

		// Function and special popups centre the text across the full width. Normal and right
		// popups centre it within the first widthRatio share. For example, in portrait with width
		// 150 and text 90: (int)(97.5-90)/2 = 3.
		int gapW;
		if (fill_in_drawable != normalButtonDrawable && fill_in_drawable != rightButtonDrawable) {
			gapW = (img_width - textKey_width) / 2;
		} else {
			gapW = (int) (img_width * widthRatio - textKey_width) / 2;
		}
		// The vertical gap is based on the width difference and scaled by yScale. For example,
		// (150-90)/2 = 30, which becomes 45 in portrait.
		int gapH = (img_width - textKey_width) / 2;

		// Right-edge popups shift the text right by xRatio of the popup width, for example
		// 150*0.38 = 57 px in portrait.
		p.setMargins(fill_in_drawable == rightButtonDrawable ? baseX + gapW + (int) (img_width * xRatio) : baseX + gapW,
				top + (int) (gapH * yScale), 0, 0);
		if (childcount == 1) {
			fl.addView(textKey, p);
			return;
		}
		textKey.setLayoutParams(p);
	}

	/**
	 * Show an alert indicating the minimum length for the text input.
	 */
	private void showMinLengthAlert() {
		// The default message is the minimum length followed by a fixed suffix. A non-empty custom
		// message replaces it.
		String alertMsg = this.settings.minLength + ResourceNames.unscramble("");

		if (this.settings.minLengthMessage != null
				&& this.settings.minLengthMessage.length() > 0) {
			alertMsg = this.settings.minLengthMessage;
		}

		String okButtonStr = PopupWindows.unscramble("");
		if (this.settings.language == 0) {
			okButtonStr = PopupWindows.unscramble("");
		} else if (this.settings.language == 2) {
			okButtonStr = ResourceNames.unscramble("");
		}

		if (this.alertTitle != null && this.alertTitle.length() > 0) {

			new AlertDialog.Builder(this.context).setTitle(this.alertTitle)
					.setMessage(alertMsg)
					.setPositiveButton(okButtonStr, new MinLengthWithTitleListener(this))
							.show();
			return;
		}
		new AlertDialog.Builder(this.context).setTitle(alertMsg)
				.setPositiveButton(okButtonStr, new MinLengthNoTitleListener(this))
				.show();
	}

	/**
	 * Build the RSA data format: encrypted secure key length, encrypted secure
	 * key, random filler, data length and data.
	 */
	private String buildRsaData(String cipherDataEx, byte[] secureKey) {
		// Wraps the secure key with RSA for the mTK_rsa_data_format extra. Any exception makes the
		// method return null, and that null is stored in the extra.
		try {
			X509EncodedKeySpec x509 = new X509EncodedKeySpec(Base64.decode(
					rsaPublicKey, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance(PopupWindows.unscramble(""));
			PublicKey publicKey = keyFactory.generatePublic(x509);

			String transformation = ResourceNames.unscramble("");
			Cipher rsaCipher = Cipher.getInstance(transformation);
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// Only the secure key is RSA-encrypted; cipherDataEx is appended as it is.
			byte[] encSecureKey = rsaCipher.doFinal(secureKey);
			String encrypted = Base64.encodeToString(encSecureKey, Base64.DEFAULT);
			String secureKeyStr = String.format(PopupWindows.unscramble(""), encrypted);
			secureKeyStr = secureKeyStr.replace(ResourceNames.unscramble(""), "");
			// Random filler pads the key section to 256 characters. For example, a 172-character
			// key string gets 84 filler characters, and a key string of 256 or more gets none.
			String randomStr = randomString(256 - secureKeyStr.length());

			String keyLen = String.valueOf(secureKeyStr.length());
			String fmtDataLength = String.valueOf(cipherDataEx.length());
			int keyLenDigits = keyLen.length();
			int dataLenDigits = fmtDataLength.length();

			// Both lengths are left-padded to four characters. For example, 172 gets one pad
			// character and 96 gets two.
			for (int i = 0; i < 4 - keyLenDigits; i++) {
				keyLen = PopupWindows.unscramble("") + keyLen;
			}

			for (int i = 0; i < 4 - dataLenDigits; i++) {
				fmtDataLength = ResourceNames.unscramble("") + fmtDataLength;
			}

			// Layout: key length (4), key string, filler, data length (4), then the data.
			return keyLen + secureKeyStr + randomStr + fmtDataLength + cipherDataEx;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Load all the drawables for the keypad buttons.
	 */
	private void loadKeyDrawables() {
		// Looks up the four popup backgrounds by name in the app package.
		String packageName = this.context.getPackageName();

		int resId = this.resources.getIdentifier(PopupWindows.unscramble(""),
				ResourceNames.unscramble(""), packageName);
		specialButtonDrawable = this.resources.getDrawable(resId);

		// In portrait with a custom numberHeight, only the special drawable is stretched
		// vertically.
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
				&& this.settings.numberHeight != 0) {
			specialButtonDrawable = scaleDrawable(specialButtonDrawable);
		}

		resId = this.resources.getIdentifier(PopupWindows.unscramble(""),
				ResourceNames.unscramble(""), packageName);
		normalButtonDrawable = this.resources.getDrawable(resId);

		resId = this.resources.getIdentifier(PopupWindows.unscramble(""),
				ResourceNames.unscramble(""), packageName);

		// An identifier of 0 means the first name is missing, so a second name is tried for the
		// function drawable.
		if (resId == 0) {
			resId = this.resources.getIdentifier(PopupWindows.unscramble(""),
					ResourceNames.unscramble(""), packageName);
		}
		functionButtonDrawable = this.resources.getDrawable(resId);

		resId = this.resources.getIdentifier(PopupWindows.unscramble(""),
				ResourceNames.unscramble(""), packageName);
		rightButtonDrawable = this.resources.getDrawable(resId);

	}

	/**
	 * Decrypts each stored block back to its keypad type and key index, and turns them into an
	 * image name in currentImageName. For input types 1 to 4 only the last position is resolved;
	 * the others use inputPasswordResource.
	 */
	private void loadKeyImages() {

		byte[] ivInfo = new byte[16];

		if (settings.inputLength > 0) {
			for (int j = 0; j < settings.inputLength; j++) {
				if (settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4
						&& settings.inputType != 1 || j == settings.inputLength - 1) {

					System.arraycopy(settings.cipherBytes, j * 16, ivInfo, 0, 16);

					byte[] decrypted = cipher.decryptData(ivInfo, 16);

					// Undoes the +1 offsets written by processKeyInput. For example, bytes 6 and 4
					// give table 5 and index 3, and the space block 0x06/0x25 gives table 5 and
					// index 36.
					int targetLine = decrypted[0] - 1;
					int targetIdx = decrypted[1] - 1;

					int codeWord;

					switch (targetLine) {
					case 4:
						codeWord = TransKeyActivity.STRING_TABLE4[targetIdx];
						break;
					case 5:
						codeWord = TransKeyActivity.STRING_TABLE5[targetIdx];
						break;
					case 6:
						codeWord = TransKeyActivity.STRING_TABLE6[targetIdx];
						break;
					case 7:
						codeWord = TransKeyActivity.STRING_TABLE7[targetIdx];
						break;
					case 8:
						codeWord = TransKeyActivity.STRING_TABLE8[targetIdx];
						break;
					case 9:
						codeWord = TransKeyActivity.STRING_TABLE9[targetIdx];
						break;
					default:
						codeWord = 0;
						break;
					}

					int pressedKey = (char) TransKeyCipher.DEC_WORD(codeWord);

					String imgRscId;

					// Letters become offsets from 'a' or 'A', for example 'c' gives 2. Digits use
					// the key index instead.
					if (Character.isLowerCase((char) pressedKey)) {
						pressedKey -= 97;

						imgRscId = imagePrefixes[0] + pressedKey;

					} else if (Character.isUpperCase((char) pressedKey)) {
						pressedKey -= 65;

						imgRscId = imagePrefixes[1] + pressedKey;

					} else if (Character.isDigit((char) pressedKey)) {
						imgRscId = imagePrefixes[2] + targetIdx;

					} else if (Character.isWhitespace((char) pressedKey)) {
						imgRscId = PopupWindows.unscramble("");

					} else if (targetIdx >= 10 && targetIdx < 21) {
						imgRscId = imagePrefixes[2] + targetIdx;

					} else {
						if (targetIdx >= 21) {
							targetIdx = targetIdx - 11;
						}
						imgRscId = imagePrefixes[3] + targetIdx;
					}

					this.currentImageName = imgRscId;

					int inputImgResId = this.context.getResources().getIdentifier(imgRscId,
							ResourceNames.unscramble(""), this.context.getPackageName());
					this.context.getResources().getDrawable(inputImgResId);
				} else {
					int inputImgResId = this.context.getResources().getIdentifier(inputPasswordResource,
							ResourceNames.unscramble(""), this.context.getPackageName());
					this.context.getResources().getDrawable(inputImgResId);
				}
			}
		}

	}

	/**
	 * Process a keystroke event whether from virtual or physical keyboard.
	 * 
	 * @param button
	 *            the key button pressed
	 * @return false if the input was rejected
	 * @throws NullPointerException
	 */
	private boolean processKeyInput(final KeyButton button) throws NullPointerException {
		DebugLog.logDebug(className, PopupWindows.unscramble(""));

		DebugLog.logDebug(className, ResourceNames.unscramble("")
				+ this.settings.maxLength + PopupWindows.unscramble("")
						+ this.settings.inputLength);

		// Only non-negative key codes and -4 create input. Other negative codes fall through and
		// return true with nothing changed.
		if (button.keyCode >= 0 || button.keyCode == -4) {
			hideChildViews();

			// Full input is rejected. With no message, or an empty one, it is rejected silently;
			// otherwise a toast or the custom callback reports it.
			if (this.settings.maxLength <= this.settings.inputLength) {
				if (this.settings.maxLengthMessage == null) {
					return false;
				}

				if (this.settings.maxLengthMessage.length() == 0) {
					return false;
				}

				if (useCustomMaxAlert == false) {

					if (this.toast != null) {
						this.toast.setText(this.settings.maxLengthMessage);
					} else {
						this.toast = Toast.makeText(this.context, this.settings.maxLengthMessage,
								Toast.LENGTH_LONG);
					}

					// Moves the toast up by a tenth of the overlay height.
					int mBottom = 0 - keypadView.overlay.height / 10;
					this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, mBottom);
					this.toast.show();

				} else {
					if (this.callbackListener != null) {
						this.callbackListener.maxTextSizeCallback();
					}
				}

				return false;
			}

			byte[] ivInfo = new byte[16];

			// Block layout: byte 0 is the keypad type plus 1, byte 1 is the key code plus 1, and
			// bytes 2 to 15 are random. For example, type 5 and code 12 give 6 and 13.
			ivInfo[0] = (byte) (this.keypadView.keyPadType + 1);
			ivInfo[1] = (byte) (button.keyCode + 1);

			if (useRandomPadding) {
				try {
					SecureRandom random = SecureRandom.getInstance(ResourceNames.unscramble(""));

					byte[] bb = new byte[14];

					random.nextBytes(bb);
					System.arraycopy(bb, 0, ivInfo, 2, bb.length);

				} catch (NoSuchAlgorithmException e) {
					SecureRandom fallback = new SecureRandom();

					byte[] bb = new byte[14];

					fallback.nextBytes(bb);
					System.arraycopy(bb, 0, ivInfo, 2, bb.length);
					e.printStackTrace();

				}

			}

			// The -4 key always gets the fixed pair 0x06/0x25, whatever the keypad, because -4+1
			// would not fit the scheme.
			if (button.keyCode == -4) {
				ivInfo[0] = 0x06;
				ivInfo[1] = 0x25;
			}

			try {
				byte[] encrypted = cipher.encryptData(ivInfo, 16);

				if (this.settings.inputLength > 0) {
					// The array grows by copying: n blocks become an array of (n+1)*16 bytes. This
					// relies on encryptData returning 16 bytes.
					byte[] ivInfo_tmp = new byte[(this.settings.inputLength + 1) * 16];

					System.arraycopy(this.settings.cipherBytes, 0, ivInfo_tmp, 0, this.settings.cipherBytes.length);
					System.arraycopy(encrypted, 0, ivInfo_tmp, this.settings.cipherBytes.length, encrypted.length);
					this.settings.cipherBytes = ivInfo_tmp;
				} else {
					this.settings.cipherBytes = encrypted;
				}

				this.settings.inputLength++;
			} catch (Exception e) {
				// An encryption failure ends the session with an error result rather than just
				// skipping the key.
				completeWithMessage(e.getMessage());
				DebugLog.logDebug(PopupWindows.unscramble(""),
						e.getStackTrace().toString());

				return false;
			}
			logKeyEvent(button);

			// Each accepted key adds one random character, so dummyData's length tracks
			// inputLength.
			char ch = randomChar(button.keyCode);
			this.settings.dummyData = this.settings.dummyData + ch;

			// Input type 1 only logs and hides the popup; every other type records the key's label
			// name.
			if (this.settings.inputType != 0 && this.settings.inputType != 2 && this.settings.inputType != 4
					&& this.settings.inputType != 3) {
				logKeyRejected(button);
			} else {
				updateDisplayImage(button);
			}

			// Shift without a lock lasts for one key: after typing on type 6 or 8 the keypad
			// returns to 5 or 7.
			if (settings.useShiftOption && !shiftOn) {
				if (keypadView.keyPadType == 6) {
					showKeypadOfType(5);
				} else if (keypadView.keyPadType == 8) {
					showKeypadOfType(7);
				}
			}
		}

		return true;
	}

	private void populateResult(final Intent intent) {
		// dummyData's length is the test for whether anything was entered.
		if (settings.dummyData.length() > 0) {
			// cipherDataEx is the HMAC hex followed by the cipher hex. The HMAC is computed over
			// the lowercased hex text with the secure key, and its result is 16 bytes long.
			String cipherData = TransKeyCipher.asHexString(settings.cipherBytes);
			intent.putExtra("mTK_cipherData", cipherData);

			byte[] secureKey = cipher.getSecureKey();
			String hmacText = TransKeyCipher.asHexString(Hmac.compute(cipherData.toLowerCase(), secureKey, 16));

			String cipherDataEx = hmacText + cipherData;

			intent.putExtra("mTK_cipherDataEx", cipherDataEx);

			if (rsaPublicKey != null && !rsaPublicKey.equals("")) {
				intent.putExtra("mTK_rsa_data_format", buildRsaData(cipherDataEx, secureKey));
			}

			// Fills up to maxLength with padding blocks whose first two bytes are 0. For example,
			// 5 of 8 entered adds 3 blocks, which is 96 more hex characters.
			if (this.settings.inputLength > 0 && settings.inputLength < settings.maxLength) {
				int dummyEntry = settings.maxLength - settings.inputLength;

				for (int j = 0; j < dummyEntry; j++) {
					byte[] ivInfo = new byte[16];
					ivInfo[0] = 0;
					ivInfo[1] = 0;

					if (this.useRandomPadding) {
						try {
							SecureRandom random = SecureRandom.getInstance(PopupWindows.unscramble(""));

							byte[] bb = new byte[14];
							random.nextBytes(bb);
							System.arraycopy(bb, 0, ivInfo, 2, bb.length);

						} catch (NoSuchAlgorithmException e) {
							SecureRandom fallback = new SecureRandom();

							byte[] bb = new byte[14];
							fallback.nextBytes(bb);
							System.arraycopy(bb, 0, ivInfo, 2, bb.length);
							e.printStackTrace();
						}
					} else {
						// Copying an empty array changes nothing, so with random padding off the
						// 14 bytes stay zero.
						byte[] a = {};
						System.arraycopy(a, 0, ivInfo, 2, a.length);
					}

					String paddingHex = Utils.byteArrayToHex(cipher.encryptData(ivInfo, 16));

					cipherData += paddingHex;
				}

			}

			// The HMAC is computed again over the padded string, so it differs from the one in
			// cipherDataEx.
			String paddedHmacText = TransKeyCipher.asHexString(Hmac.compute(cipherData.toLowerCase(), secureKey, 16));
			intent.putExtra("mTK_cipherDataExPadding", paddedHmacText + cipherData);

			intent.putExtra("mTK_dummyData", this.settings.dummyData);
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dataLength", this.settings.inputLength);

			// A fixed prefix, the key hex, then the unpadded cipher hex.
			String secureData = ResourceNames.unscramble("");
			secureData += TransKeyCipher.asHexString(cipher.getSecureKey());
			secureData += TransKeyCipher.asHexString(settings.cipherBytes);
			intent.putExtra("mTK_secureData", secureData);

			// Extra data mode 1 adds the device key and an HMAC-prefixed copy of it.
			if (this.settings.extraDataMode == 1) {
				String commonData = getDeviceKey();
				String commonHmacText = TransKeyCipher.asHexString(Hmac.compute(commonData.toLowerCase(), secureKey, 16));
				commonHmacText += commonData;

				intent.putExtra("", commonData);
				intent.putExtra("", commonHmacText);
				return;
			}

		} else {
			// With nothing entered, empty values are returned, but the secure key is still
			// included.
			intent.putExtra("mTK_cipherData", "");
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dummyData", "");
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", "");
			intent.putExtra("mTK_cipherDataEx", "");

			if (this.settings.extraDataMode == 1) {
				byte[] secureKey = cipher.getSecureKey();

				String commonData = getDeviceKey();
				String hmacText = TransKeyCipher.asHexString(Hmac.compute(commonData.toLowerCase(), secureKey, 16));
				hmacText += commonData;

				intent.putExtra("", commonData);
				intent.putExtra("", hmacText);
			}

		}

	}

	/**
	 * Toggle to or from the shift keypad variant.
	 */
	private void toggleShiftKey() {

		// Types 5 and 7 always switch to their shifted forms 6 and 8. On 6 or 8 with
		// useShiftOption, the first press locks shift and the second press returns to the base
		// type. Without the option, a press simply returns.
		switch (keypadView.keyPadType) {
		case 5: {
			showKeypadOfType(6);
			break;
		}
		case 6: {
			if (settings.useShiftOption) {
				if (!shiftOn) {
					shiftOn = true;
					// Only the type 6 branch updates settings.shiftLocked.
					settings.shiftLocked = true;
					showKeypadOfType(6);
					return;
				}
				shiftOn = false;
				settings.shiftLocked = false;
				showKeypadOfType(5);
				return;
			}
			showKeypadOfType(5);
			break;
		}
		case 7: {
			showKeypadOfType(8);
			break;
		}
		case 8: {
			if (settings.useShiftOption) {
				if (!shiftOn) {
					shiftOn = true;
					showKeypadOfType(8);
					return;
				}
				shiftOn = false;
				showKeypadOfType(7);
				return;
			}
			showKeypadOfType(7);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Hide the keypad and report completion, with an optional error message.
	 * 
	 * @param errorMessage
	 *            error message about what happened
	 */
	private void completeWithMessage(final String errorMessage) {

		// Does nothing when no view was ever built, so nothing is reported.
		if (keypadView == null) {
			return;
		}

		DebugLog.logDebug("TransKeyCtrl", ResourceNames.unscramble("")
				+ keypadView.keyPadType
				+ PopupWindows.unscramble("")
				+ keypadView);

		animateHideLayout(keypadContainer);

		if (keepKeypadVisible == false) {
			keypadContainer.setVisibility(View.GONE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();

			// Error extras are added only for a non-empty message; the result data is filled in
			// either way.
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);
			}

			populateResult(intent);

			// Without an action listener the keypad still hides but no result is delivered.
			actionListener.done(intent);
		}

	}

	/**
	 * When user clicks the Done button, check if min length input has been
	 * entered or not.
	 */
	public void done() {
		// The same minimum-length rule as the completion key in onKey, but autoDone is not
		// considered. The temporary key exists only to trigger the press sound.
		if (this.settings.minLength > 0 && this.settings.inputLength < this.settings.minLength) {

			if (useCustomMinAlert == false) {
				showMinLengthAlert();
			} else {
				if (this.callbackListener != null) {
					this.callbackListener.minTextSizeCallback();
				}
			}

		} else {
			animateHideLayout(keypadContainer);
			completeWithMessage(null);
		}

		KeyButton temp = new KeyButton(this.context, -5);
		playKeySound(temp);
	}

	/**
	 * Determine whether the keypad view is being shown.
	 * 
	 * @return true if the keypad is displayed
	 */
	public boolean isShown() {
		// False before any keypad view has been built.
		if (keypadView != null) {
			return keypadView.isShown();
		}

		return false;
	}

	/**
	 * Delete the last key of the entered data.
	 */
	private void deleteLastKey() {

		// Nothing is deleted when dummyData is empty.
		if (this.settings.dummyData.length() > 0) {
			try {
				if (this.settings.inputLength > 1) {
					// Drops the newest 16-byte block. For example, 3 entries become a 32-byte
					// array; removing the only entry sets the array to null.
					byte[] ivInfo = new byte[(this.settings.inputLength - 1) * 16];

					System.arraycopy(this.settings.cipherBytes, 0, ivInfo, 0,
							(this.settings.inputLength - 1) * 16);
					this.settings.cipherBytes = ivInfo;

					this.settings.inputLength--;
				} else {
					this.settings.cipherBytes = null;
					this.settings.inputLength = 0;
				}

			} catch (Exception e) {
				completeWithMessage(e.getMessage());
				DebugLog.logDebug(PopupWindows.unscramble(""),
						e.getStackTrace().toString());

				return;
			}

			this.settings.dummyData = this.settings.dummyData.substring(0,
					this.settings.dummyData.length() - 1);

		}

	}

	/**
	 * Hide the keypad and report cancellation.
	 * 
	 * @param message
	 *            optional message to indicate what happened
	 */
	private void cancelWithMessage(final String message) {

		// Mirrors completeWithMessage but calls cancel. The Intent still carries whatever was
		// entered.
		if (keypadView == null) {
			return;
		}

		DebugLog.logDebug("TransKeyCtrl", PopupWindows.unscramble("")
				+ keypadView.keyPadType
				+ ResourceNames.unscramble("")
				+ keypadView);

		animateHideLayout(keypadContainer);

		if (keepKeypadVisible == false) {
			keypadContainer.setVisibility(View.GONE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			if (message != null && message.length() > 0) {

				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", message);
			}

			populateResult(intent);

			actionListener.cancel(intent);
		}

	}

	/**
	 * Recycle the keypad view.
	 */
	public void clearKeypad() {
		recycleView(this.keypadView);
	}

	/**
	 * Derive a cryptographic key from the given password.
	 * 
	 * @param password
	 *            the secret characters
	 * @param salt
	 *            the seed
	 * @param synchronizeInterval
	 *            the iteration count for the derivation
	 * @return byte array of the derived key
	 */
	public byte[] generateKey(final byte[] password, final byte[] salt, final int synchronizeInterval)
			throws Exception {
		// Derives a 16-byte key with ResourceNames.deriveKey, using the given salt and iteration
		// count.
		return ResourceNames.deriveKey(ResourceNames.unscramble(""), password,
				salt, synchronizeInterval, 16);
	}

	@Override
	public void onDrawPopup(final KeyButton keyButton) {
		// The window top is measured only on the first popup, and old popups are hidden first, so
		// a null key or full input leaves no popup showing.
		measureWindowTop();

		hideChildViews();

		if (keyButton == null) {
			return;
		}

		if (this.settings.maxLength <= this.settings.inputLength)
			return;

		int keyCode = keyButton.keyCode;

		// The label resource name is stored in currentImageName and also used to find the popup
		// text drawable.
		final String imgResname = this.currentImageName =
				ITranskeyCommon.getLabel(keypadView.keyPadType, keyCode);

		int textKeyId = this.resources.getIdentifier(imgResname,
				ResourceNames.unscramble(""), this.context.getPackageName());

		drawKeyButtons(textKeyId, keyButton);
	}

	private String randomString(final int length) {
		// Each character is a random lowercase letter or a digit, chosen with java.util.Random. A
		// length of 0 or less gives an empty string.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			boolean isAlpha = random.nextBoolean();

			if (isAlpha) {
				sb.append((char) (random.nextInt(26) + 'a'));
			} else {
				sb.append(random.nextInt(10));
			}

		}
		return sb.toString();
	}

	/**
	 * Log the key and hide the popup views.
	 * 
	 * @param keyButton
	 *            the affected key button
	 */
	private void logKeyRejected(final KeyButton keyButton) {
		DebugLog.logDebug(className, ResourceNames.unscramble(""));
		hideChildViews();
	}

	private Drawable scaleDrawable(Drawable drawable) {
		// Needs a BitmapDrawable. The width is kept and the height is multiplied by numberHeight,
		// for example 100 px at 1.2 becomes 120.
		Bitmap bitmapOrg = ((BitmapDrawable) drawable).getBitmap();
		int width = bitmapOrg.getWidth();
		int height = Math.round((bitmapOrg.getHeight() * this.settings.numberHeight));

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, width,
				height, false);
		return new BitmapDrawable(this.resources, resizedBitmap);
	}

	/**
	 * Delegates to setCustomNaviImagePrefix.
	 */
	public void setCustumNaviImagePrefix(String prefix) {
		setCustomNaviImagePrefix(prefix);
	}

	/**
	 * Hide all the popup keys.
	 */
	private void hideChildViews() {

		// Popups are set to GONE rather than removed, so drawKeyButtons can find and reuse them by
		// tag.
		RelativeLayout overlayLayout = this.popupLayout;

		int childsCount = overlayLayout.getChildCount();

		DebugLog.logDebug(className, ResourceNames.unscramble("")
				+ childsCount);

		for (int i = 0; i < childsCount; i++) {

			DebugLog.logDebug(className, PopupWindows.unscramble(""));

			View view = overlayLayout.getChildAt(i);

			view.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns a character from 33 to 125. If the SecureRandom algorithm is unavailable it returns
	 * char 0.
	 */
	private char randomChar(final int keyCode) {
		int rand;

		try {
			SecureRandom sr = SecureRandom.getInstance(PopupWindows.unscramble(""));

			rand = sr.nextInt(93);

		} catch (NoSuchAlgorithmException nse) {
			DebugLog.logDebug(ResourceNames.unscramble(""),
					nse.getStackTrace().toString());

			return 0;
		}

		rand = rand + 33;

		return (char) rand;
	}

	/**
	 * Convert a hexadecimal string to bytes.
	 * 
	 * @return the decoded bytes
	 */
	public byte[] toByteArray(String s) {
	    // Reads two hex digits per byte. An odd-length string throws on its last character.
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}

	/**
	 * Measures only once per instance; later calls keep the first value.
	 */
	private void measureWindowTop() {
		if (windowTopMeasured) {
			return;
		} else {
			windowTopMeasured = true;
		}
		Rect rect = new Rect();
		Window window = this.window;
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		topOffset = rect.top;
	}

	/**
	 * Any previous pool is released first. soundId is set only when the resource is found, so it
	 * stays 0 otherwise.
	 */
	private void loadSound(final Context context) {
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int resid = this.context.getResources().getIdentifier(PopupWindows.unscramble(""),
				ResourceNames.unscramble(""),
				context.getPackageName());

		if (resid != 0) {
			soundId = soundPool.load(context, resid, 1);
		}

	}

	/**
	 * Derive a cryptographic key from the given password.
	 * 
	 * @param password
	 *            the secret characters
	 * @return byte array of the derived key
	 */
	public byte[] generateKey(final byte[] password) throws Exception {
		// Same derivation as the three-argument overload, but with an empty salt and 1024
		// iterations.
		return ResourceNames.deriveKey(PopupWindows.unscramble(""), password,
				new byte[] {}, 1024, 16);
	}

	public void setCustomNaviImagePrefix(String prefix) {
		// A null or empty prefix clears it; otherwise a fixed suffix is appended.
		if (prefix != null && prefix.length() != 0) {
			naviImagePrefix = prefix + PopupWindows.unscramble("");
			return;
		}
		naviImagePrefix = "";
	}

	private void recycleView(final View v) {
		// Recycles the view's contents, then asks for garbage collection.
		RecycleUtils.recursiveRecycle(v);
		System.gc();
	}

	/**
	 * Log when the key sound is disabled.
	 * 
	 * @param button
	 *            key that was pressed
	 */
	private void logKeyEvent(final KeyButton button) {

		if (!settings.playResButtonSound) {
			DebugLog.logDebug(PopupWindows.unscramble(""), ResourceNames.unscramble(""));
		}
	}

	/**
	 * Measured again on every call, unlike the window top.
	 */
	private int getWindowLeft() {

		Rect rect = new Rect();
		Window window = this.window;
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.left;
	}

	/**
	 * Update the keypad button's image resource name.
	 * 
	 * @param keyButton
	 *            the affected key button
	 */
	private void updateDisplayImage(final KeyButton keyButton) {
		int keyCode = keyButton.keyCode;

		this.currentImageName =
				ITranskeyCommon.getLabel(keypadView.keyPadType, keyCode);
	}

	/**
	 * measure(0, 0) means unspecified in both directions. Requires a built keypad view.
	 */
	public int getCurrentKeypadHeight() {
		keypadView.measure(0, 0);
		return keypadView.contentView.getMeasuredHeight();
	}

	/**
	 * The three input fields are reset together because the getters and length checks depend on
	 * them agreeing.
	 */
	public void ClearAllData() {
		this.settings.cipherBytes = null;
		this.settings.inputLength = 0;
		this.settings.dummyData = "";

		updateSpaceKeyIfNotFull();
	}

	/**
	 * Stores the preference and persists it through Utils; finishTransKey later resets the stored
	 * value to true.
	 */
	public void setReArrangeKeapad(boolean val) {
		this.reArrangeKeypad = val;
		Utils.setReArrangeKeypad(this.context, this.reArrangeKeypad);
	}

	/**
	 * Unlike key -8, this also lowers currentIdx when the extended listener is set.
	 */
	public void BackSpace() {
		this.deleteLastKey();
		if (actionListenerEx != null) {
			this.currentIdx--;
			actionListenerEx.input(1);
		}
	}

	/**
	 * Skips the update when the input is full.
	 */
	private void updateSpaceKeyIfNotFull() {
		if (this.settings.maxLength <= this.settings.inputLength)
			return;

		updateSpaceKey();
	}

	private String getDeviceKey() {
		return ITranskeyCommon.getDeviceKey(context);
	}

	public int getInputLength() {
		return this.settings.inputLength;
	}

	/**
	 * Hide the keypad and report cancellation.
	 */
	public void cancel() {
		cancelWithMessage(null);
	}

	public int getCurrentIdx() {
		return this.currentIdx;
	}

	/**
	 * Get the padded cipher data for the TransKey entry, prefixed with its
	 * HMAC.
	 * 
	 * @return the TransKey data
	 */
	public String getCipherDataExWithPadding() {
		// Builds the same padded string as populateResult, but always with random padding, so two
		// calls give different output. Returns an empty string when nothing was entered.
		StringBuffer result = new StringBuffer();

		if (this.settings.dummyData.length() > 0) {
			StringBuffer buf = new StringBuffer();

			buf.append(TransKeyCipher.asHexString(this.settings.cipherBytes));

			byte[] secureKey = cipher.getSecureKey();

			if (this.settings.inputLength > 0 && settings.inputLength < settings.maxLength) {
				int dummyEntry = settings.maxLength - settings.inputLength;

				for (int j = 0; j < dummyEntry; j++) {
					byte[] ivInfo = new byte[16];
					ivInfo[0] = 0;
					ivInfo[1] = 0;

					try {

						SecureRandom random = SecureRandom.getInstance(PopupWindows.unscramble(""));

						byte[] bb = new byte[14];
						random.nextBytes(bb);
						System.arraycopy(bb, 0, ivInfo, 2, bb.length);

					} catch (NoSuchAlgorithmException e) {
						SecureRandom fallback = new SecureRandom();

						byte[] bb = new byte[14];
						fallback.nextBytes(bb);
						System.arraycopy(bb, 0, ivInfo, 2, bb.length);
						e.printStackTrace();
					}

					String hexString = Utils.byteArrayToHex(cipher.encryptData(ivInfo, 16));
					buf.append(hexString);
				}

			}

			result.append(TransKeyCipher.asHexString(Hmac.compute(buf.toString().toLowerCase(), secureKey, 16)));
			result.append(buf);
		}

		return result.toString();
	}


	/**
	 * Get the encrypted TransKey data prefixed with its HMAC.
	 * 
	 * @return the TransKey data, or null if nothing was entered
	 */
	public String getCipherDataEx() {
		// Returns null rather than an empty string when nothing was entered.
		StringBuffer buf = null;

		if (this.settings.dummyData.length() > 0) {
			String cipherData = TransKeyCipher.asHexString(this.settings.cipherBytes);

			byte[] secureKey = cipher.getSecureKey();
			String hmacText = TransKeyCipher.asHexString(Hmac.compute(cipherData.toLowerCase(), secureKey, 16));

			buf = new StringBuffer();
			buf.append(hmacText);
			buf.append(cipherData);
		}

		if (buf != null) {
			return buf.toString();
		}

		return null;
	}

	/**
	 * Returns the unpadded cipher hex, or null when nothing was entered.
	 */
	public String getCipherData() {
		return this.settings.dummyData.length() > 0 ? TransKeyCipher.asHexString(this.settings.cipherBytes) : null;
	}

	/**
	 * Requires a built keypad view.
	 */
	public void setCompleteBtnHide(boolean value){
		this.keypadView.setCompleteBtnHide(value);
	}

	private int getKeypressHeight() {
		return this.keypressHeight;
	}

	/**
	 * Affects popup placement in drawKeyButtons from the next press on.
	 */
	public void setHeightOnKeypress(int val) {
		DebugLog.logDebug(ResourceNames.unscramble(""), PopupWindows.unscramble("")
				+ val + ResourceNames.unscramble("") + this);
		this.keypressHeight = val;
	}

	/**
	 * Sets all five keypad flags to the same value.
	 */
	private void setAllKeypadFlags(boolean p)
	{
		for (int i = 0; i < 5; i++)
			keypadFlags[i] = p;
	}

}

/*
 * Drives the keypad controllers under Robolectric with one fixed set of options: crypt type,
 * keypad type and a 16-byte key passed as Intent extras. Each test checks how far one entry point
 * gets and what state it leaves. For the embedded controller, init takes the options, a container
 * and a layout, and a later showKeypad is expected to throw a resource lookup failure. After that
 * throw the container stays visible and empty, with no input and no cipher data. The dialog and
 * the view factory are expected to fail with NullPointerException before anything is shown.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The keypads run up to their first lookup of a hidden (blank) name, where they stop.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyKeypadTest {
	/**
	 * Built through setup(), so the activity is created, started and resumed; JUnit makes a new
	 * test instance per test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Sixteen bytes; tests compare getSecureKey() with this array by content, not by identity.
	 */
	private final byte[] secureKey = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	/**
	 * Returns a new Intent on every call, so extras added by one test never reach another.
	 */
	private Intent options() {
		return new Intent().putExtra("mTK_cryptType", 1).putExtra("mTK_secureKey", secureKey)
				.putExtra("mTK_keypadType", 4);
	}

	@Test
	public void embeddedKeypadStopsAtItsFirstHiddenDrawableName() throws Exception {
		FrameLayout container = new FrameLayout(activity);
		TransKeyWebCtrl ctrl = new TransKeyWebCtrl(activity);
		// init must come before showKeypad; the RelativeLayout is only needed to satisfy the
		// signature.
		ctrl.init(options(), container, new RelativeLayout(activity));

		assertArrayEquals(secureKey, ctrl.getSecureKey());
		// After the failed show, the asserts below check that nothing was half-built: no child
		// view was added and no input or cipher state exists.
		assertThrows(Resources.NotFoundException.class, () -> ctrl.showKeypad(4));
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(0, container.getChildCount());
		assertEquals(0, ctrl.getInputLength());
		assertNull(ctrl.getCipherData());
	}

	@Test
	public void embeddedKeypadTakesTheCaptureAnimationAndTitleOptions() throws Exception {
		FrameLayout container = new FrameLayout(activity);
		TransKeyWebCtrl ctrl = new TransKeyWebCtrl(activity);
		ctrl.init(options().putExtra("mTK_Prevent_Capture", true).putExtra("mTK_Use_Keypad_Animation", true)
				.putExtra("mTK_alertdialog_title", "Notice").putExtra("mTK_disableSymbol", true),
				container, new RelativeLayout(activity));

		// Bit test: the prevent-capture option must have set FLAG_SECURE on the activity's window
		// during init.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		assertThrows(Resources.NotFoundException.class, () -> ctrl.showKeypad(4));
		// The animation option attaches an animation to the container before showKeypad throws.
		assertNotNull(container.getAnimation());
		// the symbol key's alert shows, then the key sound stops at the hidden audio service name
		assertThrows(NullPointerException.class, () -> ctrl.onKey(new KeyButton(activity, -2)));
		// getLatestAlertDialog returns the last dialog shown, which must carry the title given by
		// the mTK_alertdialog_title option.
		assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void embeddedKeypadTakesCancelAndIndexedShowBeforeItsView() throws Exception {
		FrameLayout container = new FrameLayout(activity);
		TransKeyWebCtrl ctrl = new TransKeyWebCtrl(activity);
		ctrl.init(options(), container, new RelativeLayout(activity));

		// cancel and finishTransKey are called before any keypad view exists and must return
		// without throwing.
		ctrl.cancel();
		ctrl.finishTransKey(false);
		// The indexed overload of showKeypad fails the same way as the single-argument one.
		assertThrows(Resources.NotFoundException.class, () -> ctrl.showKeypad(4, 1));
		assertEquals(View.VISIBLE, container.getVisibility());
	}

	@Test
	public void dialogKeypadStopsAtTheHiddenWindowServiceName() {
		TransKeyDialog dialog = new TransKeyDialog(activity);
		dialog.init(options());

		assertArrayEquals(secureKey, dialog.getSecureKey());
		// The failure must happen before the dialog is shown, which the next assert confirms.
		assertThrows(NullPointerException.class, () -> dialog.showKeypad(4, 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keypadViewStopsAtTheHiddenInflaterServiceName() {
		// copyFromData gets a new cipher and default options and is expected to fail before
		// returning a view.
		assertThrows(NullPointerException.class,
				() -> TransKeyView.copyFromData(activity, new TransKeyCipher("SEED"), new KeypadOptions()));
	}
}

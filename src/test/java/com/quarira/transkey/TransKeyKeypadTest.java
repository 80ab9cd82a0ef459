package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The keypads run up to their first lookup of a hidden (blank) name, where they stop.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyKeypadTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final byte[] secureKey = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	private Intent options() {
		return new Intent().putExtra("mTK_cryptType", 1).putExtra("mTK_secureKey", secureKey)
				.putExtra("mTK_keypadType", 4);
	}

	@Test
	public void embeddedKeypadStopsAtItsFirstHiddenDrawableName() throws Exception {
		FrameLayout container = new FrameLayout(activity);
		TransKeyWebCtrl ctrl = new TransKeyWebCtrl(activity);
		ctrl.init(options(), container, new RelativeLayout(activity));

		assertArrayEquals(secureKey, ctrl.getSecureKey());
		assertThrows(Resources.NotFoundException.class, () -> ctrl.showKeypad(4));
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(0, container.getChildCount());
		assertEquals(0, ctrl.getInputLength());
		assertNull(ctrl.getCipherData());
	}

	@Test
	public void dialogKeypadStopsAtTheHiddenWindowServiceName() {
		TransKeyDialog dialog = new TransKeyDialog(activity);
		dialog.init(options());

		assertArrayEquals(secureKey, dialog.getSecureKey());
		assertThrows(NullPointerException.class, () -> dialog.showKeypad(4, 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keypadViewStopsAtTheHiddenInflaterServiceName() {
		assertThrows(NullPointerException.class,
				() -> TransKeyView.copyFromData(activity, new TransKeyCipher("SEED"), new KeypadOptions()));
	}
}

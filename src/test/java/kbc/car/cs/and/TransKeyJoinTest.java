/*
 * Opens each password screen with Robolectric and checks, through one shared assertion, where its
 * secure keypad ended up.
 */
package kbc.car.cs.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kbc.car.cs.and.co.CO040500;
import kbc.car.cs.and.es.ES050200;

/**
 * The password screens open the secure keypad in their keypad container; it stops at its first
 * hidden drawable name (resource id 0), which the screen logs.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyJoinTest {
	/**
	 * Passes when the keypad container is shown but holds no child views, and the screen has
	 * started no other activity.
	 */
	private static void assertKeypadStoppedAtHiddenName(Activity screen, View container) {
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(0, ((ViewGroup) container).getChildCount());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void certificatePasswordScreenOpensTheKeypad() {
		CO040500 screen = Robolectric.buildActivity(CO040500.class).setup().get();
		assertKeypadStoppedAtHiddenName(screen, screen.binding.keypadContainer);
	}

	@Test
	public void scrapFormOpensTheKeypadForTheCertificatePassword() {
		ES050200 screen = Robolectric.buildActivity(ES050200.class).setup().get();
		// The scrap form opens the keypad only when its password field is clicked, so the click
		// comes before the check. The certificate screen opens it during setup.
		screen.binding.editPass.performClick();
		assertKeypadStoppedAtHiddenName(screen, screen.binding.keypadContainer);
	}
}

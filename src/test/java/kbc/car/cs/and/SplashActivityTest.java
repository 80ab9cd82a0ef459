/*
 * Follows the app's launch from the splash screen through StartApp.follow and checks that the
 * activity returned is a MainActivity, the same instance that MainActivity.mMainActivity holds.
 */
package kbc.car.cs.and;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchEndsOnMainActivity() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity screen = StartApp.follow(launch);
        assertTrue(screen instanceof MainActivity);
        // assertSame checks identity, so the static field must refer to the very activity that was
        // reached.
        assertSame(screen, MainActivity.mMainActivity);
    }
}

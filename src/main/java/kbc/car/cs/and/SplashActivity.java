/*
 * Opens the CO090200 screen on launch and finishes at once, so back navigation skips this
 * activity.
 */
package kbc.car.cs.and;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kbc.car.cs.and.co.CO090200;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, CO090200.class));
		finish();
	}

}

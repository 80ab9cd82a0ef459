/*
 * Shows the activity_authority layout after CommonActivity's onCreate runs, and closes itself when
 * onClickConfirm is called.
 */
package kbc.car.cs.and;

import android.os.Bundle;
import android.view.View;

import kbc.car.cs.and.co.CommonActivity;

public class SubActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
	}

	/**
	 * Button Confirm: closes this screen
	 */
	public void onClickConfirm(View v){

		finish();
	}

}

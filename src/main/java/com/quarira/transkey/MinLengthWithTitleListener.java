package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyWebCtrl's titled alert that the input is too short.
 */
class MinLengthWithTitleListener implements DialogInterface.OnClickListener {
	MinLengthWithTitleListener(TransKeyWebCtrl owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

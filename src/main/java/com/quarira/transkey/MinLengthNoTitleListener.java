package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyWebCtrl's alert that the input is too short.
 */
class MinLengthNoTitleListener implements DialogInterface.OnClickListener {
	MinLengthNoTitleListener(TransKeyWebCtrl owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

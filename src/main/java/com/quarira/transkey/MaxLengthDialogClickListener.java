package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyDialog's alert that the input is too short.
 */
class MaxLengthDialogClickListener implements DialogInterface.OnClickListener {
	MaxLengthDialogClickListener(TransKeyDialog owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

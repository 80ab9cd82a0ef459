package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyView's titled alert that symbols are disabled.
 */
class CustomDialogListener implements DialogInterface.OnClickListener {
	CustomDialogListener(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

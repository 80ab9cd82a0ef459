package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyView's alert that symbols are disabled.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	CancelDialogListener(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

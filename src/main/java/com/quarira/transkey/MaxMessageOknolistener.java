package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyView's titled alert that the input is at its maximum length.
 */
class MaxMessageOknolistener implements DialogInterface.OnClickListener {
	MaxMessageOknolistener(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

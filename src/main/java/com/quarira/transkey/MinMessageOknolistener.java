package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyView's titled alert that the input is too short.
 */
class MinMessageOknolistener implements DialogInterface.OnClickListener {
	MinMessageOknolistener(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

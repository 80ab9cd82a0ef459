package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyView's alert that the input is at its maximum length.
 */
class MaxMsgListnerOnlyOk implements DialogInterface.OnClickListener {
	MaxMsgListnerOnlyOk(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyView's alert that the input is too short.
 */
class MsgListnerOnlyOk implements DialogInterface.OnClickListener {
	MsgListnerOnlyOk(TransKeyView owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

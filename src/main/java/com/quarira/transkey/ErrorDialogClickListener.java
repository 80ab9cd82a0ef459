package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyDialog's alert that symbols are disabled.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	ErrorDialogClickListener(TransKeyDialog owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

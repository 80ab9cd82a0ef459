package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyWebCtrl's titled alert that symbols are disabled.
 */
class DisableSymbolWithTitleListener implements DialogInterface.OnClickListener {
	DisableSymbolWithTitleListener(TransKeyWebCtrl owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes TransKeyWebCtrl's alert that symbols are disabled.
 */
class DisableSymbolNoTitleListener implements DialogInterface.OnClickListener {
	DisableSymbolNoTitleListener(TransKeyWebCtrl owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

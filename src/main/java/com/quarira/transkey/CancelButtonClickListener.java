package com.quarira.transkey;

import android.view.View;

/**
 * TransKeyDialog's cancel button: ends the input as cancelled.
 */
class CancelButtonClickListener implements View.OnClickListener {
	private final TransKeyDialog dialog;

	CancelButtonClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.finishTransKey(false);
	}
}

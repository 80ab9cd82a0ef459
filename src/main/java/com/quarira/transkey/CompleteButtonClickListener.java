package com.quarira.transkey;

import android.view.View;

/**
 * TransKeyDialog's complete button: ends the input as done.
 */
class CompleteButtonClickListener implements View.OnClickListener {
	private final TransKeyDialog dialog;

	CompleteButtonClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.finishTransKey(true);
	}
}

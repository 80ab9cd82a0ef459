package com.quarira.transkey;

/**
 * Masks the last character that TransKeyDialog shows, once its delay has passed.
 */
class HideKeyRunnable implements Runnable {
	private final TransKeyDialog dialog;

	HideKeyRunnable(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.replaceLastMask();
	}
}

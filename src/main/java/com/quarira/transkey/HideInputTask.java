package com.quarira.transkey;

/**
 * Masks the last character that TransKeyView shows, once its delay has passed.
 */
class HideInputTask implements Runnable {
	private final TransKeyView view;

	HideInputTask(TransKeyView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.ReplaceLastCharToAsterisk();
	}
}

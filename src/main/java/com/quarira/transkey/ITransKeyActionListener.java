package com.quarira.transkey;

import android.content.Intent;

/**
 * Receives the keypad's result when the input is done or cancelled.
 */
public interface ITransKeyActionListener {
	void done(Intent data);

	void cancel(Intent data);
}

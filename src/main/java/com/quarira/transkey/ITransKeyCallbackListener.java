package com.quarira.transkey;

/**
 * Shows the host's own alerts when the input is shorter than the minimum or reaches the maximum length.
 */
public interface ITransKeyCallbackListener {
	void minTextSizeCallback();

	void maxTextSizeCallback();
}

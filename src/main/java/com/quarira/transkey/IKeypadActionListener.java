package com.quarira.transkey;

/**
 * Receives a keypad's key presses (onDrawPopup) and key releases (onKey). Keypads call the KeyButton
 * forms; a listener of KeypadView's keys takes them in the KeypadButton forms.
 */
public interface IKeypadActionListener {
	default void onKey(KeyButton key) {
		if (key instanceof KeypadButton) {
			onKey((KeypadButton) key);
		}
	}

	default void onKey(KeypadButton key) {
	}

	default void onDrawPopup(KeyButton key) {
		if (key instanceof KeypadButton) {
			onDrawPopup((KeypadButton) key);
		}
	}

	default void onDrawPopup(KeypadButton key) {
	}
}

package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * An entered character's mask, shown again in TransKeyView's input strip.
 */
class InputTextView extends TextView {
	InputTextView(TransKeyView owner, Context context) {
		super(context);
	}
}

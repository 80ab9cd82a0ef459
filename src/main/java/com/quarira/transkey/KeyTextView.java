package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * The mask of the character just entered in TransKeyView's input strip.
 */
class KeyTextView extends TextView {
	KeyTextView(TransKeyView owner, Context context) {
		super(context);
	}
}

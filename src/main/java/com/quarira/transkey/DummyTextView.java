package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * An entered character's mask, shown again in TransKeyDialog's input box.
 */
class DummyTextView extends TextView {
	DummyTextView(TransKeyDialog owner, Context context) {
		super(context);
	}
}

package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * The mask of the character just entered in TransKeyDialog's input box.
 */
class MaskTextView extends TextView {
	MaskTextView(TransKeyDialog owner, Context context) {
		super(context);
	}
}

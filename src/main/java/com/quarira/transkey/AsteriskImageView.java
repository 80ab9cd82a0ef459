package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * The mask that replaces an entered key's image in TransKeyView's input strip.
 */
class AsteriskImageView extends ImageView {
	AsteriskImageView(TransKeyView owner, Context context) {
		super(context);
	}
}

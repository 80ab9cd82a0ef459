package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of the key just entered in TransKeyView's input strip.
 */
class KeyImageView extends ImageView {
	KeyImageView(TransKeyView owner, Context context) {
		super(context);
	}
}

package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * An entered key's image, shown again in TransKeyView's input strip.
 */
class InputImageView extends ImageView {
	InputImageView(TransKeyView owner, Context context) {
		super(context);
	}
}

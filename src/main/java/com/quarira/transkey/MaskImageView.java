package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * The mask that replaces an entered key's image in TransKeyDialog's input box.
 */
class MaskImageView extends ImageView {
	MaskImageView(TransKeyDialog owner, Context context) {
		super(context);
	}
}

package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of the key just entered in TransKeyDialog's input box.
 */
class KeyImageView2 extends ImageView {
	KeyImageView2(TransKeyDialog owner, Context context) {
		super(context);
	}
}

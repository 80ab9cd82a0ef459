package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * An entered key's image, shown again in TransKeyDialog's input box.
 */
class DummyKeyImageView extends ImageView {
	DummyKeyImageView(TransKeyDialog owner, Context context) {
		super(context);
	}
}

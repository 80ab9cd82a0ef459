package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The input box's cursor: a black vertical line, or the host's own image when customCursor is set.
 */
public class CursorView extends View {
	public boolean customCursor;

	public CursorView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}
}

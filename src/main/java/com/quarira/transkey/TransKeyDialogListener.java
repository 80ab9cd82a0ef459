package com.quarira.transkey;

import android.view.View;

/**
 * Told when a TransKeyDialog has built its views.
 */
public interface TransKeyDialogListener {
	void onDialogCreated(TransKeyDialog dialog, View view);
}

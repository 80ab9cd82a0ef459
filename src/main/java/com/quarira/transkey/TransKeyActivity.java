package com.quarira.transkey;

import com.quarira.transkey.ui.BaseActivity;

/**
 * The key tables STRING_TABLE4..9 under the name the keypads read them by.
 */
public class TransKeyActivity extends BaseActivity {
}

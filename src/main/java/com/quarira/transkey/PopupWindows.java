/*
 * Base wrapper around a PopupWindow. Subclasses supply a content view, then call prepareWindow
 * before showing it; the onPrepare and onRelease hooks can be overridden. The static unscramble
 * helper restores strings by XOR, and other classes use it for their resource and log names.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.util.ResourceNames;

/**
 * @file PopupWindows.java
 * @class PopupWindows
 */
public class PopupWindows {
	protected Context context;
	protected View contentView;
	protected PopupWindow popupWindow;
	protected WindowManager windowManager;
	protected Drawable background = null;

	/**
	 * Constructor
	 * @param context
	 */
	public PopupWindows(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		windowManager = (WindowManager) context.getSystemService(ResourceNames.unscramble(""));
	}
	
	/**
	 * 설정
	 */
	protected void onPrepare() {
		// Override it if you need
	}
	
	protected void onRelease() {
		// Override it if you need
	}

	/**
	 * Must run after a content view is set, otherwise it throws IllegalStateException. onPrepare
	 * runs first so that a subclass can adjust fields such as background before they are applied.
	 */
	protected void prepareWindow(int width) {
		if (contentView == null) {
			throw new IllegalStateException(ResourceNames.unscramble(""));
		}
		onPrepare();
		// When no background was supplied, an empty BitmapDrawable is installed instead.
		// PopupWindow's outside-touch dismissal depends on the window having a background.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}
		// A width of zero or less means wrap content.
		if (width > 0) {
			popupWindow.setWidth(width);
		} else {
			popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	public void setContentView(View view) {
		// Kept in the field so that prepareWindow's null check passes and it can reapply the view.
		this.contentView = view;

		popupWindow.setContentView(view);
	}
	
	public void setBackgroundDrawable(Drawable background) {
		// Only stored here. It takes effect at the next prepareWindow call.
		this.background = background;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		popupWindow.setOnDismissListener(dismissListener);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setContentView(int layoutResID) {
		LayoutInflater inflator =
				(LayoutInflater) context.getSystemService(ResourceNames.unscramble(""));

		setContentView(inflator.inflate(layoutResID, null));
	}

	// 끝에서부터 두 글자씩 XOR 하여 문자열 복원
	public static String unscramble(String str) {
		char[] ca = new char[str.length()];
		for(int x=str.length()-1; x>=0 ; x-=2) {
			ca[x] = (char) (str.charAt(x) ^ 0x16);
			if(x-1 >=0) {
				ca[x-1] = (char) (str.charAt(x-1) ^ 'f');
			}
		}
		return new String(ca);
	}
}

/*
 * Popup of action views with an up or down arrow pointing at an anchor view. setRootViewId
 * inflates the layout and finds the container, arrows and arrow layout. addActionItem fills the
 * container. show measures the popup, picks a position and side, positions the arrow, chooses an
 * animation and displays the window. Layout and animation resources are looked up by name at
 * runtime.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarira.transkey.util.ResourceNames;

/**
 * @file QuickAction.java
 * @class QuickAction
 */

public class QuickAction extends PopupWindows {
	/**
	 * Values for show's anchorType. Any value other than ANCHOR_IN_WINDOW uses screen coordinates.
	 */
	public static final int ANCHOR_IN_SCREEN = 0;
	public static final int ANCHOR_IN_WINDOW = 1;

	private ImageView arrowDown;
	private ImageView arrowUp;
	
	private LayoutInflater inflater;
	private ViewGroup actionContainer;

	private LinearLayout arrowLayout;
	
	private View rootView;

	/**
	 * One of the ANIM_ constants, read by applyAnimStyle. It defaults to ANIM_AUTO.
	 */
	private int animStyle;
	
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	public QuickAction(Context context) {
		super(context);
		
		inflater = (LayoutInflater) context.getSystemService(ResourceNames.unscramble(""));
		// Inflates the default layout immediately, so the action container exists before any
		// addActionItem call.
		setRootViewId(context.getResources().getIdentifier(
				unscramble(""), ResourceNames.unscramble(""), context.getPackageName()));

		animStyle = ANIM_AUTO;
	}
	
	/**
	 * Replaces the whole popup content. Items added to the previous container are lost, and later
	 * lookups assume the new layout holds all four views.
	 */
	public void setRootViewId(int id) {
		rootView = (ViewGroup) inflater.inflate(id, null);
		
		actionContainer = (ViewGroup) rootView.findViewById( context.getResources().getIdentifier(
				ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) );
		arrowUp = (ImageView) rootView.findViewById( context.getResources().getIdentifier(
				ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) );
		arrowDown = (ImageView) rootView.findViewById( context.getResources().getIdentifier(
				ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) );

		arrowLayout = (LinearLayout)rootView.findViewById( context.getResources().getIdentifier(
				ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) );
	
		setContentView(rootView);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void addActionItem(View view) {
		actionContainer.addView(view);
	}

	public void removeAllActionItem() {
		actionContainer.removeAllViews();
	}

	public void show(View anchor, int anchorType, int width) {
		// This throws if no content view exists, which the constructor's setRootViewId prevents.
		prepareWindow(width);
		
		int[] location = new int[2];

		if (anchorType == ANCHOR_IN_WINDOW) {
			anchor.getLocationInWindow(location);
		} else {
			anchor.getLocationOnScreen(location);
		}

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Measured sizes drive all positioning below. positionArrow and applyAnimStyle also read
		// the arrow's measured width from this pass.
		int rootHeight = rootView.getMeasuredHeight();
		int rootWidth = rootView.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int xPos = 0;
		
		// If the popup would overflow the right edge, its right edge is aligned with the anchor's.
		// For example, with a screen width of 1080, an anchor at left 900 with width 100, and a
		// popup width of 300, xPos is 900 - (300 - 100) = 700. Otherwise a wider anchor centres
		// the popup, and a narrower one left-aligns it.
		if (anchorRect.left + rootWidth > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}
		int yPos = 0;
		
		int dyTop = anchorRect.top;
		int dyBot = screenHeight - anchorRect.bottom;
		// The popup goes on whichever side has more room. Ties go below.
		boolean onTop = (dyTop > dyBot) ? true : false;
		 
		if (onTop) {
			// If it does not fit above, the popup is pinned at y 15, and the arrow layout is
			// shrunk to the space left. For example, with dyTop 400 and rootHeight 500, the height
			// becomes 385.
			if (rootHeight > dyTop) {
				yPos=15;
				
				arrowLayout.getLayoutParams().height = dyTop - yPos;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			
			// Below the anchor, the arrow layout height is clamped to the available space, but
			// only when the popup is too tall.
			if (rootHeight > dyBot) {
				arrowLayout.getLayoutParams().height = dyBot;
			}
		}
		
		int arrowId = onTop ? context.getResources().getIdentifier(
				ResourceNames.unscramble(""), unscramble(""), context.getPackageName())
			: context.getResources().getIdentifier(
					ResourceNames.unscramble(""), unscramble(""), context.getPackageName());
		
		// Converts the anchor's centre into an offset from the popup's left edge, so the arrow
		// points at the anchor.
		int arrowPos = anchorRect.centerX() - xPos;
		
		positionArrow(arrowId, arrowPos);
		
		applyAnimStyle(screenWidth, anchorRect.centerX(), onTop);
		// NO_GRAVITY makes xPos and yPos offsets from the top-left of the anchor's window.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void positionArrow(int id, int requestedX) {
		int arrowId = context.getResources().getIdentifier(
				ResourceNames.unscramble(""), unscramble(""), context.getPackageName());
		
		// The id is compared with one looked-up resource id. A match shows arrowDown, and anything
		// else shows arrowUp.
		View showArrow = (id == arrowId) ? arrowDown : arrowUp;
		View hideArrow = (id == arrowId) ? arrowUp : arrowDown;

		// Both arrows are centred using arrowDown's width. For example, a requestedX of 150 and an
		// arrowWidth of 20 give a leftMargin of 140.
		final int arrowWidth = arrowDown.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		
		param.leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE rather than GONE, so the hidden arrow still takes up layout space.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	private void applyAnimStyle(int screenWidth, int xCoord, boolean onTop) {
			int arrowWidth = arrowDown.getMeasuredWidth();
			// 화살표 왼쪽 끝 위치로 애니메이션 방향 결정
			int arrowPos = xCoord - arrowWidth / 2;
			
			// Each fixed style picks one of two animation resources by onTop. Values other than 1
			// to 5 leave the animation unchanged.
			switch (animStyle) {
				case ANIM_GROW_FROM_LEFT:
					popupWindow.setAnimationStyle((onTop) ? 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					break;
				case ANIM_GROW_FROM_RIGHT:
					popupWindow.setAnimationStyle((onTop) ? 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					break;
				case ANIM_GROW_FROM_CENTER:
					popupWindow.setAnimationStyle((onTop) ? 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					break;
				case ANIM_REFLECT:
					popupWindow.setAnimationStyle((onTop) ? 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
							context.getResources().getIdentifier(
									ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					break;
				case ANIM_AUTO:
					// The screen is split into quarters. With a width of 1080, an arrowPos up to
					// 270 takes the first branch, 271 to 809 the middle branch, and 810 or more
					// the last.
					if (arrowPos <= screenWidth / 4) {
						popupWindow.setAnimationStyle( (onTop) ? 
								context.getResources().getIdentifier(
										ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
								context.getResources().getIdentifier(
										ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
						popupWindow.setAnimationStyle((onTop) ? 
								context.getResources().getIdentifier(
										ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
								context.getResources().getIdentifier(
										ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					} else {
						popupWindow.setAnimationStyle((onTop) ? 
								context.getResources().getIdentifier(
										ResourceNames.unscramble(""), unscramble(""), context.getPackageName()) : 
								context.getResources().getIdentifier(
										ResourceNames.unscramble(""), unscramble(""), context.getPackageName()));
					}
					break;
			}
		}
	public View getRootView() { return rootView; }
	public boolean isShowing() { return popupWindow.isShowing(); }
}

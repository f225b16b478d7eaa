/*
 * Runs one of three actions on a HomeActivity, chosen by mode. Mode 0 clears the ProductFormatType
 * names and recreates the activity. Any other mode besides 1 clears the busy flag. Mode 1 builds a
 * help overlay inside helpLayout: a highlight box over hintTargetView, four dimmed bands around
 * it, an arrow, a hint text box placed against the arrow, then a fade-in and a short vibration.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ui.ClearableRelativeLayout;

import ir.ac.samt.bookreader.R;

public final class HelpHintRunnable implements Runnable {

	public final int mode;
	public final HomeActivity activity;

	public HelpHintRunnable(HomeActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				ProductFormatType.setNames(null);
				activity.recreate();
				break;
			case 1:
				HomeActivity ha = activity;
				ClearableRelativeLayout parentView = ha.helpLayout;
				// Sets dirty and blocks clearing while the overlay is being built.
				parentView.dirty = true;
				parentView.clearAllowed = false;
				String text = ha.getString(R.string.player_msg_update_waiting);

				// offset of the anchor view inside the help layout
				int x = 0, y = 0;
				// Walks up from the target adding left/top offsets until helpLayout is reached, so
				// hintTargetView must lie inside helpLayout or the walk leaves the tree.
				View subView = ha.hintTargetView;
				while (subView != parentView) {
					x += subView.getLeft();
					y += subView.getTop();
					subView = (View) subView.getParent();
				}
				int[] location = new int[2];
				ha.hintTargetView.getLocationInWindow(location);
				// x is replaced by the window x, while y keeps the offset summed within the
				// layout.
				x = location[0];

				Rect rectangle;
				// With dirty set just above, the rectangle takes the target's size at (x, y).
				if (parentView.dirty) {
					rectangle = new Rect(x, y,
							x + ha.hintTargetView.getWidth(), y + ha.hintTargetView.getHeight());
				} else {
					rectangle = new Rect(0, 0, 0, 0);
				}

				LayoutInflater inflater = parentView.layoutInflater;
				// Without an inflater, only a warning is logged and nothing is drawn.
				if (inflater == null) {
					Log.w("PlayerApp", "can't find mainLayout view to show helps");
				} else {
					RelativeLayout canvas = new RelativeLayout(parentView.getContext());
					// The overlay's clicks go to helpLayout, which acts as its click listener.
					canvas.setOnClickListener(parentView);

					parentView.addView(canvas, new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					int coordinate;

					// Highlight
					View highlight = new View(parentView.getContext());
					highlight.setBackgroundResource(R.drawable.hint_bg);
					// Fixed ids let the arrow and text be positioned by RelativeLayout rules
					// against the highlight and the arrow.
					highlight.setId(12345678);
					ViewGroup.MarginLayoutParams laParams =
							new RelativeLayout.LayoutParams(rectangle.width(), rectangle.height());
					laParams.setMargins(rectangle.left, rectangle.top, 0, 0);
					canvas.addView(highlight, laParams);

					// Blackout (top)
					View blackout = new View(parentView.getContext());
					blackout.setBackgroundColor(0xbb000000); // transparent black
					// The four bands tile the area around the rectangle. For a 1000x2000 layout
					// and a rect at left 100, top 500, size 200x100, the top band is 500 tall, the
					// bottom band starts at 600 and is 1400 tall, the left band is 100 wide, and
					// the right band starts at 300 and is 700 wide.
					coordinate = rectangle.top;
					canvas.addView(blackout,
							new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, coordinate));

					// Blackout (bottom)
					blackout = new View(parentView.getContext());
					blackout.setBackgroundColor(0xbb000000); // transparent black
					coordinate = parentView.measuredHeight - rectangle.top - rectangle.height();
					laParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coordinate);
					laParams.setMargins(0, rectangle.top + rectangle.height(), 0, 0);
					canvas.addView(blackout, laParams);

					// Blackout (left)
					blackout = new View(parentView.getContext());
					blackout.setBackgroundColor(0xbb000000); // transparent black
					coordinate = rectangle.left;
					laParams = new RelativeLayout.LayoutParams(coordinate, rectangle.height());
					laParams.setMargins(0, rectangle.top, 0, 0);
					canvas.addView(blackout, laParams);

					// Blackout (right)
					blackout = new View(parentView.getContext());
					blackout.setBackgroundColor(0xbb000000); // transparent black
					coordinate = parentView.measuredWidth - rectangle.left - rectangle.width();
					laParams = new RelativeLayout.LayoutParams(coordinate, rectangle.height());
					laParams.setMargins(rectangle.left + rectangle.width(), rectangle.top, 0, 0);
					canvas.addView(blackout, laParams);

					// True when there is more room above the target than below. The arrow is then
					// drawn above the target and points down. In the example above, 500 < 1400, so
					// the arrow goes below the target and points up.
					boolean arrowUp = (rectangle.top > (parentView.measuredHeight - rectangle.top - rectangle.height()));

					// Arrow
					ImageView arrow = new ImageView(parentView.getContext());
					arrow.setId(12345679);
					arrow.setImageResource(arrowUp ? R.drawable.arrow_down : R.drawable.arrow_up);
					if (parentView.dirty) {
						RelativeLayout.LayoutParams arrowParams =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						arrowParams.addRule(RelativeLayout.ALIGN_LEFT, highlight.getId());
						if (arrowUp) {
							// Aligning bottoms and adding a bottom margin equal to the rect height
							// lifts the arrow to sit on the highlight's top edge, and the left
							// margin starts it at the rect's horizontal middle.
							arrowParams.setMargins(rectangle.width() / 2, 0, 0, rectangle.height()); // L,T,R,B
							arrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, highlight.getId());
						} else {
							arrowParams.setMargins(rectangle.width() / 2, 0, 0, 0); // L,T,R,B
							arrowParams.addRule(RelativeLayout.BELOW, highlight.getId());
						}

						// check arrow visibility
						arrow.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// With less than two arrow heights of room, the image is cleared, but the
						// arrow view is still added so the text can anchor to it.
						if (arrowUp && (rectangle.top < (arrow.getMeasuredHeight() * 2))) {
							arrow.setImageBitmap(null);
						} else if (!arrowUp && ((parentView.measuredHeight - (rectangle.top + rectangle.height())) < (arrow.getMeasuredHeight() * 2))) {
							arrow.setImageBitmap(null);
						}

						canvas.addView(arrow, arrowParams);
					} else {
						parentView.dirty = true;
					}

					// Text
					View hint;
					if (text == null) {
						hint = inflater.inflate(0, canvas, false);
					} else {
						hint = inflater.inflate(R.layout.hint, canvas, false);
						((TextView) hint.findViewById(R.id.hintTextView)).setText(text);
					}
					// The font is applied before measuring so the measured width reflects it.
					PersianUtils.applyFontRecursive(hint, "DastNevis.ttf");
					hint.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Centres the hint on the target, then clamps it into [0, measuredWidth -
					// width]. For example, width 400 and a rect at left 800 with width 200 give
					// 700, which is clamped to 600.
					int width = Math.min(hint.getMeasuredWidth(), parentView.measuredWidth);
					coordinate = Math.max(0, rectangle.left + rectangle.width() / 2 - width / 2);
					coordinate = Math.min(coordinate, parentView.measuredWidth - width);
					laParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					if (arrowUp) {
						arrow.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						laParams.setMargins(coordinate, 0, 0, arrow.getMeasuredHeight());
						((RelativeLayout.LayoutParams) laParams).addRule(RelativeLayout.ALIGN_BOTTOM, arrow.getId());
					} else {
						laParams.setMargins(coordinate, 0, 0, 0);
						((RelativeLayout.LayoutParams) laParams).addRule(RelativeLayout.BELOW, arrow.getId());
					}
					canvas.addView(hint, laParams);

					// Animation
					Animation animation = new AlphaAnimation(0f, 1f);
					animation.setInterpolator(new AccelerateInterpolator());
					animation.setDuration(500);
					canvas.setAnimation(animation);

					parentView.vibrator.vibrate(100);
				}
				break;
			default:
				activity.busy = Boolean.FALSE;
				break;
		}
	}
}

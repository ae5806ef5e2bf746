/*
 * A WebView that takes part in nested scrolling, so a scrolling parent can react to drags inside
 * the page. Nested-scroll calls are delegated to a NestedScrollingChildHelper, and onTouchEvent
 * works on a copy of each touch event: it offers vertical drag distance to the parent before and
 * after the WebView scrolls, and shifts the copy by how far the view itself moved in the window.
 */
package tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * Extends WebView to support nested scroll
 *
 */
public final class NestedWebView extends WebView implements NestedScrollingChild {

	/**
	 * Raw Y of the previous touch, adjusted whenever the view moves in the window.
	 */
	private int lastMotionY;
	/**
	 * Reused output arrays from the helper, index 1 holding the vertical component.
	 */
	private final int[] scrollOffset = new int[2];
	private final int[] scrollConsumed = new int[2];
	/**
	 * Total window shift of this view during the current gesture, reset on ACTION_DOWN.
	 */
	private int nestedOffset;
	private final NestedScrollingChildHelper childHelper;

	public NestedWebView(final Context context) {
		this(context, null);
	}

	public NestedWebView(final Context context, final AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public NestedWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		childHelper = new NestedScrollingChildHelper(this);
		// The helper must exist before this call, since enabling is delegated to it.
		setNestedScrollingEnabled(true);
	}

	@Override
	public void setNestedScrollingEnabled(final boolean enabled) {
		childHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return childHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(final int axes) {
		return childHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		childHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return childHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
										final int dyUnconsumed, final int[] offsetInWindow) {
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
		return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
		return childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Working on a copy keeps the offsets from altering the event the caller passed in.
		final MotionEvent trackedEvent = MotionEvent.obtain(ev);
		final int action = trackedEvent.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		boolean valReturn = false;

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			nestedOffset = 0;
		}

		// Y is read before the offset so lastMotionY stays in the raw coordinates of incoming
		// events.
		final int y = (int) trackedEvent.getY();
		trackedEvent.offsetLocation(0, nestedOffset);

		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
				valReturn = super.onTouchEvent(trackedEvent);
				lastMotionY = y;
				startNestedScroll(View.SCROLL_AXIS_VERTICAL);
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving up gives a positive delta: from 500 to 480 yields 20, and if the
				// parent consumes 8 then 12 remain for the page.
				int deltaY = lastMotionY - y;

				if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
					deltaY -= scrollConsumed[1];
					lastMotionY = y - scrollOffset[1];
					trackedEvent.offsetLocation(0, - scrollOffset[1]);
					nestedOffset += scrollOffset[1];
				}

				valReturn = super.onTouchEvent(trackedEvent);

				if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
					trackedEvent.offsetLocation(0, scrollOffset[1]);
					nestedOffset += scrollOffset[1];
					lastMotionY -= scrollOffset[1];
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				valReturn = super.onTouchEvent(trackedEvent);
				stopNestedScroll();
				break;
		}
		// The copy goes back to the pool once the WebView has seen it.
		trackedEvent.recycle();
		return valReturn;
	}

}

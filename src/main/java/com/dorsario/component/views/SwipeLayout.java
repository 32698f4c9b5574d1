/*
 * A swipe-to-reveal row: child 0 is a menu laid out against the right edge of child 1, the
 * content. Dragging either child shifts the other by the same dx, so the content slides left by up
 * to menuWidth to uncover the menu. ViewDragHelper drives dragging and the settle animation, and
 * computeScroll advances that animation each frame. Every position change recomputes status from
 * the content's left edge and tells the listener about transitions. The children are fetched in
 * onFinishInflate and the sizes in onSizeChanged, and both must be set before layout or dragging
 * can work.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
	public enum Status {
		Close, Open, Swiping
	}

	/**
	 * Derived from the content's left: 0 is Close, -menuWidth is Open and anything else is
	 * Swiping; setStatus overwrites it only until the next position change.
	 */
	private Status status = Status.Close;
	private SwipeListener swipeListener;

	private View menuView;
	private View contentView;
	/**
	 * The menu's measured width, captured at size change; it is both the drag range and the open
	 * offset.
	 */
	private int menuWidth;
	private int mWidth;
	private int mHeight;
	private ViewDragHelper dragHelper;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public SwipeListener getOnSwipeListener() {
		return swipeListener;
	}

	public void setOnSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public interface SwipeListener {
		void onClosed(SwipeLayout view);

		void onOpened(SwipeLayout view);

		void onSwipeStartedFromClosed(SwipeLayout swipeLayout);

		void onSwipeStartedFromOpened(SwipeLayout swipeLayout);

	}

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		dragHelper = ViewDragHelper.create(this, dragCallback);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child may be captured, so dragging the menu also moves the row.
			return true;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return menuWidth;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Content left stays within [-menuWidth, 0]; with menuWidth 200, -250 becomes -200 and
			// 30 becomes 0.
			if (child == contentView) {
				if (left < -menuWidth) {
					left = -menuWidth;
				} else if (left > 0) {
					left = 0;
				}
			} else if (child == menuView) {
				// Menu left stays within [mWidth - menuWidth, mWidth], e.g. [800, 1000] for width
				// 1000, mirroring the content range so the two stay joined.
				if (left < mWidth - menuWidth) {
					left = mWidth - menuWidth;
				} else if (left > mWidth) {
					left = mWidth;
				}
			}
			return left;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (changedView == contentView) {
				// Moving the other child by the same dx keeps the menu attached to the content's
				// right edge.
				menuView.offsetLeftAndRight(dx);
			} else if (changedView == menuView) {
				contentView.offsetLeftAndRight(dx);
			}
			updateStatus();
			invalidate();// redraw
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// On release, a stationary finger past halfway opens; with menuWidth 200, left -120
			// opens and -80 closes. Any leftward fling opens; everything else closes.
			if (xvel == 0 && contentView.getLeft() < -menuWidth * 0.5f) {
				open();
			} else if (xvel < 0) {
				open();
			} else {
				close();
			}
		}
	};

	protected void updateStatus() {
		Status lastStatus = status;
		status = computeStatus();
		// Callbacks fire only on a change, so Swiping is reported once when leaving a rest
		// position, not on every move.
		if (lastStatus != status && swipeListener != null) {
			if (status == Status.Open) {
				swipeListener.onOpened(this);
			} else if (status == Status.Close) {
				swipeListener.onClosed(this);
			} else if (status == Status.Swiping) {
				if (lastStatus == Status.Close) {
					swipeListener.onSwipeStartedFromClosed(this);
				} else if (lastStatus == Status.Open) {
					swipeListener.onSwipeStartedFromOpened(this);
				}
			}
		}
	}

	private Status computeStatus() {
		int contentLeftOffset = contentView.getLeft();
		// Exact matches only; every position between the two ends counts as Swiping.
		if (contentLeftOffset == 0) {
			return Status.Close;
		} else if (contentLeftOffset == -menuWidth) {
			return Status.Open;
		} else {
			return Status.Swiping;
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Steps the settle animation one frame and keeps requesting frames until the helper
		// reports it has finished.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	protected void close() {
		setClosed(true);
	}

	public void setClosed(boolean smooth) {
		if (smooth) {
			// Only the content is animated; the menu follows through onViewPositionChanged.
			if (dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			// Placing children directly skips onViewPositionChanged, so status is not updated and
			// no listener call is made.
			layoutChildren(false);
		}
	}

	protected void open() {
		setOpen(true);
	}

	public void setOpen(boolean smooth) {
		int left = -menuWidth;
		if (smooth) {
			if (dragHelper.smoothSlideViewTo(contentView, left, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			layoutChildren(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Exceptions from the helper are printed and swallowed; returning true keeps the rest
			// of the gesture coming here.
			dragHelper.processTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean result = true;
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each layout pass puts the children back in the closed position, even when the row was
		// open.
		layoutChildren(false);
	}

	private void layoutChildren(boolean isOpen) {
		Rect contentRect = getContentRect(isOpen);
		contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
		Rect menuRect = getMenuRect(contentRect);
		menuView.layout(menuRect.left, menuRect.top, menuRect.right, menuRect.bottom);
		// Moves the content to the top of the drawing order so it covers the menu.
		bringChildToFront(contentView);
	}

	private Rect getMenuRect(Rect mainRect) {
		// The menu starts at the content's right edge; closed with width 1000 and menu 200 it
		// spans 1000 to 1200, outside the visible area.
		return new Rect(mainRect.right, 0, mainRect.right + menuWidth, 0 + mHeight);
	}

	private Rect getContentRect(boolean isOpen) {
		int left = isOpen ? -menuWidth : 0;
		return new Rect(left, 0, left + mWidth, 0 + mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Measured sizes are read here, so menuWidth stays 0 until the first size change.
		menuWidth = menuView.getMeasuredWidth();
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// XML child order matters: index 0 must be the menu and index 1 the content.
		menuView = getChildAt(0);
		contentView = getChildAt(1);
	}
}

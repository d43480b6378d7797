/*
 * Places its children side by side, each sized to the full width and height of the layout, and
 * scrolls between them horizontally as pages. A move past the touch slop is intercepted and then
 * followed by the finger, clamped to the first and last page. On release, the fling velocity or
 * the nearest page picks a target, a Scroller animates to it, and computeScroll moves the view on
 * each frame. mCurScreen holds the page, and the listener is called only when it changes; clamping
 * uses mChildCount from setChildCount, not getChildCount.
 */
package com.lorvotia.activity.guidePage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页横向翻页容器：子视图各占一屏横向排列，滑动后停在某一页并回调页码
 */
public class GuidePageScrollLayout extends ViewGroup {

	// 快速滑动翻页的速度阈值
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged;

	// 当前页
	private int mCurScreen;
	// 页数
	private int mChildCount;

	private OnViewChangeListener mOnViewChangeListener;

	public interface OnViewChangeListener {
		void OnViewChange(int index);
	}

	public GuidePageScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// Touch slop in pixels for this display; a move must pass it before the layout takes the
		// gesture from a child.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is forced to exactly this size, so page n starts at n times the width in
		// onLayout.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A GONE child takes no slot, so later children move one width to the left.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		if (changed) {
			// Re-applies the page offset after a size change, which is also how a position stored
			// with setPosition before the first layout is shown.
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	public void setChildCount(int count) {
		mChildCount = count;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	/**
	 * 记录当前页，不回调
	 */
	public void setPosition(int position) {
		// Only stores the index; nothing scrolls until the next changed layout or snap.
		mCurScreen = position;
	}

	/**
	 * 滑动到指定页，页码变化时回调
	 */
	private void snapToScreen(int whichScreen) {
		// Clamps to 0..mChildCount-1; with mChildCount 0, min gives -1 and max raises it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, mChildCount - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration equals the distance in pixels, so a 720 px move runs 720 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			// invalidate triggers redraws, and each redraw calls computeScroll to advance the
			// animation.
			invalidate();
		}
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: with width 720, scrollX 400 gives (400+360)/720 = 1, while
		// scrollX 300 gives 660/720 = 0.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; postInvalidate asks for the next frame until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = ev.getX();
				// A down during an unfinished scroll is taken at once, so the user can catch a
				// page in the middle of its animation.
				mIsBeingDragged = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
					mIsBeingDragged = true;
					// Resets the reference to the crossing point, so the first move in
					// onTouchEvent does not jump by the slop distance.
					mLastMotionX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
			default:
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			// One tracker per gesture: obtained here on first use and recycled on up or cancel.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving left gives a positive delta and scrolls toward later pages.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// 不超出首页和末页
				int maxScrollX = Math.max(0, (mChildCount - 1) * getWidth());
				// With 3 pages 720 wide, the scroll stays within 0..1440.
				int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
				scrollTo(target, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Units of 1000 give pixels per second, the same unit as SNAP_VELOCITY.
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, so the previous page is shown;
				// a fling moves at most one page from mCurScreen.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < mChildCount - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mIsBeingDragged = false;
				break;
			default:
				break;
		}
		// Always returns true, so the layout keeps receiving moves even when no child took the
		// down.
		return true;
	}
}

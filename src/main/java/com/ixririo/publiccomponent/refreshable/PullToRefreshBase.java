/*
 * Stacks a hidden header, the subclass's scrolling view and a hidden footer in a vertical
 * LinearLayout. onInterceptTouchEvent watches drags and claims the gesture once it passes the
 * touch slop in a direction the mode allows while the subclass says its view is at that edge;
 * onTouchEvent then decides on release whether to start a refresh. startRefresh sets mRefreshing,
 * shows the matching indicator and posts the listener call. While mRefreshing is true every touch
 * is passed on untouched, until onRefreshComplete clears it.
 */
package com.ixririo.publiccomponent.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/**
 * A view that holds a scrolling view and refreshes it when the user pulls it down at its top
 * (onPullDownToRefresh) or up at its end (onPullUpToRefresh), as the mode allows. While refreshing
 * a line of text shows above or below it, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	/**
	 * By default only a pull down refreshes; setMode changes this.
	 */
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private boolean mRefreshing;
	private boolean mShowIndicator = true;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private float mDownY;
	/**
	 * True once the current gesture has been claimed; onInterceptTouchEvent returns it, so the
	 * child stops getting the rest of the gesture.
	 */
	private boolean mPulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = makeIndicator(context);
		mFooter = makeIndicator(context);
		// Called from the constructor before subclass fields are initialised, so an implementation
		// should rely only on the given context and attrs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the scrolling view all the space the header and footer
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView makeIndicator(Context context) {
		TextView view = new TextView(context);
		view.setText(R.string.pull_to_refresh_refreshing);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		return view;
	}

	/** Makes the view that scrolls inside this one. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the scrolling view shows its first item whole, so a pull down may refresh. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the scrolling view shows its last item whole, so a pull up may refresh. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public void setShowIndicator(boolean showIndicator) {
		mShowIndicator = showIndicator;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Shows the refresh above the list while its caller loads; only a pull asks the listener. */
	public final void setRefreshing() {
		mRefreshing = true;
		// The flag is set even when the indicator is hidden, so touches stay blocked until
		// onRefreshComplete is called.
		if (mShowIndicator) {
			mHeader.setVisibility(View.VISIBLE);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		// Both indicators are hidden, whichever one was shown.
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private void startRefresh(final boolean down) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		if (mShowIndicator) {
			(down ? mHeader : mFooter).setVisibility(View.VISIBLE);
		}
		// Posting runs the listener on a later pass of the message loop, after the indicator has
		// been made visible and the current touch event has returned.
		post(new Runnable() {
			@Override
			public void run() {
				// When both listeners are set, only OnRefreshListener is called;
				// OnRefreshListener2 is used only while the first is null.
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(PullToRefreshBase.this);
				} else if (mOnRefreshListener2 != null) {
					if (down) {
						mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
					} else {
						mOnRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
					}
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, no drag is claimed, so the list scrolls normally and a second refresh
		// cannot start.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			// Only vertical distance counts. With a slop of 24, a move from y 100 to 130 gives dy
			// 30 and claims a pull down if the view is at its top; a move to 70 gives -30 and
			// claims a pull up if it is at its end.
			if ((dy > mTouchSlop && mMode.canPullDown() && isReadyForPullDown())
					|| (dy < -mTouchSlop && mMode.canPullUp() && isReadyForPullUp())) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// Returning true for a down that reaches this view keeps the rest of the gesture
			// coming here.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Distance runs from the down point to the release point, so a pull that went far and
			// came back near its start does nothing. A cancel is treated like a release.
			float dy = event.getY() - mDownY;
			mPulling = false;
			if (dy > mTouchSlop && mMode.canPullDown() && isReadyForPullDown()) {
				startRefresh(true);
			} else if (dy < -mTouchSlop && mMode.canPullUp() && isReadyForPullUp()) {
				startRefresh(false);
			}
			return true;
		default:
			return true;
		}
	}
}

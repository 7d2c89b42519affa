package fr.elvilor.android.calendar.timeline;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontal list of equally wide items that scrolls over an endless adapter and recycles the
 * items that leave the screen. Scroll offset 0 puts the adapter's position 0 on the left edge.
 * Its children are only the items laid out, the leftmost first, so getChildAt(0) is the leftmost
 * item. When a scroll by the user settles, the date under the centre is given to
 * the timeline listener and the synchronised timeline is moved to it.
 */
public abstract class CalendarHorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter mAdapter;

	private int mCurrentX = 0;

	private boolean mFlinging = false;

	private final Queue<View> mRemovedViews = new LinkedList<>();

	private final Scroller mScroller;

	private final GestureDetector mGesture;

	private TimelineListener timelineListener;

	private CalendarHorizontalListView synchronisedTimeline;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public CalendarHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				mFlinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mCurrentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				mFlinging = true;
				requestLayout();
				return true;
			}
		});
	}

	/**
	 * @return the date under the horizontal centre
	 */
	protected abstract Calendar xValueToCalendar();

	/**
	 * @return the scroll offset that puts the given date under the horizontal centre
	 */
	protected abstract int calendarToXValue(Calendar calendar);

	protected abstract Timeline getType();

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setTimelineListener(TimelineListener timelineListener) {
		this.timelineListener = timelineListener;
	}

	public void setSynchronisedTimeline(CalendarHorizontalListView synchronisedTimeline) {
		this.synchronisedTimeline = synchronisedTimeline;
	}

	/**
	 * Scrolls so that the given date is under the centre.
	 */
	public void update(Calendar calendar) {
		mScroller.forceFinished(true);
		mFlinging = false;
		mCurrentX = calendarToXValue(calendar);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		for (int i = 0; i < getChildCount(); i++) {
			mRemovedViews.offer(getChildAt(i));
		}
		removeAllViewsInLayout();

		// Every item is as wide as the first one
		View first = addAndMeasure(mAdapter.getView(0, mRemovedViews.poll(), this));
		int itemWidth = Math.max(1, first.getMeasuredWidth());
		removeAllViewsInLayout();
		mRemovedViews.offer(first);

		int position = Math.floorDiv(mCurrentX, itemWidth);
		int x = position * itemWidth - mCurrentX;
		while (x < getWidth()) {
			View child = addAndMeasure(mAdapter.getView(position, mRemovedViews.poll(), this));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			position++;
		}

		if (mFlinging) {
			if (mScroller.isFinished()) {
				mFlinging = false;
				post(this::notifySelectedDate);
			} else {
				post(this::requestLayout);
			}
		}
	}

	private View addAndMeasure(View child) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, -1, params, true);
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return child;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGesture.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlinging) {
			notifySelectedDate();
		}
		return handled;
	}

	private void notifySelectedDate() {
		if (getChildCount() == 0) {
			return;
		}
		Calendar date = xValueToCalendar();
		if (timelineListener != null) {
			timelineListener.onSelectedDateChanged(date);
		}
		if (synchronisedTimeline != null) {
			synchronisedTimeline.update(date);
		}
	}
}

/*
 * Lays all adapter items out in one row with no view recycling. After each data change, onLayout
 * inflates every item again, measures them, and places them side by side shifted left by
 * scrollPos. The gesture detector turns drags into a scrollPos clamped between 0 and maxScroll and
 * requests a new layout. Taps are matched to a child by its hit rectangle.
 */
package com.lanrefen.healson.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List laying its items out left to right; dragging scrolls it, a tap clicks the item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * dataChanged set to true means the children must be rebuilt on the next layout. scrollPos is
	 * the pixel offset from the left edge, and maxScroll is its upper bound.
	 */
	private boolean dataChanged;
	private int scrollPos;
	private int maxScroll;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		// An invalidation is treated the same as a change, so both rebuild the children.
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scrolls and taps for
				// the same gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left. For example, scrollPos 100,
				// distanceX 80 and maxScroll 150 give min(150, 180) = 150.
				scrollPos = Math.max(0, Math.min(maxScroll, scrollPos + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index doubles as the adapter position, because onLayout adds
						// exactly one child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// adapter must be non-null, because its observer is registered right here. The scroll
		// position restarts at 0.
		adapter.registerDataSetObserver(observer);
		scrollPos = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes the adapter create a fresh view for every item.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout adds the child without asking for another layout while this one
				// runs.
				addViewInLayout(child, -1, lp, true);
			}
		}
		int width = right - left;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			total += getChildAt(i).getMeasuredWidth();
		}
		// With three children 120 px wide in a 300 px view, total is 360 and maxScroll is 60.
		// Clamping scrollPos keeps a shrunken list from staying scrolled past its end.
		maxScroll = Math.max(0, total - width);
		scrollPos = Math.min(scrollPos, maxScroll);
		int x = -scrollPos;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Children receive the event through super first. The detector's result is what is
		// returned, and it is true on down.
		return gestureDetector.onTouchEvent(ev);
	}
}

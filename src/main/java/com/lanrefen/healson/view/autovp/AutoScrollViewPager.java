/*
 * Advances pages from a main-thread Handler. scrollTask moves forward one page and posts itself
 * again, so it repeats until stopAutoScroll removes it.
 */
package com.lanrefen.healson.view.autovp;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every interval ms between startAutoScroll and
 * stopAutoScroll.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval;
	private final Handler handler = new Handler();

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// There is no wrap-around. Endless advancing depends on the adapter reporting a large
			// count, as ImagePagerAdapter does in infinite-loop mode.
			setCurrentItem(getCurrentItem() + 1);
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing any pending task first keeps at most one queued, so repeated calls do not speed
		// up the scrolling.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}
}

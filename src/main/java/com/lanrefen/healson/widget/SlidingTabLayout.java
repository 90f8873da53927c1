/*
 * Shows one equal-width tab per page of a ViewPager's adapter in a horizontally scrolling strip
 * and keeps tabs and pager in step both ways. setViewPager builds the tabs from the ids given to
 * setCustomTabView and colours the titles with the array given to setTextColrs, so both must be
 * called before it. Pager scroll callbacks feed the page and fraction into the inner strip, which
 * redraws the indicator and dividers. Tapping a tab sets the pager's current item.
 */
package com.lanrefen.healson.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page titled by getPageTitle, an indicator under the
 * selected tab and dividers between the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Colours are asked per tab position on every draw; without a colorizer the strip draws
	 * nothing.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private int tabViewLayoutId;
	private int tabViewTextViewId;
	/**
	 * Only indexes 0 and 1 are read, so the array needs at least two entries before setViewPager
	 * runs.
	 */
	private int[] textColors;
	private ViewPager viewPager;
	private final TabStrip tabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the visible width, so the weighted tabs share that width instead
		// of collapsing.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	/** colors[0] for the selected tab's text, colors[1] for the others. */
	public void setTextColrs(int[] colors) {
		textColors = colors;
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		tabStrip.colorizer = colorizer;
		tabStrip.invalidate();
	}

	public void setViewPager(ViewPager pager) {
		// Clears earlier tabs so a second call does not append a duplicate row.
		tabStrip.removeAllViews();
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left page and positionOffset its 0 to 1 progress toward the
				// next; halfway from page 1 to 2 gives 1 and 0.5.
				tabStrip.position = position;
				tabStrip.offset = positionOffset;
				tabStrip.invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTextColors(position);
			}
		});

		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The tab is inflated against tabStrip without being attached, so its layout params
			// are LinearLayout ones, which the cast below relies on.
			View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
			TextView title = (TextView) tab.findViewById(tabViewTextViewId);
			title.setText(adapter.getPageTitle(i));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
			// Zero width with weight 1 gives every tab an equal share; three tabs get a third
			// each.
			lp.width = 0;
			lp.weight = 1;
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, lp);
		}
		// Puts the indicator under the current page before any scroll callback arrives.
		tabStrip.position = pager.getCurrentItem();
		updateTextColors(pager.getCurrentItem());
	}

	private void updateTextColors(int selected) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView title = (TextView) tabStrip.getChildAt(i).findViewById(tabViewTextViewId);
			title.setTextColor(i == selected ? textColors[0] : textColors[1]);
		}
	}

	private static class TabStrip extends LinearLayout {
		private TabColorizer colorizer;
		private int position;
		private float offset;
		private final Paint paint = new Paint();
		private final float density;

		TabStrip(Context context) {
			super(context);
			// Without this, the LinearLayout would skip onDraw and no indicator or divider would
			// appear.
			setWillNotDraw(false);
			density = context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = getChildCount();
			if (colorizer == null || count == 0) {
				return;
			}
			int height = getHeight();
			View selected = getChildAt(position);
			float left = selected.getLeft();
			float right = selected.getRight();
			// Slides the indicator toward the next tab by the offset; with the selected tab at
			// 0..100, the next at 100..200 and offset 0.25, it spans 25..125. The last tab has no
			// next one.
			if (offset > 0 && position < count - 1) {
				View next = getChildAt(position + 1);
				left = left + offset * (next.getLeft() - left);
				right = right + offset * (next.getRight() - right);
			}
			paint.setColor(colorizer.getIndicatorColor(position));
			// The indicator is a 3 dp bar along the bottom edge.
			canvas.drawRect(left, height - 3 * density, right, height, paint);

			// count - 1 dividers, each 1 dp wide at a tab's right edge, over the middle half of
			// the height.
			for (int i = 0; i < count - 1; i++) {
				View tab = getChildAt(i);
				paint.setColor(colorizer.getDividerColor(i));
				canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + density, height * 3 / 4, paint);
			}
		}
	}
}

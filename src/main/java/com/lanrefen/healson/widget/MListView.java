/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. onTouchEvent grows the
 * header by half the finger's travel while the list is at its top. On release it either starts a
 * refresh, if the header was pulled past headerHeight, or collapses it. A load starts when the
 * footer is tapped or when scrolling stops with the footer in view. Both paths go through
 * startLoadMore, which allows only one load at a time. refreshing and loadingMore stay true until
 * the caller invokes stopRefresh or stopLoadMore, and until then further pulls and loads are
 * ignored.
 */
package com.lanrefen.healson.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

/**
 * ListView with a pull-down refresh header and a load-more footer.
 */
public class MListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * headerHeight is the pull distance needed to trigger a refresh, and visibleHeight is the
	 * header's current shown height.
	 */
	private int headerHeight;
	private int visibleHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing;

	private TextView footerHint;
	private boolean enablePullLoad = true;
	private boolean loadingMore;

	/**
	 * A value of -1 means no drag is being tracked.
	 */
	private float lastY = -1;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.mlistview_header, null);
		headerContent = header.findViewById(R.id.mlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.mlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.mlistview_header_time);
		// Reads the fixed height from the layout before setVisibleHeight(0) overwrites it.
		headerHeight = headerContent.getLayoutParams().height;
		setVisibleHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.mlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.mlistview_footer_hint);
		footerHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll by the user that ends with the footer in sight loads more.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the header content's space, while the footer below uses GONE.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText("加载更多");
	}

	private void startLoadMore() {
		// The loadingMore guard stops a footer tap and an idle scroll from starting two loads at
		// once.
		if (enablePullLoad && !loadingMore && listener != null) {
			loadingMore = true;
			footerHint.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	private void setVisibleHeight(int height) {
		visibleHeight = Math.max(height, 0);
		// The cast requires headerContent's parent to be a LinearLayout. Heights below 0 are
		// stored as 0.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = visibleHeight;
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts tracking from the first move when the down event was not seen here.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (visibleHeight > 0 || deltaY > 0)) {
				// Halving the travel means a 100 px drag grows the header by 50 px.
				// setSelection(0) keeps the list at its top, and returning true keeps the list
				// from scrolling.
				setVisibleHeight((int) (visibleHeight + deltaY / 2));
				headerHint.setText(visibleHeight > headerHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && visibleHeight > 0) {
				// With headerHeight 60, a release at 75 refreshes and the header snaps to 60,
				// while a release at 40 collapses the header to 0.
				if (enablePullRefresh && visibleHeight > headerHeight && listener != null) {
					refreshing = true;
					headerHint.setText("正在刷新…");
					setVisibleHeight(headerHeight);
					listener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

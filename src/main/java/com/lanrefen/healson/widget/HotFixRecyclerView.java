package com.lanrefen.healson.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView used by the photo strips in layouts.
 */
public class HotFixRecyclerView extends RecyclerView {

	/**
	 * Only the constructor used by layout inflation exists.
	 */
	public HotFixRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

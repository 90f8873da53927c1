/*
 * A LinearLayout whose first child is an ImageView that spins and whose second child is a label.
 * After inflation it picks up both children by position and starts the spin. setVisibility
 * restarts the animation for VISIBLE and clears it for INVISIBLE or GONE, then applies the
 * visibility. The fields are set only from onFinishInflate, so when the view is built in code they
 * stay null and the null-checked methods do nothing.
 */
package com.lanrefen.healson.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

public class LoadingLayout extends LinearLayout {
	
	private ImageView mLoadingView;
	private TextView mLoadingText;

	public LoadingLayout(Context context) {
		super(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
		loadAnimation();
	}

	private void init() {
		// Child order is a rule: index 0 must be an ImageView and index 1 a TextView, or the casts
		// fail.
		mLoadingView = (ImageView) getChildAt(0);
		mLoadingText = (TextView) getChildAt(1);
	}

	@Override
	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			loadAnimation();
			break;
		case View.INVISIBLE:
		case View.GONE:
			cancelLoading();
			break;
		}
		// The visibility is applied after the animation change in every case.
		super.setVisibility(visibility);
	}
	
	/**
	 * 设置加载时的文字
	 */
	public void setLoadingText(String text) {
		if (mLoadingText != null) {
			mLoadingText.setText(text);
		}
	}
	
	/**
	 * 设置加载时的文字色
	 */
	public void setLoadingTextColor(int colorId) {
		if (mLoadingText != null) {
			mLoadingText.setTextColor(colorId);
		}
	}

	/**
	 * 停止加载
	 */
	public void stopLoading() {
		cancelLoading();
	}

	/**
	 * 加载动画
	 */
	private void loadAnimation() {
		if (mLoadingView != null) {
			// Clears any running animation and loads a fresh instance, so repeated VISIBLE calls
			// restart the spin from the beginning.
			mLoadingView.clearAnimation();
			Animation loadAni = AnimationUtils.loadAnimation(getContext(),
					R.anim.comon_loading);
			// A linear interpolator keeps the spin speed constant.
			loadAni.setInterpolator(new LinearInterpolator());
			mLoadingView.startAnimation(loadAni);
		}
	}

	/**
	 * 清除动画
	 */
	private void cancelLoading() {
		if (mLoadingView != null) {
			mLoadingView.clearAnimation();
		}
	}

}

/*
 * Base activity that provides shared title-bar helpers, toasts, a loading dialog, lookups for the
 * current user and cache expiry, and a way to close every open instance at once. Each instance
 * registers a receiver for a private finish action in onCreate. close() broadcasts that action so
 * every registered instance finishes. The receiver is released when it fires or in onDestroy,
 * whichever comes first. The title helpers find views by fixed ids and skip any id the current
 * layout lacks.
 */
package com.lanrefen.healson.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.widget.CommonLoadDlg;
import com.elverix.htoh.nurse.LoginActivity;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;

public class BaseActivity extends FragmentActivity {
	/**
	 * Sent by close() and the only action in each instance's filter, so the receiver reacts to
	 * nothing else.
	 */
	private static final String ACTION_HTOH_FINISH_ACTIVITY = "ACTION_HTOH_FINISH_ACTIVITY";
	protected Toast toast;
	/**
	 * Created lazily by showLoading and set back to null by dismissLoading, so the next
	 * showLoading builds a fresh dialog.
	 */
	private CommonLoadDlg dialog;

						   /**
						    * Callback that registerBackBtn(OnBackListener) runs just before the
						    * activity finishes.
						    */
						   public interface OnBackListener{
		public void onBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HTOH_FINISH_ACTIVITY);
		// Released in onReceive or onDestroy. Both set the field to null afterwards, so it is
		// never unregistered twice, which Android rejects with an IllegalArgumentException.
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 开启或关闭透明状态栏标志
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Setting uses OR and clearing uses AND with the inverted bit, so only the
		// translucent-status flag changes and every other window flag keeps its value.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void setActivityTitle(String titleText) {
		TextView titleTv = (TextView) findViewById(R.id.tv_title_main);
		if (titleTv != null) {
			titleTv.setText(titleText);
		}
	}

	public void setActivityTitle(int titleTextId) {
		TextView titleTv = (TextView) findViewById(R.id.tv_title_main);
		if (titleTv != null) {
			titleTv.setText(titleTextId);
		}
	}

	public void setRightTopButtonShow(View button) {
		button.setVisibility(View.VISIBLE);
	}

	protected void setActivityRightText(String rightText, final View.OnClickListener listener) {
		RelativeLayout textRightLayout = (RelativeLayout) findViewById(R.id.ll_title_right_text);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			// The listener goes on the whole container, so the full right area is clickable. A
			// null listener leaves any earlier listener in place.
			if (listener != null)
				textRightLayout.setOnClickListener(listener);
			TextView textView = (TextView) findViewById(R.id.tv_title_right);
			if (textView != null) {
				textView.setText(rightText);
			}
		}
	}

	protected void setActivityRightText(int rightTextId, final View.OnClickListener listener) {
		RelativeLayout textRightLayout = (RelativeLayout) findViewById(R.id.ll_title_right_text);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				textRightLayout.setOnClickListener(listener);
			}
			TextView textView = (TextView) findViewById(R.id.tv_title_right);
			if (textView != null) {
				textView.setText(rightTextId);
			}
		}
	}

	protected void setActivityRightImg(int rightImgId, final View.OnClickListener listener) {
		RelativeLayout textRightLayout = (RelativeLayout) findViewById(R.id.ll_title_right_img);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				textRightLayout.setOnClickListener(listener);
			}
			ImageView imageView = (ImageView) findViewById(R.id.iv_title_right);
			if (imageView != null) {
				imageView.setImageResource(rightImgId);
			}
		}
	}

	protected void setActivityRightImg(int rightImgId, final View.OnClickListener listener, int padding) {
		RelativeLayout textRightLayout = (RelativeLayout) findViewById(R.id.ll_title_right_img);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				textRightLayout.setOnClickListener(listener);
			}
			ImageView imageView = (ImageView) findViewById(R.id.iv_title_right);
			if (imageView != null) {
				// The same padding goes on all four sides before the image is set.
				imageView.setPadding(padding, padding, padding, padding);
				imageView.setImageResource(rightImgId);
			}
		}
	}

	protected void setActivityRightImgRefresh(View.OnClickListener listener) {
		// The padding comes from a dimension resource converted to whole pixels, which is what
		// setPadding expects.
		setActivityRightImg(R.drawable.icon_refresh, listener, getResources().getDimensionPixelSize(R.dimen.refresh_padding));
	}

	public void registerBackBtn() {
		TextView tv_back = (TextView) findViewById(R.id.action_back);
		if (tv_back != null) {
			tv_back.setVisibility(View.VISIBLE);
			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}
	public void registerBackBtn(final OnBackListener listener) {
		TextView tv_back = (TextView) findViewById(R.id.action_back);
		if (tv_back != null) {
			tv_back.setVisibility(View.VISIBLE);
			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The callback runs first, and the activity finishes whether or not a callback
					// was given.
					if(listener!=null){
						listener.onBack();
					}
					finish();
				}
			});
		}
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	public void showLoading(String message) {
		// An existing dialog is reused as it is. Its title stays the one from the call that
		// created it, and the new message is ignored.
		if (dialog == null) {
			dialog = new CommonLoadDlg(this);
			dialog.setTitle(message);
		}
		dialog.show();
	}

	public void showLoading(int messageId) {
		if (dialog == null) {
			dialog = new CommonLoadDlg(this);
			dialog.setTitle(messageId);
		}
		dialog.show();
	}

	public void showLoading() {
		showLoading(R.string.base_loading);
	}

	public void dismissLoading() {
		// A dialog that exists but is not showing is kept. Only a showing one is dismissed and
		// dropped.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void update() {
	}

	public void close() {
		Intent intent = new Intent();
		intent.setAction(ACTION_HTOH_FINISH_ACTIVITY);
		// The broadcast also reaches this instance's own receiver. finish() here closes it without
		// waiting for delivery.
		sendBroadcast(intent);
		BaseActivity.this.finish();
	}

	protected UserCache getNowUser() {
		return UserServer.getInstance(this).queryNowUser();
	}

	// 校验网络缓存是否过期
	public boolean isOverdue(String url, String params) {
		return BaseDBServer.getInstance(this).isOverdue(url, params);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires at most once per instance, because it unregisters itself on first delivery.
			unregisterReceiver(this);
			broadcastReceiver = null;
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	/**
	 * Order: auto login is turned off in preferences, then NurseApplication.clear() runs, then
	 * close() finishes every registered instance, and only then is the login screen started from
	 * this activity.
	 */
	public void loginCheckError() {
		SharedPreferences sp = getSharedPreferences(SharedData.SP_NAME, Activity.MODE_PRIVATE);
		SharedData.setAutoLogin(sp, false);
		NurseApplication.clear();
		close();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}

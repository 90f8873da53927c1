/*
 * Abstract fragment base that inflates the layout from getViewLayoutId and, once the view exists,
 * calls initView and then fillData. It also offers toast, loading-dialog, title-bar, preferences
 * and current-user helpers. Most of these check getActivity() and do nothing or return null while
 * the fragment is detached. Login failures are passed on to the host activity when it is a
 * BaseActivity.
 */
package com.lanrefen.healson.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.widget.CommonLoadDlg;
import com.elverix.htoh.nurse.R;

/**
 * Fragment基类
 */
public abstract class BaseFrg extends Fragment {

	/**
	 * Created lazily by showLoading and set to null by dismissLoading. It is protected, so
	 * subclasses can read it.
	 */
	protected CommonLoadDlg dialog;

	/**
	 * Layout resource that getViewLayout inflates as the fragment's root.
	 */
	public abstract int getViewLayoutId();

	/**
	 * Receives the inflated root before fillData runs, so views can be looked up and wired here.
	 */
	public abstract void initView(View rootView);

	/**
	 * Runs right after initView, so the views found there are ready to be filled.
	 */
	public abstract void fillData();

	public void showToast(String str) {
		// Nothing is shown while the fragment is detached from an activity.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLoading() {
		showLoading("正在加载");
	}

	public void showLoading(String message) {
		// While detached, no dialog is created and the null check below skips show(). An existing
		// dialog keeps its first title and is not shown a second time.
		if (dialog == null) {
			if (getActivity() != null) {
				dialog = new CommonLoadDlg(getActivity());
				dialog.setTitle(message);
			}
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation goes through getViewLayout, so a subclass can override how the root view is
		// built.
		return getViewLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before fillData, which relies on the views it prepared.
		initView(view);
		fillData();
	}

	protected void setFrgTitle(String titleText) {
		// getView() is null until onCreateView returns, so these title helpers belong in initView
		// or later. Unlike the activity version, this one also makes the title visible.
		TextView titleTv = (TextView) getView().findViewById(R.id.tv_title_main);
		if (titleTv != null) {
			titleTv.setText(titleText);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	protected void setFrgTitle(int titleTextId) {
		TextView titleTv = (TextView) getView().findViewById(R.id.tv_title_main);
		if (titleTv != null) {
			titleTv.setText(titleTextId);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	protected void setFrgRightText(String rightText, final View.OnClickListener listener) {
		RelativeLayout textRightLayout = (RelativeLayout) getView().findViewById(R.id.ll_title_right_text);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			// The click goes on the whole container. A null listener leaves any earlier listener
			// in place.
			if (listener != null)
				textRightLayout.setOnClickListener(listener);
			TextView textView = (TextView) getView().findViewById(R.id.tv_title_right);
			if (textView != null) {
				textView.setText(rightText);
			}
		}
	}

	protected void setFrgRightText(int rightTextId, final View.OnClickListener listener) {
		RelativeLayout textRightLayout = (RelativeLayout) getView().findViewById(R.id.ll_title_right_text);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				textRightLayout.setOnClickListener(listener);
			}
			TextView textView = (TextView) getView().findViewById(R.id.tv_title_right);
			if (textView != null) {
				textView.setText(rightTextId);
			}
		}
	}

	protected void setFrgRightImg(int rightImgId, final View.OnClickListener listener) {
		RelativeLayout textRightLayout = (RelativeLayout) getView().findViewById(R.id.ll_title_right_img);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				textRightLayout.setOnClickListener(listener);
			}
			ImageView imageView = (ImageView) getView().findViewById(R.id.iv_title_right);
			if (imageView != null) {
				imageView.setImageResource(rightImgId);
			}
		}
	}

	protected void setFrgRightImg(int rightImgId, final View.OnClickListener listener, int padding) {
		RelativeLayout textRightLayout = (RelativeLayout) getView().findViewById(R.id.ll_title_right_img);
		if (textRightLayout != null) {
			textRightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				textRightLayout.setOnClickListener(listener);
			}
			ImageView imageView = (ImageView) getView().findViewById(R.id.iv_title_right);
			if (imageView != null) {
				// The same padding goes on all four sides before the image is set.
				imageView.setPadding(padding, padding, padding, padding);
				imageView.setImageResource(rightImgId);
			}
		}
	}

	protected void setFrgRightImgRefresh(View.OnClickListener listener) {
		setFrgRightImg(R.drawable.icon_refresh, listener, getResources().getDimensionPixelSize(R.dimen.refresh_padding));
	}

	protected View getViewLayout(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself. The container still supplies the layout parameters.
		return inflater.inflate(getViewLayoutId(), container, false);
	}

	public SharedPreferences getSp(String name) {
		// Returns null while detached, so callers must check the result.
		if (getActivity() != null) {
			return getActivity().getSharedPreferences(name, Activity.MODE_PRIVATE);
		}
		return null;
	}

	public UserCache getNowUser() {
		if (getActivity() != null) {
			return UserServer.getInstance(getActivity()).queryNowUser();
		}
		return null;
	}

	public void loginCheckError() {
		Activity activity = getActivity();
		// Does nothing when the fragment is detached or the host is not a BaseActivity.
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).loginCheckError();
		}
	}

	public BaseActivity getBaseActivity() {
		// Returns null when detached or when the host is another kind of activity.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			return (BaseActivity) getActivity();
		}
		return null;
	}
}

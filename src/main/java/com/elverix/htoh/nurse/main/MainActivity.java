/*
 * Main screen: a bottom RadioGroup switches four fragments inside R.id.rl_content. Fragments are
 * added the first time they are picked and afterwards only hidden or shown, so each keeps its
 * state, and showFrg tracks the visible one. onCreate also starts MsgService and, on Android M and
 * later, requests three permissions. While resumed, the activity observes MsgDBServer and toggles
 * a red dot for unread messages addressed to the current user.
 */
package com.elverix.htoh.nurse.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.db.msg.Msg;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.msg.MsgData;
import com.lanrefen.healson.db.msg.MsgObserver;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.msg.MsgService;

import java.util.List;

public class MainActivity extends BaseActivity implements MsgObserver {

	private final static String TAG_WORK = "WORK_TAG";
	private final static String TAG_HINT = "HINT_TAG";
	private final static String TAG_NURSE = "NURSE_TAG";
	private final static String TAG_SETTING = "SETTING_TAG";

	private Intent msgService;

	/**
	 * Time of the last back press. It starts at 0, so the first press always shows the exit hint.
	 */
	private long exitTime = 0;

	private RadioGroup mGroup;
	private RadioGroupListener listener;

	private WorkFrg workFrg;
	private HintFrg hintFrg;
	private NurseFrg nurseFrg;
	private SettingFrg settingFrg;

	/**
	 * The fragment currently visible; switchContent compares against it and hides it.
	 */
	private Fragment showFrg;

	private FragmentTransaction tran;

	private UserCache user;
	private MsgDBServer msgDBServer;
	// 提醒消息的红点
	private ImageView hintMsgImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UserServer userServer = UserServer.getInstance(this);
		user = userServer.queryNowUser();
		msgDBServer = MsgDBServer.getInstance(getApplicationContext());
		hintMsgImage = (ImageView) findViewById(R.id.iv_hint_red3);
		init(savedInstanceState);
		msgService = new Intent(this, MsgService.class);
		startService(msgService);
		// The permission request does not block setup; init has already run above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityCompat.requestPermissions(MainActivity.this,
					new String[] { "android.permission.CAMERA",
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_EXTERNAL_STORAGE" },
					1);
		}
	}

	private void init(Bundle savedInstanceState) {
		mGroup = (RadioGroup) findViewById(R.id.lay_bottom);
		int iconSize = getResources().getDimensionPixelOffset(
				R.dimen.main_bottom_raidio_size);
		setRadioCompound(iconSize, (RadioButton) findViewById(R.id.btn_work));
		setRadioCompound(iconSize, (RadioButton) findViewById(R.id.btn_hint));
		setRadioCompound(iconSize, (RadioButton) findViewById(R.id.btn_nurse));
		setRadioCompound(iconSize, (RadioButton) findViewById(R.id.btn_setting));
		listener = new RadioGroupListener();
		mGroup.setOnCheckedChangeListener(listener);

		workFrg = new WorkFrg();
		workFrg.setArguments(new Bundle());

		hintFrg = new HintFrg();
		hintFrg.setArguments(new Bundle());

		nurseFrg = new NurseFrg();
		nurseFrg.setArguments(new Bundle());

		settingFrg = new SettingFrg();
		// The work tab is the first fragment shown.
		showFrg = workFrg;
		tran = getSupportFragmentManager().beginTransaction();

		// After recreation the restored fragments in the container are removed first. The fresh
		// workFrg added below would otherwise sit on top of stale copies. commitNow removes them
		// before onStart builds their views, whose ad loader would otherwise call back detached.
		if (savedInstanceState != null) {
			for (Fragment frgExist : getSupportFragmentManager().getFragments()) {
				if (frgExist != null && frgExist.getId() == R.id.rl_content) {
					tran.remove(frgExist);
				}
			}
		}
		tran.add(R.id.rl_content, workFrg, TAG_WORK).commitNow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Exit needs two back presses within 2000 ms. Example: a press at t=10000 with
			// exitTime 0 differs by 10000, so the hint shows and exitTime becomes 10000. A press
			// at t=11500 differs by 1500, so the service stops and the process exits.
			if (System.currentTimeMillis() - exitTime > 2000) {
				showToast(R.string.healson_exit);
				exitTime = System.currentTimeMillis();
			} else {
				if (msgService != null) {
					Log.e("Test", "stop service");
					stopService(msgService);
					msgService = null;
				}
				close();
				System.exit(0);// 系统退出
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Forces the top drawable to a size by size square so all tab icons have the same size. This
	 * assumes each button has a top drawable, or ds[1] is null.
	 */
	private void setRadioCompound(int size, RadioButton rb) {
		Drawable[] ds = rb.getCompoundDrawables();
		ds[1].setBounds(0, 0, size, size);
		rb.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
	}

	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.btn_work) {
				this.switchContent(showFrg, workFrg, TAG_WORK);
			} else if (checkedId == R.id.btn_hint) {
				this.switchContent(showFrg, hintFrg, TAG_HINT);
			} else if (checkedId == R.id.btn_nurse){
				this.switchContent(showFrg, nurseFrg, TAG_NURSE);
			} else if (checkedId == R.id.btn_setting) {
				this.switchContent(showFrg, settingFrg, TAG_SETTING);
			}
		}

		/**
		 * from is showFrg as read before it is reassigned here. Choosing the tab that is already
		 * visible does nothing. Otherwise the old fragment is hidden, and the new one is added
		 * under its tag on first use or shown again later.
		 */
		public void switchContent(Fragment from, Fragment to, String tag) {
			if (showFrg != to) {
				showFrg = to;
				tran = getSupportFragmentManager().beginTransaction();
				tran.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				if (!to.isAdded()) {
					tran.hide(from).add(R.id.rl_content, to, tag).commit();
				} else {
					tran.hide(from).show(to).commit();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it rather than the intent the
		// activity was started with.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (msgDBServer != null) {
			// Registration is paired with onPause, so update runs only while this screen is in the
			// foreground.
			msgDBServer.registerObserver(this);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (msgDBServer != null) {
			msgDBServer.unregisterObserver(this);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service if the double-back exit has not already done so. Clearing msgService
		// prevents a second stop.
		if (msgService != null) {
			Log.e("Test", "stop service");
			stopService(msgService);
			msgService = null;
		}
	}

	@Override
	public void update(List<Msg> msgs) {
		// Shows the dot as soon as one message is addressed to the current user and is still
		// unread. An empty list, or one with no such message, hides it.
		for (Msg msg : msgs) {
			if (msg.getToUID() == user.getId() && msg.getStatus() == MsgData.STATUS_UNREAD) {
				hintMsgImage.setVisibility(View.VISIBLE);
				return;
			}
		}
		hintMsgImage.setVisibility(View.GONE);
	}

}

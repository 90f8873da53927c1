package com.elverix.htoh.nurse.msg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lanrefen.healson.data.GloableValue;
import com.lanrefen.healson.db.msg.Msg;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.msg.MsgData;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

public class MsgService extends Service {

	private static final int MSG_EMPTY = 0;
	private static final int MSG_NEW = 1;
	private UserCache user;
	private Loader<Msg> msgLoader;
	private MsgDBServer msgServer;
	private Loader<EmptyRequest> msgStatusLoader;
	private BackHandler handler;
	private LoadConfig config;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		config = LoadConfig.getInstance().setShowLog(false);
		user = UserServer.getInstance(this).queryNowUser();
		msgServer = MsgDBServer.getInstance(getApplicationContext());
		handler = new BackHandler(new WeakReference<MsgService>(this));
		msgLoader = new Loader<Msg>() {
			@Override
			public void onSuccess(List<Msg> beans) {
				super.onSuccess(beans);
				List<Msg> unreadMsgs = msgServer.addMsgOnCloudTwo(beans,
						user.getId());
				if (unreadMsgs.size() != 0) {
					if (msgStatusLoader == null) {
						msgStatusLoader = new Loader<EmptyRequest>() {
							@Override
							public void onSuccess(EmptyRequest bean) {
								super.onSuccess(bean);
								Log.e("Healson", "更改消息状态成功");
							}
						};
					}

					StringBuilder sbids = new StringBuilder();
					for (Msg msg : unreadMsgs) {
						sbids.append(msg.getId()).append(",");
					}
					String ids = sbids.deleteCharAt(sbids.length() - 1)
							.toString();
					StringBuilder sb = new StringBuilder();
					sb.append("msgIDs=").append(ids);
					sb.append("&status=").append(MsgData.STATUS_READ);
					msgStatusLoader.loadAssessByPostAsync(
							HttpOperation.BASE_URL_INIT
									+ GloableValue.URL_MSG_STATUS,
							sb.toString());
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				Log.e("Healson", "获取消息失败! error::" + error);
			}
		};

		msgTask = new MsgTask();
		handler.postDelayed(msgTask, 2000);
	}

	private Runnable msgTask;

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		msgTask = null;
		handler = null;
	}

	public Runnable getMsgTask() {
		return msgTask;
	}

	private static class BackHandler extends Handler {

		private WeakReference<MsgService> weakReference;

		public BackHandler(WeakReference<MsgService> weakReference) {
			this.weakReference = weakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgService service = weakReference.get();
			if (service == null) {
				return;
			}
			switch (msg.what) {
			case MSG_EMPTY:
			case MSG_NEW:
			default:
				postDelayed(service.getMsgTask(), 1000 * 10);
				break;
			}
		}
	}

	private class MsgTask implements Runnable {

		@Override
		public void run() {
			if (user == null) {
				MsgService.this.stopSelf();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("?toUID=").append(user.getId());
				sb.append("&status=").append(MsgData.STATUS_UNREAD);
				msgLoader.loadAssessByAsync(HttpOperation.BASE_URL_INIT
						+ GloableValue.URL_MSG_GET + sb.toString(), null,
						config);
				handler.sendEmptyMessage(MSG_EMPTY);
			}
		}
	}

}

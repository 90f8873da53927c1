/*
 * Checks whether the installed app's versionName matches the version the server reports and, if
 * not, offers an update that the user cannot dismiss by tapping outside. Accepting downloads the
 * APK on a background thread. The archive's package name and signatures are then compared with the
 * installed app before the system installer is opened. Every outcome is posted as a code to
 * mHandler, which dismisses the loading indicator and reports to the optional listener.
 * checkVersion must run first, because it sets pm and version. versionBean is filled in by the
 * loader's onSuccess and read by the dialog, the download and the install steps.
 */
package com.elverix.htoh.nurse.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.DownloadManager;
import com.lanrefen.healson.util.SDCardUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 检测版本
 */
public class VersionScrutator {

	/**
	 * onChecked means the flow ended without an error to report: up to date, update declined,
	 * download failed or the archive was rejected. onError carries a message for the other failure
	 * cases.
	 */
	public static interface OnCheckVersionListener {
		public void onChecked();

		public void onError(String msg);
	}

	/**
	 * Values for Message.what, posted to mHandler from the loader callbacks, getVersion and the
	 * download thread.
	 */
	public static final int ERROR_GET_VERSION = 0;
	public static final int ERROR_GET_UPDATEINFO = 1;
	public static final int SHOW_UPDATE_DIALOG = 2;
	public static final int NOT_SHOW_UPDATE_DIALOG = 3;
	public static final int ERROR_DOWNLOAD_APK = 4;
	public static final int SUCCESS_DOWNLOAD_APK = 5;
	public static final int SDCARD_NOT_EXIST = 6;
	private Loader<VersionBean> versionLoader;
	private BaseActivity activity;
	private String version;
	private PackageManager pm;
	private VersionBean versionBean;
	private OnCheckVersionListener listener;

	public VersionScrutator(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	public VersionScrutator(BaseActivity activity,
			OnCheckVersionListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Each call builds a new loader, reads the local version, shows the loading indicator and
	 * requests the update record with cache saving turned off.
	 */
	public void checkVersion() {
		pm = activity.getPackageManager();
		version = getVersion();
		// 获取结束的回调函数
		versionLoader = new Loader<VersionBean>() {

			@Override
			public void onError(String error) {
				super.onError(error);
				Message msg = new Message();
				msg.what = VersionScrutator.ERROR_GET_UPDATEINFO;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(VersionBean bean) {
				super.onSuccess(bean);
				// A null record is treated as "nothing to update", and the listener gets
				// onChecked.
				if (bean == null) {
					mHandler.sendEmptyMessage(VersionScrutator.NOT_SHOW_UPDATE_DIALOG);
					return;
				}
				versionBean =  bean;
				Message msg = new Message();
				// This is a plain string equality test, not an ordering. Any difference shows the
				// dialog: local "2.1" against server "2.0" still gives SHOW_UPDATE_DIALOG.
				if (version.equals(bean.getVersion())) {
					msg.what = VersionScrutator.NOT_SHOW_UPDATE_DIALOG;
				} else {
					msg.what = VersionScrutator.SHOW_UPDATE_DIALOG;
				}
				mHandler.sendMessage(msg);
			}
			
		};
		// 显示正在读取的窗口
		activity.showLoading("正在检查更新");
		LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
		versionLoader.loadAssessByAsync(HttpOperation.BASE_URL_RES+"/getappupdate?ostype=6", null, config);
	}

	/**
	 * 获取本地版本信息
	 */
	private String getVersion() {
		// If the package is not found, this posts ERROR_GET_VERSION and returns null. checkVersion
		// still goes on to request the server record.
		String version = null;
		try {
			PackageInfo packInfo = pm.getPackageInfo(
					activity.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = ERROR_GET_VERSION;
			mHandler.sendMessage(msg);
		}
		return version;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 * Messages from the download thread are therefore handled there, where the dialogs and
	 * installApk run.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including download results that arrive long after the check.
			activity.dismissLoading();
			switch (msg.what) {
			case ERROR_GET_VERSION:
				if (listener != null) {
					listener.onError("获取应用程序的版本号失败");
				}
				break;
			case ERROR_GET_UPDATEINFO:
				if (listener != null) {
					listener.onError("获取服务器上的最新版本信息失败");
				}
				break;
			case SHOW_UPDATE_DIALOG:
				showUpdateDialog();
				break;
			case NOT_SHOW_UPDATE_DIALOG:
				if (listener != null) {
					listener.onChecked();
				}
				break;
			// A failed download is reported as onChecked rather than onError, so the caller
			// carries on as after a normal check.
			case ERROR_DOWNLOAD_APK:
				if (listener != null) {
					listener.onChecked();
				}
				break;
			case SUCCESS_DOWNLOAD_APK:
				installApk();
				break;
			case SDCARD_NOT_EXIST:
				if (listener != null) {
					listener.onError("获取SD卡信息失败");
				}
				break;
			}
		}

	};

	/**
	 * 安装Apk
	 */
	private void installApk() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// Looks for the download at the external storage root, under the name that
		// DownloadManager.getFileName derives from the record's URL.
		String fileName = DownloadManager.getFileName(versionBean.getUrl());
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		// An archive that fails the check is deleted, and the listener is told the check finished.
		if (!isSignedAsInstalled(file)) {
			file.delete();
			if (listener != null) {
				listener.onChecked();
			}
			return;
		}
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 校验下载的apk与当前应用的包名和签名一致
	 */
	private boolean isSignedAsInstalled(File file) {
		// Returns false when the archive cannot be parsed or carries no signatures. Arrays.equals
		// compares the two Signature arrays element by element in order, and the package name must
		// match as well.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return activity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请升级");
		builder.setMessage(versionBean.getVerDesc());
		//设置点击其他地方，不取消对话框
		builder.setCancelable(false);
		// Accepting opens a horizontal progress dialog that cannot be cancelled. The dialog is
		// handed to the download task, which passes it to DownloadManager.download.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// 显示下载进度
				ProgressDialog mPd = new ProgressDialog(activity);
				mPd.setMessage("正在下载最新的apk");
				mPd.setCancelable(false);//设置是否可以通过点击Back键取消  
				mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为长进度条  
				mPd.show();
				new Thread(new DownloadApkTask(mPd)).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			// Declining counts as a finished check, so the caller continues.
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onChecked();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 下载apk任务
	 */
	private final class DownloadApkTask implements Runnable {
		private ProgressDialog mPd;

		public DownloadApkTask(ProgressDialog mPd) {
			this.mPd = mPd;
		}

		/**
		 * With no external SD card path, nothing is downloaded and SDCARD_NOT_EXIST is posted. Any
		 * exception from the download is reported as ERROR_DOWNLOAD_APK.
		 */
		public void run() {
			if (SDCardUtils.getExternalSdCardPath() != null) {
				try {
					// 下载最新版本
					boolean result = DownloadManager.download(versionBean.getUrl(), mPd);
					if (result) {
						Message msg = new Message();
						msg.what = SUCCESS_DOWNLOAD_APK;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = ERROR_DOWNLOAD_APK;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = ERROR_DOWNLOAD_APK;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = SDCARD_NOT_EXIST;
				mHandler.sendMessage(msg);
			}
			// Reached on every branch, after the result message has been posted.
			mPd.dismiss();
		}
	}

}

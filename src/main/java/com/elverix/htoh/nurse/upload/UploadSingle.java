/*
 * Uploads one file. begin stores the path, creates the loader once and calls start. start checks
 * the temp cache folder, compresses the file into it and posts the compressed copy. The server's
 * bean or any failure message goes to the listener, and a null listener is tolerated. There is no
 * retry and no chaining to other files.
 */
package com.elverix.htoh.nurse.upload;

import android.content.Context;

import com.lanrefen.healson.bitmap.Compresser;
import com.lanrefen.healson.data.GloableValue;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CacheFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传单个文件
 * UploadSingle.java
 */
public class UploadSingle {

	private UploadListener listener;
	private File file;
	private String path;
	private Loader<AttachBean> uploadAttach;
	private Compresser compresser;

	public UploadSingle(UploadListener listener, Context context) {
		this.listener = listener;
		file = CacheFileUtils.getFileDir(context.getApplicationContext(),
				"temp");
		compresser = new Compresser(context.getApplicationContext()) {
			@Override
			public void onSuccess(String path) {
				super.onSuccess(path);
				String url = HttpOperation.BASE_URL_INIT
						+ GloableValue.URL_UPLOAD_ATTACH;
				Map<String, File> files = new HashMap<String, File>();
				files.put("attach", new File(path));
				uploadAttach.loadAssessByPostAsyncForFiles(url,
						new HashMap<String, String>(), files);
			};
			@Override
			public void onFaild(String error) {
				super.onFaild(error);
				// A compression failure is reported through the same error path as network errors,
				// with a fixed message.
				UploadSingle.this.error("压缩图片文件失败");
			}
		};
	}

	public void begin(String path) {
		this.path = path;
		initLoader();
		start();
	}

	/**
	 * 上传下一个附件
	 */
	private void start() {
		if (!checkFileExists())
			return;
		if (path != null) {
			compresser.compress(
					new File(path),
					new File(file, path.substring(path.lastIndexOf("/"))),
					200 * 1024);
		} else {
			// A null path is reported as an error and nothing is compressed or sent.
			error("附件不能为空");
		}
	}

	private boolean checkFileExists() {
		if (!file.exists()) {
			error("缓存文件获取失败");
			return false;
		}
		return true;
	}

	/**
	 * 初始化 uploadAttach
	 */
	private void initLoader() {
		if (uploadAttach == null) {
			uploadAttach = new Loader<AttachBean>() {
				@Override
				public void onSuccess(AttachBean bean) {
					super.onSuccess(bean);
					if (listener != null) {
						listener.onSucess(bean);
					}
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					// Server errors go to the listener's onError with the loader's own message.
					UploadSingle.this.error(error);
				}
			};
		}
	}

	/**
	 * All failure paths funnel through here, which does nothing when no listener was given.
	 */
	private void error(String msg) {
		if (listener != null) {
			listener.onError(msg);
		}
	}

	public interface UploadListener {
		public void onSucess(AttachBean bean);

		public void onError(String msg);
	}
}

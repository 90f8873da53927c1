/*
 * Uploads a list of attachments one at a time. begin resets the index and calls start, which takes
 * the next pending attachment from getAttach, compresses it into the temp cache folder and, once
 * compression succeeds, posts the result. The loader's success callback writes the server id and
 * path back into that attachment, and both loader callbacks call start again, so the run continues
 * as a chain of callbacks. When getAttach returns null, finishUpdate counts attachments by id and
 * reports the totals. Ids above 0 count as uploaded, 0 as failed and below 0 as deleted.
 */
package com.elverix.htoh.nurse.upload;

import android.util.Log;

import com.lanrefen.healson.bitmap.Compresser;
import com.lanrefen.healson.data.GloableValue;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.photo.Attach;
import com.lanrefen.healson.util.CacheFileUtils;
import com.elverix.htoh.nurse.NurseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传任务
 * Upload.java
 */
public class Upload {

	private UploadListener listener;
	/**
	 * Index of the next attachment to examine. Once getAttach returns an item, pos already points
	 * one past it, so callbacks use pos - 1.
	 */
	private int pos = 0;
	private File file;
	private List<Attach> attachs;
	/**
	 * Volatile, so a stop() from another thread is seen by the loop in getAttach on its next pass.
	 */
	private volatile boolean isStop;
	private Loader<AttachBean> uploadAttach;
	private Compresser compresser;

	public Upload(UploadListener listener) {
		this.listener = listener;
		// Stays stopped until begin clears the flag.
		isStop = true;
		file = CacheFileUtils.getFileDir(NurseApplication.getContext(),
				"temp");
		compresser = new Compresser(NurseApplication.getContext()) {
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
				// A compression failure moves on to the next attachment; this one keeps id 0 and
				// is counted as failed.
				Upload.this.start();
			}
		};
	}

	public void begin(List<Attach> attachs) {
		isStop = false;
		pos = 0;
		this.attachs = attachs;
		// The loader is created only once and reused by later runs.
		initLoader();
		start();
	}

	/**
	 * 上传下一个附件
	 */
	private void start() {
		if(!checkFileExists()) return;
		Attach attach = getAttach();
		if(attach != null){
			// The cache name is the path from its last '/' onward, so "/a/b.jpg" becomes
			// "<temp>/b.jpg"; 200 * 1024 = 204800 is passed as the size argument.
			compresser.compress(new File(attach.getPath()), new File(file, attach.getPath().substring(attach.getPath().lastIndexOf("/"))), 200 * 1024);
		}else {
			finishUpdate();
		}
	}

	private boolean checkFileExists() {
		if(!file.exists()){
			// A missing temp folder ends the run without calling finishUpdate, so the listener
			// gets no finished call.
			isStop = true;
			return false;
		}
		return true;
	}
	
	public void finishUpdate() {
		int success = 0, faild = 0, del = 0;
		for (Attach attach : attachs) {
			if(attach.getId() > 0){
				++success;
			}else if(attach.getId() == 0) {
				++faild;
			}else {
				++del;
			}
		}
		listener.finished(success, faild, del);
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
					// Example: with 5 attachments, after the third is sent pos is 3, the progress
					// reads "3/5", and index 2 receives the id and path.
					listener.updateProgress(pos + "/" + attachs.size());
					attachs.get(pos - 1).setId(bean.getId());
					attachs.get(pos - 1).setPath(bean.getPath());
					Upload.this.start();
				}
				@Override
				public void onError(String error) {
					super.onError(error);
					// On an upload error the attachment keeps id 0 and the chain goes on.
					Upload.this.start();
				}
			};
		}
	}

	/**
	 * 获取即将上传的Attach
	 */
	public Attach getAttach() {
		Log.e("Test", "pos::" + pos + ", size::" + attachs.size());
		for (; pos < attachs.size(); ) {
			// Stopping makes this return null, and start then calls finishUpdate with the counts
			// so far.
			if(isStop) return null;
			Attach attach = attachs.get(pos);
			pos++;
			File f = new File(attach.getPath());
			// Only attachments with id 0 and an existing file are uploaded. An id-0 attachment
			// whose file is gone is set to -1 and counted as deleted, and any nonzero id is
			// skipped.
			if (attach.getId() == 0 && f.exists()) {
				return attach;
			}else if (attach.getId() == 0) {
				attach.setId(-1);
			}
			
		}
		return null;
	}
	
	/**
	 * 停止上传附件
	 */
	public void stop() {
		isStop = true;
	}
	
	public boolean isStop() {
		return isStop;
	}

	public interface UploadListener {
		/**
		 * 更新进度
		 */
		public void updateProgress(String text);
		/**
		 * 上传完成
		 */
		public void finished(int success, int faild, int delete);
		/**
		 * 刷新所有数据
		 */
		public void refreshAll();
		
	}
}

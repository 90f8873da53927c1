/*
 * Compresses an image to a file on a new background thread for each call and returns the result
 * through PhotoHandler. Each worker fills one Message with a result code and either the output
 * path from CameraUtils or a failure text, then posts it. The handler is bound to the Looper of
 * the thread that built this object and passes the result to this instance's onSuccess or onFaild.
 * Both do nothing here, so results are seen only when a subclass overrides them. Build it on a
 * thread that has a Looper, such as the main thread.
 */
package com.lanrefen.healson.bitmap;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lanrefen.healson.util.CameraUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class Compresser implements CompressListener {

	/**
	 * Result codes read from Message.what; any other code is ignored.
	 */
	private static final int PHOTO_COMPRESS_FINISHED = 100;
	private static final int PHOTO_COMPRESS_ERROR = 101;

	private Context context;
	private PhotoHandler handler = new PhotoHandler(this);

	public Compresser(Context context) {
		this.context = context;
	}

	/**
	 * Returns at once; a null path and a FileNotFoundException both end as PHOTO_COMPRESS_ERROR
	 * with the same text.
	 */
	public void compress(final Uri uri, final long maxSize) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = handler.obtainMessage();
				try {
					String compressFile = CameraUtils.compressToFile(context,
							uri, maxSize);
					if (compressFile != null) {
						message.what = PHOTO_COMPRESS_FINISHED;
						message.obj = compressFile;
					} else {
						message.what = PHOTO_COMPRESS_ERROR;
						message.obj = "压缩图片失败";
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					message.what = PHOTO_COMPRESS_ERROR;
					message.obj = "压缩图片失败";
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	public void compress(final File file, final File outputFile, final long maxSize) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = handler.obtainMessage();
				try {
					String compressFile = CameraUtils.compressToFile(file, outputFile,
							maxSize);
					if (compressFile != null) {
						message.what = PHOTO_COMPRESS_FINISHED;
						message.obj = compressFile;
					} else {
						message.what = PHOTO_COMPRESS_ERROR;
						message.obj = "压缩图片失败";
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					message.what = PHOTO_COMPRESS_ERROR;
					message.obj = "压缩图片失败";
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onSuccess(String path) {

	}

	@Override
	public void onFaild(String error) {

	}

	private static class PhotoHandler extends Handler {

		private WeakReference<CompressListener> listenerReference;

		public PhotoHandler(CompressListener listener) {
			listenerReference = new WeakReference<CompressListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The listener is held weakly, so if this Compresser has been collected before
			// delivery, the result is dropped silently.
			CompressListener listener = listenerReference.get();
			if (listener != null) {
				switch (msg.what) {
				case PHOTO_COMPRESS_FINISHED:
					listener.onSuccess((String) msg.obj);
					break;
				case PHOTO_COMPRESS_ERROR:
					listener.onFaild((String) msg.obj);
					break;
				default:
					break;
				}
			}
		}
	}
}

/*
 * Base screen for forms that attach up to MAX_PIC images. The images appear in a horizontal
 * RecyclerView whose first tile opens PhotosActivity to pick local files; each other tile opens
 * ShowPhotoActivity or drops a flagged entry. Everything works on the shared paths list, where the
 * Attach id gives the state: positive means loaded from BASE_URL_RES, 0 means a local file not yet
 * uploaded, and -1 shows a delete badge. Submitting disables the button and hands paths to Upload.
 * When Upload reports finished, the subclass's submitAllInfo runs; it can build its payload with
 * createAttachmentIds or createAttachmentJson, and the button comes back on if it returns false.
 */
package com.lanrefen.healson.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.widget.HotFixRecyclerView;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.upload.Upload;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class UplaodPicActivity extends BaseActivity implements
		View.OnClickListener, Upload.UploadListener {

	/**
	 * onActivityResult uses the request codes to tell the preview result apart from the picker
	 * result.
	 */
	private static final int REQUEST_SHOW_PHOTO = 103;

	/**
	 * Upper bound on all entries in paths, uploaded and local together, checked when opening the
	 * picker.
	 */
	private static final int MAX_PIC = 10;

	private static final String FILE_HEAD = "file://";

	private static final int REQUEST_CHECK_PHOTO = 102;

	private Button submitBtn;

	private HotFixRecyclerView recyclerView;
	private RecyclerView.Adapter<ImgAdapter.ImgHolder> adapter;

	/**
	 * Shared by the adapter, the counter, Upload and both payload builders.
	 */
	private ArrayList<Attach> paths;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private TextView picTotalText;

	private Upload upload;

	/**
	 * Static, so it holds the activity only weakly; each onCreate replaces it.
	 */
	private static DelayHandler handler;

	/**
	 * Delivers delayed list refreshes to the activity through a weak reference, so a message that
	 * arrives after the activity is gone does nothing.
	 */
	public static class DelayHandler extends Handler {

		public static final int MSG_REFRESH_LIST = 10;
		private int id;
		private WeakReference<UplaodPicActivity> reference;

		public DelayHandler(UplaodPicActivity activity, int id) {
			reference = new WeakReference<UplaodPicActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UplaodPicActivity activity = reference.get();
			if (activity != null) {
				// The id field is never set and stays 0, so a plain MSG_REFRESH_LIST matches.
				if (msg.what == id + MSG_REFRESH_LIST) {
					activity.refreshList();
				}
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new DelayHandler(this, 0);

		// The title back button and the back key both stop any running upload before leaving.
		registerBackBtn(new OnBackListener() {

			@Override
			public void onBack() {
				saveAttachInfo();
			}
		});

		paths = new ArrayList<Attach>();

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();

		picTotalText = (TextView) findViewById(R.id.tv_pic_total);

		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);

		recyclerView = (HotFixRecyclerView) findViewById(R.id.hrv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		adapter = new ImgAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void showAllPics() {
		// At MAX_PIC entries the picker is not opened at all.
		if (paths.size() < MAX_PIC) {
			Intent intent = new Intent(this, PhotosActivity.class);
			List<String> localPaths = new ArrayList<String>();
			for (Attach attach : paths) {
				if (attach.getId() == 0) {
					localPaths.add(attach.getPath());
				}
			}

			// Gives the free slots plus the local ones, because the picker's result replaces every
			// local entry: with 3 uploaded and 2 local, 10 - 5 + 2 = 7.
			intent.putExtra("max", MAX_PIC - paths.size() + localPaths.size());
			intent.putStringArrayListExtra("checked_paths",
					(ArrayList<String>) localPaths);
			startActivityForResult(intent, REQUEST_CHECK_PHOTO);
		} else {
			showToast("最多选择" + MAX_PIC + "张照片");
		}
	}

	public void showPhoto(int position) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putParcelableArrayListExtra("photo_attachs", paths);
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_SHOW_PHOTO);
	}

	private void showPicTotal() {
		int total = paths.size();
		int cloud = 0;
		for(Attach attach : paths){
			// Counts uploaded entries; 3 uploaded out of 5 shows "3/5".
			cloud += attach.getId() > 0 ? 1 : 0;
		}
		picTotalText.setText(cloud + "/" + total);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CHECK_PHOTO && resultCode == RESULT_OK) {
			List<String> checkedPhotos = data
					.getStringArrayListExtra("checked_urls");
			List<Attach> localAttachs = new ArrayList<Attach>();
			for (Attach attach : paths) {
				// Every not-yet-uploaded entry is replaced by the picker's selection; other
				// entries stay and the new ones are appended after them.
				if (attach.getId() == 0) {
					localAttachs.add(attach);
				}
			}
			paths.removeAll(localAttachs);
			for (String path : checkedPhotos) {
				Attach attach = new Attach();
				attach.setId(0);
				attach.setPath(path);
				paths.add(attach);
			}

			// The list refresh runs through the handler after 500 ms, while the counter is updated
			// now.
			handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
			showPicTotal();
		}
		if (requestCode == REQUEST_SHOW_PHOTO && resultCode == RESULT_OK) {
			List<Attach> delPaths = data
					.getParcelableArrayListExtra("del_attachs");
			List<Attach> delTempList = new ArrayList<Attach>();
			// Matches deleted entries by path, so every entry that shares a deleted path is
			// removed. Matches are collected first so paths is not changed while it is being
			// iterated.
			for (Attach delPath : delPaths) {
				for (Attach path : paths) {
					if (delPath.getPath().equals(path.getPath())) {
						delTempList.add(path);
					}
				}
			}
			paths.removeAll(delTempList);


			handler.sendEmptyMessageDelayed(DelayHandler.MSG_REFRESH_LIST, 500);
			showPicTotal();

		}
	}

	private void submit() {
		// The button stays disabled until enableSubmit is called, which finished does when
		// submitAllInfo returns false.
		submitBtn.setEnabled(false);
		if (upload == null) {
			// Created on the first submit and reused afterwards.
			upload = new Upload(this);
		}
		upload.begin(paths);
	}

	@Override
	public void updateProgress(String format) {
		showToast(format);
		picTotalText.setText(format);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshAll() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finished(int success, int faild, int del) {
		// After a stop from leaving the screen, nothing is submitted and the button stays
		// disabled.
		if (upload.isStop()) {
			return;
		}

		if (!submitAllInfo()) {
			enableSubmit();
		}
	}

	/**
	 * Sends the form; returning false makes finished re-enable the submit button.
	 */
	protected abstract boolean submitAllInfo();

	/**
	 * Stops an upload begun by submit; before the first submit it does nothing.
	 */
	private void saveAttachInfo() {
		if (upload != null) {
			upload.stop();
		}
	}

	@Override
	public void onBackPressed() {
		saveAttachInfo();
		super.onBackPressed();
	}

	protected void submitSuccess() {
		finish();
	}

	/**
	 * Serializes the whole paths list. It returns null after a toast when the list is empty and
	 * isCanEmpty is false, or when any entry has id 0 or -1. An empty list with isCanEmpty gives
	 * "[]".
	 */
	protected String createAttachmentJson(boolean isCanEmpty) {
		String attachmentIds = null;
		if (isCanEmpty || paths.size() != 0) {
			int faildCount = 0;
			int delCount = 0;
			StringBuffer buffer = new StringBuffer();
			for (Attach attach : paths) {
				if (attach.getId() == 0) {
					faildCount++;
				} else if (attach.getId() == -1) {
					delCount++;
				} else {
					buffer.append(attach.getId()).append(",");
				}
			}
			if (faildCount > 0) {
				showToast("有" + faildCount + "张图片上传失败，请重新上传或删除它们");
				return attachmentIds;
			}
			if (delCount > 0) {
				showToast("有" + delCount + "张本地图片不存在，请删除他们");
				return attachmentIds;
			}
			if (buffer.length() > 0
					&& buffer.charAt(buffer.length() - 1) == ',') {
				buffer.deleteCharAt(buffer.length() - 1);
			}

			// Fields whose names start with "mra" are left out of the JSON; no class is skipped.
			ExclusionStrategy myExclusionStrategy = new ExclusionStrategy() {

				@Override
				public boolean shouldSkipField(FieldAttributes fa) {
					return fa.getName().startsWith("mra");
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			};

			Gson gson = new GsonBuilder()
					.setExclusionStrategies(myExclusionStrategy).create();
			attachmentIds = gson.toJson(paths);

		} else {
			showToast("请选择图片");
		}
		return attachmentIds;
	}

	/**
	 * Builds a comma-separated id list, so ids 12 and 15 give "12,15". It returns null after a
	 * toast for an empty list or any entry with id 0 or -1.
	 */
	protected String createAttachmentIds() {
		String attachmentIds = null;
		if (paths.size() != 0) {
			int faildCount = 0;
			int delCount = 0;
			StringBuffer buffer = new StringBuffer();
			for (Attach attach : paths) {
				if (attach.getId() == 0) {
					faildCount++;
				} else if (attach.getId() == -1) {
					delCount++;
				} else {
					buffer.append(attach.getId()).append(",");
				}
			}
			// Entries that are not uploaded are reported before -1 entries; only the first problem
			// found gets a toast.
			if (faildCount > 0) {
				showToast("有" + faildCount + "张图片上传失败，请重新上传或删除它们");
				return attachmentIds;
			}
			if (delCount > 0) {
				showToast("有" + delCount + "张本地图片不存在，请删除他们");
				return attachmentIds;
			}
			// Drops the comma after the last id.
			if (buffer.length() > 0
					&& buffer.charAt(buffer.length() - 1) == ',') {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			attachmentIds = buffer.toString();

		} else {
			showToast("请选择图片");
		}
		return attachmentIds;
	}
	
	public void enableSubmit(){
		submitBtn.setEnabled(true);
	}

	public void refreshList() {
		// Guards against a refresh arriving before onCreate has set the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ImgHolder> {

		public ImgAdapter() {
		}

		@Override
		public int getItemCount() {
			// One extra item for the add tile at position 0; adapter position p shows paths index
			// p - 1.
			return paths.size() + 1;
		}

		@Override
		public void onBindViewHolder(ImgHolder holder, final int position) {
			if (position == 0) {
				holder.picImg.setImageResource(R.drawable.icon_pic_add);
				holder.hintImg.setVisibility(View.GONE);
				holder.delImg.setVisibility(View.GONE);
				holder.contentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAllPics();
					}
				});
			} else {
				final int pos = position - 1;
				final Attach attach = paths.get(position - 1);
				// Uploaded entries get the cloud badge; -1 entries get the delete badge; plain
				// local entries get neither.
				if (attach.getId() > 0) {
					imageLoader
							.displayImage(HttpOperation.BASE_URL_RES
									+ attach.getPath(), holder.picImg, options);
					holder.hintImg.setVisibility(View.VISIBLE);
					holder.delImg.setVisibility(View.GONE);
				}else if (attach.getId() == -1) {
					holder.hintImg.setVisibility(View.GONE);
					holder.delImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(FILE_HEAD + attach.getPath(),
							holder.picImg, options);
				}else {
					imageLoader.displayImage(FILE_HEAD + attach.getPath(),
							holder.picImg, options);
					holder.hintImg.setVisibility(View.GONE);
					holder.delImg.setVisibility(View.GONE);
				}
				// The listener keeps the entry and index from this bind. Tapping a -1 entry
				// removes it at once, and tapping any other entry opens the preview at its paths
				// index.
				holder.contentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (attach.getId() == -1) {
							paths.remove(attach);
							adapter.notifyDataSetChanged();
							showPicTotal();
						} else {
							showPhoto(pos);
						}

					}
				});
			}
		}

		@Override
		public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_img_choose, parent, false);
			return new ImgHolder(view);
		}

		/**
		 * Caches the image, both badges and the clickable container of one tile.
		 */
		class ImgHolder extends RecyclerView.ViewHolder {

			private ImageView picImg;
			private ImageView hintImg;
			private ImageView delImg;
			private RelativeLayout contentLayout;

			public ImgHolder(View view) {
				super(view);
				picImg = (ImageView) view.findViewById(R.id.iv_pic);
				hintImg = (ImageView) view.findViewById(R.id.iv_hint_cloud);
				delImg = (ImageView) view.findViewById(R.id.iv_hint_del);
				contentLayout = (RelativeLayout) view
						.findViewById(R.id.rl_content);
			}
		}
	}
}

/*
 * Lets the user pick up to max gallery images, or take a new photo with the camera, and returns
 * the chosen file paths in the checked_urls extra. The grid's first cell is a camera tile; each
 * later cell is a Photo from a MediaStore query, newest first and limited to files over 10240
 * bytes. checkedPhotos holds the current selection and drives the right-hand title button, while
 * checkedPaths lists the paths to pre-select whenever the gallery is loaded. After a capture the
 * file goes to the media scanner and is previewed in PhotoProcessActivity. The gallery is then
 * reloaded, keeping the prior selection by path.
 */
package com.lanrefen.healson.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.util.CameraUtils;
import com.elverix.htoh.nurse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description Photo activity
 * 
 */
public class PhotosActivity extends BaseActivity {

	private static final String HEAD_FILE = "file://";
	private static final int REQUEST_TAKE_PHOTO = 100;
	private static final int REQUEST_NEW_PHOTO = 101;

	private GridView gridView;

	private BaseAdapter adapter;

	private List<Photo> photos;
	private List<Photo> checkedPhotos;
	private List<String> checkedPaths;

	private int max;
	private int min;
	private Uri uri;

	private int countWid;

	private int imgWid;
	private int checkWid;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		registerBackBtn();
		setActivityTitle("选择图片");
		// max caps the selection; PhotoCheckFrg passes the room it has left.
		max = getIntent().getIntExtra("max", 1);
		min = getIntent().getIntExtra("min", 0);
		checkedPhotos = new ArrayList<Photo>();
		checkedPaths = getIntent().getStringArrayListExtra("checked_paths");
		if(checkedPaths==null){
			checkedPaths = new ArrayList<String>();
		}
		// A capture pending when Android recreated the screen comes back with its Uri.
		if (savedInstanceState != null) {
			uri = savedInstanceState.getParcelable("uri");
		}
		// Nothing is checked yet here, so the button starts in its empty state; loadData calls
		// this again once pre-selections are known.
		showRightText();
		initView();
		initData();
		loadData();
	}

	private void initView() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Three equal columns: a 1080 px wide screen at density 3 gives 360 px cells, 354 px
		// images and a 60 px check icon.
		countWid = outMetrics.widthPixels / 3;
		imgWid = (int) (countWid - 2 * outMetrics.density);
		checkWid = (int) (20 * outMetrics.density);
		gridView = (GridView) findViewById(R.id.gv_photos);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		// Thumbnails skip memory and disk caching and use RGB_565 with in-sample scaling, which
		// keeps memory low across many gallery images.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
				.build();
		photos = new ArrayList<Photo>();
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
	}

	/**
	 * 加载照片
	 */
	private void loadData() {
		ContentResolver cr = getContentResolver();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		/** 该查询只返回大小在10K以上的图片 */
		Cursor cursor = cr.query(mImageUri, null,
				MediaStore.Images.Media.SIZE + ">?", new String[] { "10240" },
				"date_added DESC");
		while (cursor.moveToNext()) {
			String imgPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			Photo photo = new Photo();
			photo.setPath(imgPath);
			boolean exist = false;
			// A linear search per row, so pre-selection costs the number of rows times the number
			// of checked paths.
			for (String checkedPath : checkedPaths) {
				if(imgPath.equals(checkedPath)){
					exist = true;
					break;
				}
			}
			// Pre-selected photos enter checkedPhotos in gallery order, and checked paths missing
			// from the query drop out of the selection.
			photo.setChecked(exist);
			photos.add(photo);
			if(exist){
				checkedPhotos.add(photo);
			}
		}
		cursor.close();
		showRightText();
		adapter.notifyDataSetChanged();
	}

	private void setCheckCompound(int wid, CheckBox checkBox) {
		Drawable[] drawables = checkBox.getCompoundDrawables();
		// Only the left drawable is resized to a wid-by-wid square; setCompoundDrawables uses the
		// bounds as set. The layout must give the box a left drawable.
		drawables[0].setBounds(0, 0, wid, wid);
		checkBox.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
				drawables[3]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// uri is set only by startCamera (or restored in onCreate), so a result without a pending
			// capture is ignored.
			if (resultCode == RESULT_OK && uri != null) {
				// The scan lets the new file appear in the MediaStore query that loadData runs
				// later.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				Log.e("Test", "uri::" + uri);
				Intent intent = new Intent(PhotosActivity.this, PhotoProcessActivity.class);
				intent.putExtra("uri_str", uri.toString());
				startActivityForResult(intent, REQUEST_NEW_PHOTO);
				// Cleared so that a later result is ignored and the saved state no longer carries
				// the capture.
				uri = null;
			}
		}
		if(requestCode == REQUEST_NEW_PHOTO){
			// The current selection becomes checkedPaths, and loadData rebuilds checkedPhotos from
			// the fresh query, so ticks survive the reload by path; the new photo is not ticked.
			if(resultCode == PhotoProcessActivity.RESULT_REFRESH){
				photos.clear();
				checkedPaths.clear();
				for (Photo photo : checkedPhotos) {
					checkedPaths.add(photo.getPath());
				}
				checkedPhotos.clear();
				loadData();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a pending capture Uri if Android recreates the screen while the camera is open.
		outState.putParcelable("uri", uri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
		imageLoader.stop();
	}

	private void startCamera(){
		// The camera is blocked once the selection is full.
		if(checkedPhotos.size()>=max){
			showToast("最多选择" + max + "张照片");
		}else{
			uri = CameraUtils.startCamera(PhotosActivity.this, REQUEST_TAKE_PHOTO);
			// A null Uri is treated as a failed camera start.
			if (uri == null) {
				showToast("调用相机出错，请检查sd卡");
			}
		}
	}
	
	private void showRightText() {
		int size = checkedPhotos.size();
		if (size == 0) {
			setActivityRightText("选择", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showToast("请选择图片");
				}
			});
		} else {
			// The label shows the count over the cap, for example 3/6.
			setActivityRightText("选择(" + size + "/" + max + ")",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// The result order follows checkedPhotos: pre-selections in gallery
							// order, then later ticks in click order.
							ArrayList<String> checkedStr = new ArrayList<String>();
							for (Photo photoTmp : checkedPhotos) {
								checkedStr.add(photoTmp.getPath());
							}
							intent.putStringArrayListExtra("checked_urls", checkedStr);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		}
	}

	private static class ViewHolder {
		private RelativeLayout contentLayout;
		private CheckBox checkBox;
		private ImageView photoImage;
	}

	/**
	 * Position 0 is the camera tile and each later position maps to photos index position-1, so
	 * getCount is one more than the photo count.
	 */
	private class PhotoAdapter extends BaseAdapter {

		private static final int TYPE_TAKE_PHOTO = 0;
		private static final int TYPE_SHOW_PHOTO = 1;
		private static final int COUNT_VIEW_TYPE = 2;

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_TAKE_PHOTO;
			} else {
				return TYPE_SHOW_PHOTO;
			}
		}

		@Override
		public int getViewTypeCount() {
			return COUNT_VIEW_TYPE;
		}

		@Override
		public int getCount() {
			return photos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? 0 : photos.get(position -1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = View.inflate(getApplicationContext(), R.layout.item_photo, null);
				holder = new ViewHolder();
				holder.contentLayout = (RelativeLayout) view
						.findViewById(R.id.rl_content);
				holder.photoImage = (ImageView) view.findViewById(R.id.iv_photo);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				// Cell, image and icon sizes are applied only on inflate; recycled cells keep
				// them.
				setCheckCompound(checkWid, holder.checkBox);
				LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(countWid, countWid);
				holder.contentLayout.setLayoutParams(contentParam);
				android.widget.RelativeLayout.LayoutParams imgParam = new android.widget.RelativeLayout.LayoutParams(
						imgWid, imgWid);
				holder.photoImage.setLayoutParams(imgParam);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			if (getItemViewType(position) == TYPE_TAKE_PHOTO) {
				holder.checkBox.setVisibility(View.GONE);
				holder.photoImage.setImageResource(R.drawable.pic_camera);
				holder.photoImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startCamera();
					}
				});
			} else {
				final Photo photo = photos.get(position - 1);
				holder.checkBox.setVisibility(View.VISIBLE);
				// The box is set from the Photo on every bind because a recycled cell keeps its
				// last item's state.
				holder.checkBox.setChecked(photo.isChecked());
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						if(cb.isChecked()){
							// The CheckBox has already toggled itself before onClick runs, so a
							// refused tick is undone by unchecking it.
							if(checkedPhotos.size()>=max){
								cb.setChecked(false);
								showToast("最多选择" + max + "张照片");
							}else{
								photo.setChecked(true);
								checkedPhotos.add(photo);
								showRightText();
							}
						}else{
							photo.setChecked(false);
							boolean removed = checkedPhotos.remove(photo);
							// The button text is redrawn only when the photo was actually in the
							// selection.
							if(removed){
								showRightText();
							}
						}
					}
				});
				
				// The preview opens with startActivity, so its RESULT_REFRESH never reaches
				// onActivityResult and no reload follows.
				final Uri uri = Uri.fromFile(new File(photos.get(position - 1).getPath()));
				imageLoader.displayImage(HEAD_FILE + photos.get(position - 1).getPath(),
						holder.photoImage, options);
				holder.photoImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PhotosActivity.this, PhotoProcessActivity.class);
						intent.putExtra("uri_str", uri.toString());
						startActivity(intent);
					}
				});
			}
			return view;
		}

	}

}

/*
 * Shows a swipeable gallery of the Attach list passed in the "photo_attachs" extra, opening at the
 * "position" extra, and lets the user remove entries that are not on the server. Each page is a
 * zoomable PhotoView filled by the shared ImageLoader. A positive id loads the image from
 * BASE_URL_RES plus the path, and any other id loads it from the local file. Removed entries
 * collect in delPaths. delPhotos returns them as the RESULT_OK "del_attachs" extra, and it runs on
 * the title back button, on the system back key and when the last photo is removed.
 */
package com.lanrefen.healson.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.elverix.htoh.nurse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ShowPhotoActivity extends BaseActivity {

	private ViewPager pager;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Working list that the pager reads; entries are taken out of it as they are deleted.
	 */
	private List<Attach> photoPath;
	private PagerAdapter adapter;
	/**
	 * Entries deleted on this screen, in deletion order; this is what the caller receives.
	 */
	private ArrayList<Attach> delPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection_record_show_photo);
		registerBackBtn(new OnBackListener() {

			@Override
			public void onBack() {
				delPhotos();
			}
		});
		setActivityTitle("图片");
		delPaths = new ArrayList<Attach>();
		photoPath = getIntent().getParcelableArrayListExtra("photo_attachs");
		int pos = getIntent().getIntExtra("position", 0);
		pager = (ViewPager) findViewById(R.id.vp);
		imageLoader = ImageLoader.getInstance();
		// Uses the launcher icon while loading, for an empty URI and on failure; caches in memory
		// and on disk and honours EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(pos);
		setActivityRightText("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDelDialog();
			}
		});
	}
	
	private void showDelDialog(){
		final int pos = pager.getCurrentItem();
		// Only entries with id 0 or less can be removed; a positive id marks an image loaded from
		// the server, and no dialog is shown for it.
		if(photoPath.get(pos).getId() > 0){
			showToast("该照片已保存至云端，无法删除");
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("删除");
			builder.setMessage("是否删除该张图片");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the page shown at confirmation time instead of using the value
					// captured when the dialog opened.
					int pos = pager.getCurrentItem();
					delPaths.add(photoPath.get(pos));
					photoPath.remove(pos);
					dialog.dismiss();
					// With nothing left to show, the result is set before finishing so the caller
					// still gets the deletions.
					if(photoPath.size() == 0){
						delPhotos();
						finish();
					}else{
						adapter.notifyDataSetChanged();
						// Keeps the index in range after removing the last page: with 3 photos,
						// deleting index 2 leaves 2, so the pager moves to index 1; otherwise the
						// same index now shows the following photo.
						if(pos >= photoPath.size()){
							pager.setCurrentItem(pos-1);
						}else{
							pager.setCurrentItem(pos);
						}
					}

				}
			});
			builder.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result has to be set before super finishes the activity, or the caller gets
		// RESULT_CANCELED instead of the deletions.
		delPhotos();
		super.onBackPressed();
	}
	
	private void delPhotos(){
		Intent data = new Intent();
		data.putParcelableArrayListExtra("del_attachs", delPaths);
		setResult(RESULT_OK, data);
	}

	private class PhotoAdapter extends PagerAdapter {

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so a removed photo does not
		 * stay on screen in a cached view.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return photoPath.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as its key object.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(ShowPhotoActivity.this);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (photoPath.get(position).getId() > 0) {
				imageLoader.displayImage(HttpOperation.BASE_URL_RES
						+ photoPath.get(position).getPath(), photoView, options);
			} else {
				imageLoader.displayImage(
						"file://" + photoPath.get(position).getPath(),
						photoView, options);
			}
			container.addView(photoView);
			// Hands horizontal swipes back to the pager once a zoomed image reaches its edge.
			photoView.setAllowParentInterceptOnEdge(true);
			return photoView;
		}
	}
}

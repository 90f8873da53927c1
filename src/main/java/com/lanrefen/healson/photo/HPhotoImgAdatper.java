/*
 * Feeds a horizontal strip of thumbnails from a list of Attach objects shared with its owner. In
 * edit mode (isShow false) position 0 is an extra add tile and each later position maps to list
 * index position-1; in show mode positions map one to one. Attachments with a positive id load
 * from the server resource base URL and show the cloud hint; the others load as local files. The
 * list is read live, so the owner must call notifyDataSetChanged after changing it.
 */
package com.lanrefen.healson.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrefen.healson.load.HttpOperation;
import com.elverix.htoh.nurse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HPhotoImgAdatper extends BaseAdapter {

	private static final String FILE_HEAD = "file://";
	
	private static final int VIEW_TYPE_SHOW = 0;
	private static final int VIEW_TYPE_ADD = 1;

	private static final int COUNT_VIEW_TYPE_SHOW = 1;
	private static final int COUNT_VIEW_TYPE_ADD = 2;

	private List<Attach> paths;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean isShow;

	public HPhotoImgAdatper(boolean isShow, List<Attach> paths) {
		this.isShow = isShow;
		this.paths = paths;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}

	@Override
	public int getItemViewType(int position) {
		if(!isShow){
			// Example in edit mode: 3 attachments give getCount 4, and positions 1 to 3 read
			// indexes 0 to 2.
			return position==0?VIEW_TYPE_ADD:VIEW_TYPE_SHOW;
		}else{
			return VIEW_TYPE_SHOW;
		}
	}

	@Override
	public int getViewTypeCount() {
		return isShow?COUNT_VIEW_TYPE_SHOW:COUNT_VIEW_TYPE_ADD;
	}

	@Override
	public int getCount() {
		return isShow?paths.size():paths.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// The add tile has no attachment, so its item is the boxed Integer 0.
		return isShow?paths.get(position):(position==0?0:paths.get(position-1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, so the child lookups run only when a row
		// is first inflated.
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_mdcrecd_img, parent, false);
			holder = new ViewHolder();
			holder.picImage = (ImageView) view.findViewById(R.id.iv_pic);
			holder.hintImage = (ImageView) view
					.findViewById(R.id.iv_hint_cloud);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		if (getItemViewType(position) == VIEW_TYPE_ADD) {
			holder.picImage.setImageResource(R.drawable.icon_pic_add);
			// The hint visibility is set on every bind because a recycled row keeps whatever
			// visibility it had for its last item.
			holder.hintImage.setVisibility(View.GONE);
		} else {
			Attach attach = isShow?paths.get(position):paths.get(position-1);
			if (attach.getId() > 0) {
				imageLoader.displayImage(HttpOperation.BASE_URL_RES + attach.getPath(),
						holder.picImage, options);
				holder.hintImage.setVisibility(View.VISIBLE);
			} else {
				imageLoader.displayImage(FILE_HEAD + attach.getPath(),
						holder.picImage, options);
				holder.hintImage.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private static class ViewHolder {
		ImageView picImage;
		ImageView hintImage;
	}

}

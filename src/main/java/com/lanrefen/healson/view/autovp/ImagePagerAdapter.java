/*
 * Builds one ImageView per page. Each view loads its AdPic from the server through Universal Image
 * Loader, or shows the launcher icon when the AdPic has no path. In infinite-loop mode getCount
 * reports Integer.MAX_VALUE and instantiateItem maps each position back onto the list with a
 * modulo. The created view is itself the page's key object, so isViewFromObject compares
 * identities and destroyItem removes that same view.
 */
package com.lanrefen.healson.view.autovp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrefen.healson.load.HttpOperation;
import com.elverix.htoh.nurse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One image page per AdPic; with infinite loop the pages repeat without end.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<AdPic> adPics;
	private boolean infiniteLoop;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<AdPic> adPics) {
		this.context = context;
		this.adPics = adPics;
		// The launcher icon is shown while loading, for an empty URI and on failure. Loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return infiniteLoop ? Integer.MAX_VALUE : adPics.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// adPics must not be empty, or the modulo divides by zero. For 3 pictures, position 7
		// shows picture 1.
		AdPic adPic = adPics.get(position % adPics.size());
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (TextUtils.isEmpty(adPic.getImgUrl())) {
			imageView.setImageResource(R.drawable.ic_launcher);
		} else {
			// The full URL is the server base with the stored path appended.
			ImageLoader.getInstance().displayImage(HttpOperation.BASE_URL_RES + adPic.getImgUrl(), imageView, options);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

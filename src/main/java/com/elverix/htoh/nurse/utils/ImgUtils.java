/*
 * Loads a server image into an ImageView with Universal Image Loader, using one shared set of
 * options. The launcher icon shows while loading, for an empty uri and on failure. Images are
 * cached in memory and on disk.
 */
package com.elverix.htoh.nurse.utils;

import android.widget.ImageView;

import com.elverix.htoh.nurse.R;
import com.lanrefen.healson.load.HttpOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImgUtils {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    /**
     * Shows the server image at path (relative to BASE_URL_RES).
     */
    public static void display(String path, ImageView imageView) {
        // ImageLoader must be initialised with a configuration before this call, or displayImage
        // throws. A null path is concatenated as the text "null" rather than giving an empty uri.
        ImageLoader.getInstance().displayImage(HttpOperation.BASE_URL_RES + path, imageView, OPTIONS);
    }
}

/*
 * Acts as the image getter for Html.fromHtml on a TextView. getDrawable returns a placeholder at
 * once and starts an asynchronous load. When the bitmap arrives, the placeholder gets the bitmap
 * and its size, and the text is set again.
 */
package com.elverix.htoh.nurse.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanrefen.healson.load.HttpOperation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads the images of HTML shown in a TextView; a source starting with "/" is a server path.
 */
public class URLImageParser implements Html.ImageGetter {

    private TextView textView;

    public URLImageParser(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The same instance is returned now and filled later, so the span that holds it starts
        // drawing the image once drawable is set.
        final UrlDrawable urlDrawable = new UrlDrawable();
        String url = source.startsWith("/") ? HttpOperation.BASE_URL_RES + source : source;
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap's pixel size is used as is, without density scaling. For example, a
                // 200 by 100 image gets bounds 0, 0, 200, 100 on any screen.
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                urlDrawable.drawable = new BitmapDrawable(textView.getResources(), loadedImage);
                urlDrawable.drawable.setBounds(0, 0, width, height);
                // Both drawables get the bounds: the placeholder is what the text measures, and
                // the inner drawable needs bounds to draw at that size.
                urlDrawable.setBounds(0, 0, width, height);
                // Setting the text again lays it out with the new image size.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /**
     * Empty placeholder until the image has loaded.
     */
    private static class UrlDrawable extends BitmapDrawable {
        /**
         * This stays null until the load completes. Until then draw does nothing, and with the
         * default empty bounds the placeholder takes no space.
         */
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}

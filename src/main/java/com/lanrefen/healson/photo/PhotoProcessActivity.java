/*
 * Previews one image given as a Uri string in the uri_str extra, using the shared ImageLoader with
 * memory caching and EXIF orientation. The result code is set to RESULT_REFRESH as soon as the
 * screen opens, so a caller that used startActivityForResult gets that code on any close. The
 * right-hand confirm text only finishes the screen.
 */
package com.lanrefen.healson.photo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.elverix.htoh.nurse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoProcessActivity extends BaseActivity {
	
	public static final int RESULT_REFRESH = 10;

	private ImageView imageView;

	private TextView rightRotationText;

	private TextView leftRotationText;
	private Uri uri;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_process);
		registerBackBtn();
		setActivityTitle("图片预览");
		String uriStr = getIntent().getStringExtra("uri_str");
		uri = Uri.parse(uriStr);
		// PhotosActivity reloads its gallery when it receives this code.
		setResult(RESULT_REFRESH);
		initView();
		fillData();
	}


	private void fillData() {
		imageLoader.displayImage(uri.toString(), imageView, options);
		setActivityRightText("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * Must run before fillData, which uses the loader, the options and the image view created
	 * here.
	 */
	private void initView() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.considerExifParams(true).build();
		imageView = (ImageView) findViewById(R.id.pv);
		leftRotationText = (TextView) findViewById(R.id.tv_left_rotation);
		rightRotationText = (TextView) findViewById(R.id.tv_right_rotation);
	}


}

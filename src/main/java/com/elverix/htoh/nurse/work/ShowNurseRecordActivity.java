/*
 * Shows one nurse-work record, read-only. onCreate looks up the elder by the "obiId" extra in the
 * local OldieServer store and fills the header. LoadData then requests the record by the
 * "recordId" extra, and whichever loader callback delivers a record hands it to fillData, which
 * sets the text fields and parses the photo list into paths. That one paths list is shared by
 * ImgAdapter, which draws a horizontal strip of thumbnails, and by showPhoto, which passes the
 * whole list and the tapped index to ShowPhotoActivity. When no elder is found for the id, nothing
 * after the check runs, so no request is made.
 */
package com.elverix.htoh.nurse.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.photo.Attach;
import com.lanrefen.healson.photo.ShowPhotoActivity;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.HotFixRecyclerView;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.utils.ImgUtils;
import com.elverix.htoh.nurse.utils.LogUtils;
import com.elverix.htoh.nurse.work.nurse.NurseWorkRecordDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看护理记录详情
 * 
 */
public class ShowNurseRecordActivity extends BaseActivity {
	/**
	 * Read from the "recordId" extra and sent as the id query parameter; it is -1 when the extra
	 * is missing.
	 */
	private int recordId;
	private HotFixRecyclerView recyclerView;
	private RecyclerView.Adapter<ImgAdapter.ImgHolder> adapter;

	private OldieBaseInfoDto infoDto;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Holds the attachments parsed from the record's photopaths JSON. It is assigned once and
	 * refilled in place, so the adapter and showPhoto always read the same list.
	 */
	private ArrayList<Attach> paths;

	private Loader<NurseWorkRecordDto> recordLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nurse_work_record_show);
		super.onCreate(savedInstanceState);
		setActivityTitle("护理记录详情");
		registerBackBtn();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Falls back to -1 when the extra is missing; the lookup result then decides whether the
		// rest of the screen is set up.
		int obiId = getIntent().getIntExtra("obiId", -1);
		// 显示老人基本资料部分
		OldieServer oldieServer = OldieServer
				.getInstance(getApplicationContext());
		infoDto = oldieServer.get(obiId);
		if (infoDto != null) {

			((TextView) findViewById(R.id.tv_oldie_name)).setText(StrUtils
					.defIfNull(infoDto.getName(), ""));
			((TextView) findViewById(R.id.tv_oldie_seqNO)).setText("编号："
					+ StrUtils.defIfNull(infoDto.getSeqNO(), ""));
			if (infoDto.getHeadPhotoURL() != null) {
				ImgUtils.display(infoDto.getHeadPhotoURL(),
						(ImageView) findViewById(R.id.iv_oldie_head));
			}

			// 显示护理记录
			recordId = getIntent().getIntExtra("recordId", -1);
			// Created before the adapter is attached, because getItemCount reads paths.size() and
			// would fail on null.
			paths = new ArrayList<Attach>();

			recyclerView = (HotFixRecyclerView) findViewById(R.id.hrv);
			recyclerView.setLayoutManager(new LinearLayoutManager(this,
					LinearLayoutManager.HORIZONTAL, false));
			adapter = new ImgAdapter();
			recyclerView.setAdapter(adapter);
			LoadData();

			LogUtils.e("create finished");
		}
	}

	private void LoadData() {
		// The loader and its callbacks are built on the first call and reused after that.
		if (recordLoader == null) {
			recordLoader = new Loader<NurseWorkRecordDto>(this) {
				@Override
				public void onSuccess(NurseWorkRecordDto bean) {
					super.onSuccess(bean);
					dismissLoading();
					LogUtils.e("load data success");
					if (bean != null) {
						fillData(bean);
					}
				}

				@Override
				public void onCacheSuccess(NurseWorkRecordDto bean) {
					super.onCacheSuccess(bean);
					dismissLoading();
					LogUtils.e("cache data success");
					if (bean != null) {
						fillData(bean);
					}
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();

					showToast(error);
				}
			};

		}

		final String url = HttpOperation.BASE_URL
				+ "/oldie/app/nurse/record/detail?" + "id=" + recordId;

		// Caching is on, 600 is passed as the cache time, and setCheckLogin(true) is set on the
		// request.
		LoadConfig loadConfig = LoadConfig.getInstance().setCache(true)
				.setCheckLogin(true).setCacheTime(600L);

		showLoading();

		recordLoader.loadAssessByAsync(url, this, loadConfig);

	}

	/**
	 * Each field is set only when its value is non-null, so a missing value leaves the layout's
	 * own text. For example, quantity 3 shows "3" and price 12.5 shows "12.5元".
	 */
	private void fillData(NurseWorkRecordDto dto) {
		if (dto.getProjectDto() != null) {
			String projectName = dto.getProjectDto().getName();
			if (projectName != null) {
				((TextView) findViewById(R.id.tv_project_name))
						.setText(projectName);
			}

			String projectTypeName = dto.getProjectDto().getNptName();
			if (projectTypeName != null) {
				((TextView) findViewById(R.id.tv_project_type_name))
						.setText(projectTypeName);
			}
		}

		Integer quantity = dto.getQuantity();
		if (quantity != null) {
			((TextView) findViewById(R.id.tv_quantity)).setText("" + quantity);
		}

		Double price = dto.getPrice();
		if (price != null) {
			((TextView) findViewById(R.id.tv_price)).setText(price + "元");
		}

		if (dto.getStartTime() != null) {
			((TextView) findViewById(R.id.tv_starttime)).setText(dto
					.getStartTime());
		}

		if (dto.getEndTime() != null) {
			((TextView) findViewById(R.id.tv_endtime)).setText(dto.getEndTime());
		}

		if (dto.getRemark() != null) {
			((TextView) findViewById(R.id.tv_remark)).setText(dto.getRemark());
		}

		// photopaths holds a JSON array of Attach objects. A parse that yields null still empties
		// the list, so photos from an earlier delivery are not kept.
		if (dto.getPhotopaths() != null) {
			Gson gson = new Gson();
			List<Attach> jsonPaths = gson.fromJson(dto.getPhotopaths(),
					new TypeToken<List<Attach>>() {
					}.getType());
			paths.clear();
			if (jsonPaths != null) {
				paths.addAll(jsonPaths);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ImgHolder> {

		public ImgAdapter() {

		}

		@Override
		public int getItemCount() {
			return paths.size();
		}

		@Override
		public void onBindViewHolder(ImgHolder holder, final int position) {
			// Each image URL is BASE_URL_RES followed by the attachment's stored path. The cloud
			// hint is shown and the delete icon is hidden on every item.
			Attach attach = paths.get(position);
			imageLoader.displayImage(HttpOperation.BASE_URL_RES
					+ attach.getPath(), holder.picImg, options);
			holder.hintImg.setVisibility(View.VISIBLE);
			holder.delImg.setVisibility(View.GONE);
			// The click passes this bind's position to showPhoto, which opens the full list at
			// that index.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPhoto(position);
				}
			});
		}

		@Override
		public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_img_choose, parent, false);
			return new ImgHolder(view);
		}

		// 控件
		class ImgHolder extends RecyclerView.ViewHolder {
			private ImageView picImg, hintImg, delImg;
			private RelativeLayout contentLayout;

			public ImgHolder(View view) {
				super(view);
				picImg = (ImageView) view.findViewById(R.id.iv_pic);
				hintImg = (ImageView) view.findViewById(R.id.iv_hint_cloud);
				delImg = (ImageView) view.findViewById(R.id.iv_hint_del);
				contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
			}
		}

	}

	/**
	 * 显示照片
	 * 
	 * @param position
	 */
	public void showPhoto(int position) {
		Intent intent = new Intent(ShowNurseRecordActivity.this,
				ShowPhotoActivity.class);
		// The whole list goes into the intent, so the viewer receives every attachment along with
		// the index that was tapped.
		intent.putParcelableArrayListExtra("photo_attachs", paths);
		intent.putExtra("position", position);
		startActivity(intent);
	}

}

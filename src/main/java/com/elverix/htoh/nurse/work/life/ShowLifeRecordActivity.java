/*
 * Shows one life record in detail: the logged-in worker, the oldie's name, number and head photo,
 * then the record's fields and its attached photos in a horizontal strip. onCreate reads the
 * record and oldie ids from the intent and looks the oldie up through OldieServer. Only if both
 * the oldie and the login's worker info exist does it set up the photo list and request the
 * record. The response fills the text views and parses the photo path JSON into the shared paths
 * list, and tapping a photo opens ShowPhotoActivity at that position.
 */
package com.elverix.htoh.nurse.work.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.utils.ImgUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
 *生活记录详情
 *
 */
public class ShowLifeRecordActivity extends BaseActivity {

	/**
	 * Created once in LoadData; onSuccess and onCacheSuccess both pass a non-null record to
	 * fillData.
	 */
	private Loader<JgLifeRecordDto> recordLoader;
	/**
	 * Set to -1 when the intent carries no recordId, and that value still goes into the request
	 * URL.
	 */
	private int recordId;
	private OldieBaseInfoDto dto;
	private  NurseWorkerInfoDto infoDto;
	private HotFixRecyclerView recyclerView;
	private RecyclerView.Adapter<ImgAdapter.ImgHolder> adapter;
	/**
	 * Created only on the path that loads data, so it and the adapter stay null when the oldie or
	 * worker info is missing; fillData is reached only after both exist.
	 */
	private ArrayList<Attach> paths;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nurse_life_work_detail);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setActivityTitle("生活记录详情");
		registerBackBtn();
		imageLoader = ImageLoader.getInstance();
		// The app icon stands in while loading and for empty or failed images; images are cached
		// in memory and on disk and turned according to their EXIF data.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		LoginDto loginDto = NurseApplication.getLoginDto();
		if (loginDto != null) {
			infoDto = loginDto.getNurseWorkerInfo();
		}

		// A missing obiId becomes -1 and is still passed to OldieServer; the screen is filled only
		// if that lookup returns an oldie.
		recordId = getIntent().getIntExtra("recordId",-1 );
		int obiId = getIntent().getIntExtra("obiId", -1);
		OldieServer oldieServer = OldieServer.getInstance(getApplicationContext());
		dto = oldieServer.get(obiId);
		if (dto != null && infoDto!=null) {

			((TextView) findViewById(R.id.tv_worker_name)).setText(StrUtils.defIfNull(infoDto.getRealName(), ""));
			((TextView) findViewById(R.id.tv_oldie_name)).setText(StrUtils.defIfNull(dto.getName(), ""));
			((TextView) findViewById(R.id.tv_oldie_seqNO)).setText("编号："
					+ StrUtils.defIfNull(dto.getSeqNO(), ""));
			// The head photo is set only when a URL exists; otherwise the layout's own image
			// stays.
			if (dto.getHeadPhotoURL() != null) {
				ImgUtils.display(dto.getHeadPhotoURL(),(ImageView)findViewById(R.id.iv_oldie_head));
			}

			paths = new ArrayList<>();
			recyclerView = (HotFixRecyclerView) findViewById(R.id.hrv);
			// The list is horizontal and not reversed, so photos run left to right in list order.
			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			adapter = new ImgAdapter();
			recyclerView.setAdapter(adapter);
			LoadData();

		}
	}
	private void LoadData() {
		if (recordLoader == null) {
			recordLoader = new Loader<JgLifeRecordDto>(this) {
				@Override
				public void onSuccess(JgLifeRecordDto jgLifeRecordDto) {
					super.onSuccess(jgLifeRecordDto);
					dismissLoading();
					if (jgLifeRecordDto != null) {
						fillData(jgLifeRecordDto);
					}
				}

				@Override
				public void onCacheSuccess(JgLifeRecordDto jgLifeRecordDto) {
					super.onCacheSuccess(jgLifeRecordDto);
					dismissLoading();
					if (jgLifeRecordDto != null) {
						fillData(jgLifeRecordDto);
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
		String url = HttpOperation.BASE_URL
				+ "/oldie/app/nurse/life/record/detail?id=" + recordId;

		// Unlike the list screen, the detail may come from cache, with a cache time of 600L passed
		// to LoadConfig.
		LoadConfig config = LoadConfig.getInstance().setCache(true)
				.setCheckLogin(true).setCacheTime(600L);
		showLoading();
		recordLoader.loadAssessByAsync(url, this, config);
	}

	/**
	 * Overwrites tv_worker_name, which onCreate set to the logged-in worker, with the worker
	 * stored on the record. Photos are touched only when the record has a photopaths value;
	 * otherwise any earlier photos stay.
	 */
	private void fillData(JgLifeRecordDto jgLifeRecordDto) {
		((TextView) findViewById(R.id.tv_life_type_name)).setText(StrUtils.defIfNull(jgLifeRecordDto.getLftname(), ""));
		((TextView) findViewById(R.id.tv_worker_name)).setText(StrUtils.defIfNull(jgLifeRecordDto.getNurseWorkerName(), ""));
		((TextView) findViewById(R.id.tv_record_time)).setText(StrUtils.defIfNull(jgLifeRecordDto.getRecordTime(), ""));
		((TextView) findViewById(R.id.tv_content)).setText(StrUtils.defIfNull(jgLifeRecordDto.getContent(), ""));
		((TextView) findViewById(R.id.tv_remark)).setText(StrUtils.defIfNull(jgLifeRecordDto.getRemark(), ""));
		if(jgLifeRecordDto.getPhotopaths()!=null){
			Gson gson = new Gson();
			// The TypeToken keeps the List<Attach> element type, so Gson builds Attach objects
			// rather than generic maps.
			List<Attach>jsonPaths = gson.fromJson(jgLifeRecordDto.getPhotopaths(), new TypeToken<List<Attach>>(){}.getType());
			paths.clear();
			// paths is kept as the same list because the adapter and the photo viewer both read
			// it. Gson gives null for an empty string, which leaves the list empty.
			if (jsonPaths != null) {
				paths.addAll(jsonPaths);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ImgHolder> {
		@Override
		public void onBindViewHolder(ImgHolder holder, final int pos) {
			Attach attach = paths.get(pos);
			// Each image URL is the resource base URL followed by the attach path. The cloud hint
			// is shown and the delete mark hidden, since this screen offers no way to remove
			// photos.
			imageLoader.displayImage(HttpOperation.BASE_URL_RES+attach.getPath(), holder.picImg, options);
			holder.hintImg.setVisibility(View.VISIBLE);
			holder.delImg.setVisibility(View.GONE);
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is the position at bind time; the list changes only in fillData, which
					// then rebinds all rows.
					showPhoto(pos);
				}
			});
		}


		@Override
		public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_img_choose, parent, false);
			return new ImgHolder(view);
		}

		@Override
		public int getItemCount() {
			return paths.size();
		}

		class ImgHolder extends RecyclerView.ViewHolder {
			private ImageView picImg;  //图片
			private ImageView hintImg;   //选择后图片前面上传标志
			private ImageView delImg;    //删除图片标志
			/**
			 * Tap target that opens the photo viewer.
			 */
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

	public void showPhoto(int position) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		// The whole list goes along with the start position so the viewer can page through all
		// photos; this extra requires Attach to be Parcelable.
		intent.putParcelableArrayListExtra("photo_attachs", paths);
		intent.putExtra("position", position);
		startActivity(intent);
	}
}

/*
 * Personal-centre screen showing the logged-in nurse's name, position and photo. Its rows open
 * settings, password change and nurse info, and when StrUtils.isLYKXPackage passes it also shows
 * an rl_xg row and a scan button. initView binds views and preferences, and fillData gets
 * DictServer, wires the rows and fills the info. onResume refills the info when the
 * "setting_refresh" preference is true and then passes false to reset it. The scan button opens
 * ScanServiceActivity only when cameraIsCanUse succeeds.
 */
package com.elverix.htoh.nurse.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.SpUtils;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.ModufgPwdActivity;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.scan.ScanServiceActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SettingFrg extends BaseFrg implements View.OnClickListener{
	private LinearLayout settingLayout,modifyPwdLayout,rl_xg;
	private TextView nameText,positionText;
	private ImageView headView;
	/**
	 * Stays null until fillInfoData finds a login; onClick checks it before opening nurse info.
	 */
	private LoginDto loginDto;
	private DictServer dictServer;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private SharedPreferences sp;
	
	@Override
	public int getViewLayoutId() {
		return R.layout.frg_setting;
	}
	@Override
	public void initView(View view) {
		settingLayout=(LinearLayout) view.findViewById(R.id.rl_setting);
		modifyPwdLayout=(LinearLayout) view.findViewById(R.id.rl_modify_pwd);
		rl_xg =(LinearLayout) view.findViewById(R.id.rl_xg);
		nameText=(TextView) view.findViewById(R.id.tv_nurse_name);
		positionText=(TextView) view.findViewById(R.id.tv_nurse_poistion);
		headView=(ImageView) view.findViewById(R.id.iv_head);
		view.findViewById(R.id.rl_nurse_info).setOnClickListener(this);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		// onResume reads the refresh flag from this preference object, so it must be assigned
		// before the fragment resumes.
		sp=SpUtils.getRefrshShare(getActivity());

		// Outside this package check, rl_xg keeps its layout visibility and gets no click
		// listener.
		if(StrUtils.isLYKXPackage(getContext())){
			rl_xg.setVisibility(View.VISIBLE);
			rl_xg.setOnClickListener(this);

			setFrgRightImg(R.drawable.icon_scan, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cameraIsCanUse()){
						Intent intent = new Intent(getActivity(), ScanServiceActivity.class);
						startActivity(intent);
					}else{
						showToast("请授予相机权限");
					}
				}
			},6);
		}
	}

	/**
	 * Tests camera access by opening the default camera and writing back its own parameters. Any
	 * exception, such as missing permission or a camera held elsewhere, yields false.
	 */
	public boolean cameraIsCanUse() {
		boolean isCanUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			isCanUse = false;
		}

		// Releases the camera whenever open succeeded, even if the parameter step threw, so the
		// probe never leaves the camera held for the scan screen.
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isCanUse;
	}

	@Override
	public void fillData() {
		// Assigned before fillInfoData, which uses it to look up the position name.
		dictServer=DictServer.getInstance(getActivity());
		setFrgTitle("个人中心");
		settingLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		fillInfoData();
	}
	
	private void fillInfoData(){
		loginDto=NurseApplication.getLoginDto();
		if(loginDto!=null){
			NurseWorkerInfoDto infoDto=loginDto.getNurseWorkerInfo();
			// Assumes getNurseWorkerInfo is non-null whenever a login is present.
			nameText.setText(StrUtils.defIfNull(infoDto.getRealName(), ""));
			// The position code is looked up under dictionary category "HLYZW", and a null name
			// falls back to the default text.
			String position=dictServer.queryCodeName("HLYZW", infoDto.getPosition());
			positionText.setText(StrUtils.defIfNull(position, "暂无职位"));
			// Without a photo path, headView keeps whatever image it already shows.
			if(infoDto.getHeadPhotoUrl()!=null){
				imageLoader.displayImage(HttpOperation.BASE_URL_RES+infoDto.getHeadPhotoUrl(), headView,options);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Defaults to false, so the info is refilled only after something has set this preference
		// to true. Passing false afterwards keeps the refill to one resume.
		boolean refresh=sp.getBoolean("setting_refresh", false);
		if(refresh){
			fillInfoData();
			SpUtils.refreshSetting(sp, false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_setting) {
			enterSetting();

		} else if (id == R.id.rl_modify_pwd) {
			enterModifyPwd();

		} else if (id == R.id.rl_nurse_info) {
			// The nurse-info row is wired in initView, before fillData runs fillInfoData, so
			// loginDto can still be null here as well as when no one is logged in.
			if (loginDto != null) {
				enterNurseInfo();
			} else {
				showToast("护理人员信息不完整");
			}

		}else if(id==R.id.rl_xg){
			enterXGListActivity();

		}

	}
	private void enterXGListActivity(){
		Intent intent=new Intent(getActivity(),XGListActivity.class);
		startActivity(intent);
	}
	private void enterSetting(){
		Intent intent=new Intent(getActivity(),SettingActivity.class);
		startActivity(intent);
	}
	private void enterModifyPwd(){
		Intent intent=new Intent(getActivity(),ModufgPwdActivity.class);
		startActivity(intent);
	}
	private void enterNurseInfo(){
		Intent intent=new Intent(getActivity(),NurseWorkInfoActivity.class);
		startActivity(intent);
	}

}

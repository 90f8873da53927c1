/*
 * Shows the logged-in nurse worker's profile and lets most fields be edited in dialogs, then posts
 * the whole record to the server. onCreate sets up helpers and views, and fillData copies the
 * login's worker info into info and renders it. Each edit dialog writes its value both to its
 * TextView and to info, so info holds the pending record until a save. The 保存 title action runs
 * uploadHead, which uploads a newly picked head photo first if there is one, then calls save to
 * validate fields, build a form body and post it through submitLoader. If the login has no worker
 * info, info stays null, onClick refuses every edit and uploadHead does nothing.
 */
package com.elverix.htoh.nurse.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.dict.Dictionary;
import com.lanrefen.healson.dialog.ConfirmDialogFrg;
import com.lanrefen.healson.dialog.ListConfirmDialogFrg;
import com.lanrefen.healson.dialog.SimpleConfirmListener;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.photo.PhotosActivity;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.SpUtils;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.upload.AttachBean;
import com.elverix.htoh.nurse.upload.UploadSingle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.List;

/**
 * @see 护理人员信息
 * 
 */
public class NurseWorkInfoActivity extends BaseActivity implements
		OnClickListener {
	private ImageView headImage;
	private TextView seqNOText;
	private TextView positionText;
	private TextView realNameText;
	private TextView phoneNumText;
	private TextView birthdayText;
	private TextView sexText;
	private TextView idCardText;
	private TextView addressText;
	private TextView nationText;
	private TextView literacyText;
	/**
	 * Working record built from the login's worker info with the NurseWorkerInfoDto constructor;
	 * every dialog writes into it and save reads from it, and it stays null when there is no
	 * worker info.
	 */
	private NurseWorkerInfoDto info;
	private DictServer dictServer;
	private SharedPreferences sp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Local path of a head photo picked in this session; it stays null until a pick succeeds, and
	 * while null uploadHead skips the upload.
	 */
	private String checkPicPath;
	/**
	 * Request code that onActivityResult matches to recognise the photo picker's reply.
	 */
	private final static int requestCheckPhoto = 101;
	/**
	 * Created lazily by initLoader and reused for every later save.
	 */
	private Loader<NurseWorkerInfoDto> submitLoader;
	// The Loader holds its listener weakly, so the upload is kept until its reply arrives.
	private UploadSingle upload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_work_info);
		// Preferences in which a successful save sets the refresh flag through
		// SpUtils.refreshSetting.
		this.sp = SpUtils.getRefrshShare(this);
		this.setActivityTitle("个人资料");
		registerBackBtn();
		// The save action enters at uploadHead rather than save, so a newly picked photo is
		// uploaded before the profile is posted.
		setActivityRightText("保存", new OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadHead();
			}
		});
		dictServer = DictServer.getInstance(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// init must run before fillData, which writes into the TextViews that init looks up;
		// dictServer, imageLoader and options are also needed by fillData, so they are set first.
		init();
		fillData();
	}

	/** 初始化布局控件 **/
	private void init() {
		this.headImage = (ImageView) findViewById(R.id.iv_head);
		findViewById(R.id.rl_head).setOnClickListener(this);
		this.seqNOText = (TextView) findViewById(R.id.tv_seqNO);
		findViewById(R.id.rl_seqNO).setOnClickListener(this);
		this.positionText = (TextView) findViewById(R.id.tv_position);
		findViewById(R.id.rl_position).setOnClickListener(this);
		this.realNameText = (TextView) findViewById(R.id.tv_real_name);
		findViewById(R.id.rl_real_name).setOnClickListener(this);
		// The phone row gets no click listener, so the phone number is shown but cannot be edited
		// on this screen.
		this.phoneNumText = (TextView) findViewById(R.id.tv_phone_num);
		this.birthdayText = (TextView) findViewById(R.id.tv_birthday);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		this.sexText = (TextView) findViewById(R.id.tv_sex);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		this.idCardText = (TextView) findViewById(R.id.tv_idCard);
		findViewById(R.id.rl_idCard).setOnClickListener(this);
		this.addressText = (TextView) findViewById(R.id.tv_address);
		findViewById(R.id.rl_address).setOnClickListener(this);
		nationText = (TextView) findViewById(R.id.tv_nation);
		findViewById(R.id.rl_nation).setOnClickListener(this);
		literacyText = (TextView) findViewById(R.id.tv_literacy);
		findViewById(R.id.rl_literacy).setOnClickListener(this);
	}

	/** 填充数据 **/
	private void fillData() {
		// With no login, or a login without worker info, nothing is filled in and info stays null.
		LoginDto dto = NurseApplication.getLoginDto();

		if (dto != null && dto.getNurseWorkerInfo() != null) {
			this.info = new NurseWorkerInfoDto(dto.getNurseWorkerInfo());
			// A null photo URL leaves the layout's own image; otherwise the stored value is
			// appended to BASE_URL_RES to form the address.
			if (info.getHeadPhotoUrl() != null) {
				imageLoader.displayImage(HttpOperation.BASE_URL_RES
						+ info.getHeadPhotoUrl(), headImage, options);
			}

			seqNOText.setText(StrUtils.defIfNull(info.getSeqNO(), ""));
			// Position, nation and literacy are stored as code numbers; the dictionary turns them
			// into display names under the titles HLYZW, MZ and WHJYCD, and a null name shows as
			// empty text.
			String zwTitle = dictServer.queryCodeName("HLYZW",
					info.getPosition());
			positionText.setText(StrUtils.defIfNull(zwTitle, ""));
			realNameText.setText(StrUtils.defIfNull(info.getRealName(), ""));
			phoneNumText.setText(StrUtils.defIfNull(info.getPhoneNum(), ""));
			birthdayText.setText(StrUtils.defIfNull(info.getBirthday(), ""));
			sexText.setText(getSexStr(info.getSex(), ""));
			idCardText.setText(StrUtils.defIfNull(info.getIdCard(), ""));
			addressText.setText(StrUtils.defIfNull(info.getAddress(), ""));
			String national = dictServer.queryCodeName(
					"MZ", info.getNation());
			nationText.setText(StrUtils.defIfNull(national, ""));
			String wenhua = dictServer.queryCodeName(
					"WHJYCD", info.getLiteracy());
			literacyText.setText(StrUtils.defIfNull(wenhua, ""));
			// Seeds the date picker from the birthday; it runs only when info exists, which is
			// also the only case in which chooseTime can be reached.
			initCalendar();
		}
	}

	/** 性别 **/
	private String getSexStr(Integer sex, String value) {
		// Only 0 and 1 map to labels; null or any other number returns the default passed in, e.g.
		// getSexStr(2, "") returns "".
		if (sex != null) {
			if (sex == 0) {
				value = "男";
			} else if (sex == 1) {
				value = "女";
			}
		}
		return value;
	}

	/*** 图片选择 **/
	private void choosePic() {
		// Opens the photo picker limited to one selection; its reply comes back to
		// onActivityResult under requestCheckPhoto.
		Intent intent = new Intent(this, PhotosActivity.class);
		intent.putExtra("max", 1);
		startActivityForResult(intent, requestCheckPhoto);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCheckPhoto && resultCode == Activity.RESULT_OK) {
			List<String> urls = data.getStringArrayListExtra("checked_urls");
			// An empty list or a null first entry keeps the previous choice and preview.
			if (!urls.isEmpty() && urls.get(0) != null) {
				this.checkPicPath = urls.get(0);
				imageLoader.displayImage("file://" + this.checkPicPath,
						headImage, options);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every dialog reads and writes info, so with no worker record all taps end here with a
		// toast.
		if (info == null) {
			showToast("护理人员信息不完整");
			return;
		}
		switch (v.getId()) {
		case R.id.rl_head:
			choosePic();
			break;
		case R.id.rl_seqNO:// 编号
			showSeqNODialog();
			break;
		case R.id.rl_position:// 职位
			showPositionDialog();
			break;
		case R.id.rl_real_name:// 名称
			showNameDialog();
			break;
		case R.id.rl_birthday:// 出生日期
			chooseTime();
			break;
		case R.id.rl_idCard:// 身份证号码
			showIdCardDialog();
			break;
		case R.id.rl_address:// 地址
			showAddressDialog();
			break;
		case R.id.rl_sex:// 性别
			showSexDialog();
			break;
		case R.id.rl_nation:// 民族
			showNationDialog();
			break;
		case R.id.rl_literacy:// 文化程度
			showLiteracyDialog();
			break;
		}
	}

	/**
	 * Birthday shown in the date picker; initCalendar sets it and onDateSet updates it, so
	 * reopening the picker starts at the last chosen date.
	 */
	private Calendar calendar;

	private void chooseTime() {

		// Calendar months are zero-based, as the dialog expects, matching the minus one applied in
		// initCalendar.
		DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The lower bound is 1 January 1900 at the current time of day; if setting it throws, the
		// trace is printed and the dialog still opens without a limit.
		try {
			DatePicker datePicker = dialog.getDatePicker();
			Calendar minCalendar = Calendar.getInstance();
			minCalendar.set(Calendar.YEAR, 1900);
			minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			minCalendar.set(Calendar.DAY_OF_MONTH, 1);
			datePicker.setMinDate(minCalendar.getTimeInMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.show();
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picked date goes into calendar and is then formatted once by CalendarUtils, so
			// the label and info.birthday always receive the same string.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			String time = CalendarUtils.getCalendarDayFormart(calendar);
			birthdayText.setText(time);
			info.setBirthday(time);
		}
	};

	private void showNameDialog() {
		ConfirmDialogFrg frg = new ConfirmDialogFrg();
		frg.setTitle("请输入姓名");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_nurse_worker_input_single, null);
		final EditText nameEdit = (EditText) contentView
				.findViewById(R.id.et_name);
		nameEdit.setText(StrUtils.defIfNull(info.getRealName(), ""));
		frg.setContentView(contentView);

		frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				String name = nameEdit.getText().toString();
				// Input that is blank after trimming is rejected and the dialog stays open;
				// otherwise the untrimmed text is kept, so "  ab " is stored with its spaces.
				if ("".equals(name.trim())) {
					showToast("请输入姓名");
					return;
				}
				realNameText.setText(name);
				info.setRealName(name);
				dialog.dismiss();
			}
		});
		frg.show(getSupportFragmentManager(), "RealNameFrg");
	}

	private void showSeqNODialog() {
		ConfirmDialogFrg frg = new ConfirmDialogFrg();
		frg.setTitle("请输入护理人员编号");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_nurse_worker_input_single, null);
		// The single-line input layouts expose their field under the id et_name, which is why the
		// number, ID card and address dialogs look up that id.
		final EditText seqNOEdit = (EditText) contentView
				.findViewById(R.id.et_name);
		seqNOEdit.setText(StrUtils.defIfNull(info.getSeqNO(), ""));
		frg.setContentView(contentView);

		frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				String seqNO = seqNOEdit.getText().toString();
				// PatternUtil.isSeqNO decides validity; on failure the toast appears, nothing is
				// written and the dialog stays open for correction.
				if (!PatternUtil.isSeqNO(seqNO)) {
					showToast("请输入正确的编号，数字、英文字母和_-");
				} else {
					seqNOText.setText(seqNO);
					info.setSeqNO(seqNO);
					dialog.dismiss();
				}
			}
		});
		frg.show(getSupportFragmentManager(), "SeqNOFrg");
	}

	/** 性别 **/
	private void showSexDialog() {
		ConfirmDialogFrg frg = new ConfirmDialogFrg();
		frg.setTitle("选择性别");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_nurse_worker_sex_radio, null);
		final RadioButton maleRadio = (RadioButton) contentView
				.findViewById(R.id.rb_male);
		final RadioButton femaleRadio = (RadioButton) contentView
				.findViewById(R.id.rb_female);
		// Female is preselected only when sex is 1; null, 0 or any other value preselects male.
		Integer sex = info.getSex();
		if (sex != null && sex == 1) {
			maleRadio.setChecked(false);
			femaleRadio.setChecked(true);
		} else {
			maleRadio.setChecked(true);
			femaleRadio.setChecked(false);
		}
		frg.setContentView(contentView);
		frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				boolean male = maleRadio.isChecked();
				boolean female = femaleRadio.isChecked();
				if (!male && !female) {
					showToast("请选择性别");
				} else {
					// Male is stored as 0 and female as 1, the two codes getSexStr displays and
					// save accepts.
					if (male) {
						sexText.setText("男");
						info.setSex(0);
					} else {
						sexText.setText("女");
						info.setSex(1);
					}
					dialog.dismiss();
				}
			}
		});
		frg.show(getSupportFragmentManager(), "SexFrg");
	}

	private void showPositionDialog() {
		ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
		frg.setTitle("选择职位");
		// All codes under HLYZW are listed, and the adapter starts with the current position code
		// marked.
		List<Dictionary> lst = dictServer.queryByTitle("HLYZW");
		final CodeAdapter adapter = new CodeAdapter(lst, info.getPosition());
		frg.setAdapter(adapter);
		frg.setListener(new SimpleConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				Dictionary dic = adapter.getChecked();
				// getChecked returns null when nothing was tapped and the current code is absent
				// from the list; the label and code are then cleared, and save omits the position.
				if (dic != null) {
					positionText.setText(StrUtils.defIfNull(
							dic.getCodeName(), ""));
					info.setPosition(dic.getCodeNo());
				} else {
					positionText.setText("");
					info.setPosition(null);
				}
				dialog.dismiss();
			}
		});
		frg.show(getSupportFragmentManager(), "PositionFrg");

	}

	private void showNationDialog() {
		ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
		frg.setTitle("选择民族");
		// Works like the position dialog over the MZ codes; a null choice clears the nation, which
		// save then leaves out.
		List<Dictionary> lst = dictServer.queryByTitle("MZ");
		final CodeAdapter adapter = new CodeAdapter(lst, info.getNation());
		frg.setAdapter(adapter);
		frg.setListener(new SimpleConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				Dictionary dic = adapter.getChecked();
				if (dic != null) {
					nationText
							.setText(StrUtils.defIfNull(dic.getCodeName(), ""));
					info.setNation(dic.getCodeNo());
				} else {
					nationText.setText("");
					info.setNation(null);
				}
				dialog.dismiss();
			}
		});
		frg.show(getSupportFragmentManager(), "NatioinFrg");
	}

	private void showLiteracyDialog() {
		ListConfirmDialogFrg frg = new ListConfirmDialogFrg();
		frg.setTitle("选择文化程度");
		// Works like the position dialog over the WHJYCD codes; a null choice clears the literacy,
		// which save then leaves out.
		List<Dictionary> lst = dictServer.queryByTitle("WHJYCD");
		final CodeAdapter adapter = new CodeAdapter(lst, info.getLiteracy());
		frg.setAdapter(adapter);
		frg.setListener(new SimpleConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				Dictionary dic = adapter.getChecked();
				if (dic != null) {
					literacyText.setText(StrUtils.defIfNull(dic.getCodeName(),
							""));
					info.setLiteracy(dic.getCodeNo());
				} else {
					literacyText.setText("");
					info.setLiteracy(null);
				}
				dialog.dismiss();
			}
		});
		frg.show(getSupportFragmentManager(), "LiteracyFrg");
	}

	/** 身份证 **/
	private void showIdCardDialog() {
		ConfirmDialogFrg frg = new ConfirmDialogFrg();
		frg.setTitle("请输入身份证号");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_nurse_worker_input_large_single, null);
		final EditText idCardEdit = (EditText) contentView
				.findViewById(R.id.et_name);
		idCardEdit.setText(StrUtils.defIfNull(info.getIdCard(), ""));
		frg.setContentView(contentView);

		frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				String idCard = idCardEdit.getText().toString();
				// This is the same PatternUtil.isIdCard test that save uses to decide whether to
				// send idCard.
				if (!PatternUtil.isIdCard(idCard)) {
					showToast("请输入正确的身份证号码");
				} else {
					idCardText.setText(idCard);
					info.setIdCard(idCard);
					dialog.dismiss();
				}
			}
		});
		frg.show(getSupportFragmentManager(), "IdCardFrg");
	}

	/** 家庭住址 **/
	private void showAddressDialog() {
		ConfirmDialogFrg frg = new ConfirmDialogFrg();
		frg.setTitle("请输入家庭住址");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_nurse_worker_input_large_single, null);
		final EditText addressEdit = (EditText) contentView
				.findViewById(R.id.et_name);
		addressEdit.setText(StrUtils.defIfNull(info.getAddress(), ""));
		frg.setContentView(contentView);

		frg.setListener(new ConfirmDialogFrg.OnConfirmListener() {
			@Override
			public void onConfirm(DialogFragment dialog) {
				// The address is trimmed before the empty check and stored trimmed, so "  x " is
				// saved as "x".
				String address = addressEdit.getText().toString().trim();
				if ("".equals(address)) {
					showToast("请输入家庭住址！");
				} else {
					addressText.setText(address);
					info.setAddress(address);
					dialog.dismiss();
				}
			}
		});
		frg.show(getSupportFragmentManager(), "IdCardFrg");
	}

	private void initCalendar() {
		// Defaults to 15 June 1980; each part is replaced as it parses from a year-month-day
		// birthday, so "1990-xx-01" sets year 1990 but keeps June 15, and a null birthday keeps
		// all defaults.
		calendar = Calendar.getInstance();
		// 默认时间
		int year = 1980;
		int month = Calendar.JUNE;
		int date = 15;
		try {
			if (info != null) {
				String[] yearInfo = info.getBirthday().split("-");
				year = Integer.parseInt(yearInfo[0]);
				// The string month is one-based and the Calendar month zero-based, so "1990-03-07"
				// gives MONTH 2.
				month = Integer.parseInt(yearInfo[1]) - 1;
				date = Integer.parseInt(yearInfo[2]);
			}
		} catch (Exception e) {
		}
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, date);
	}

	private void save() {
		// Without id or uid the save ends silently, with no toast and no request.
		if (info == null || info.getId() == null || info.getUid() == null) {
			return;
		}
		// The body is key=value pairs joined by &; only realName and address go through
		// StrUtils.encodeParam, and every other value is appended as it is.
		StringBuilder bf = new StringBuilder();
		bf.append("id=").append(info.getId());
		bf.append("&uid=").append(info.getUid());

		// Required fields are checked in the order seqNO, realName, sex, phoneNum; the first
		// failure shows its toast and returns before any request is made.
		if (StrUtils.isEmpty(info.getSeqNO())) {
			showToast("护理人员编号不能为空");
			return;
		}
		bf.append("&seqNO=").append(info.getSeqNO());

		if (StrUtils.isEmpty(info.getRealName())) {
			showToast("护理人员姓名不能为空");
			return;
		}
		bf.append("&realName=").append(StrUtils.encodeParam(info.getRealName()));

		if (info.getSex() == null
				|| !(info.getSex() == 0 || info.getSex() == 1)) {
			showToast("请选择性别");
			return;
		}
		bf.append("&sex=").append(info.getSex());

		if (StrUtils.isBlank(info.getPhoneNum())) {
			showToast("手机号码不能为空");
			return;
		}
		bf.append("&phoneNum=").append(info.getPhoneNum());

		// Optional values are sent only when present or valid, so a birthday or ID number that
		// fails its PatternUtil test is dropped rather than blocking the save.
		if (PatternUtil.isBirthdayValue(info.getBirthday())) {
			bf.append("&birthday=").append(info.getBirthday());
		}
		if (PatternUtil.isIdCard(info.getIdCard())) {
			bf.append("&idCard=").append(info.getIdCard());
		}
		if (!StrUtils.isBlank(info.getAddress())) {
			bf.append("&address=").append(StrUtils.encodeParam(info.getAddress()));
		}
		if (!StrUtils.isBlank(info.getNation())) {
			bf.append("&nation=").append(info.getNation());
		}
		if (!StrUtils.isBlank(info.getLiteracy())) {
			bf.append("&literacy=").append(info.getLiteracy());
		}
		if (!StrUtils.isBlank(info.getPosition())) {
			bf.append("&position=").append(info.getPosition());
		}
		if (!StrUtils.isBlank(info.getHeadPhotoUrl())) {
			bf.append("&headPhotoUrl=").append(info.getHeadPhotoUrl());
		}
		initLoader();
		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/workerinfo/update";
		// The request checks login state and bypasses the cache, so each save reaches the server.
		LoadConfig config = LoadConfig.getInstance().setCheckLogin(true)
				.setCache(false);
		showLoading();
		// The loading indicator shown here is dismissed by whichever of submitLoader's callbacks
		// runs.
		submitLoader.loadAssessByPostAsync(url, bf.toString(), NurseWorkInfoActivity.this, config);
	}

	private void initLoader() {
		// The early return keeps a single loader, however many times save is called.
		if (submitLoader != null) {
			return;
		}
		submitLoader = new Loader<NurseWorkerInfoDto>(this) {
			@Override
			public void onSuccess(NurseWorkerInfoDto bean) {
				super.onSuccess(bean);
				dismissLoading();
				// Success stores info into the login object so that other screens read the edited
				// values, then marks the refresh flag in sp.
				NurseApplication.getLoginDto().setNurseWorkerInfo(info);
				SpUtils.refreshSetting(sp, true);
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				dismissLoading();
				// The error text from the loader is shown as it is, and info keeps the unsaved
				// edits so the user can try again.
				showToast(error);
			}

		};
	}

	public void uploadHead() {
		// The guard matches save's own, so a record without id or uid never starts an upload.
		if (info == null || info.getId() == null || info.getUid() == null) {
			return;
		}
		// With no newly picked photo the save runs at once, and headPhotoUrl keeps its earlier
		// value.
		if (checkPicPath != null) {
			showLoading();
			upload = new UploadSingle(new UploadSingle.UploadListener() {

				@Override
				public void onSucess(AttachBean bean) {
					dismissLoading();
					// The uploaded path replaces headPhotoUrl before save runs, so the request
					// carries the new photo; on an upload error save is never called and nothing
					// is posted.
					info.setHeadPhotoUrl(bean.getPath());
					save();
				}

				@Override
				public void onError(String msg) {
					dismissLoading();
					showToast(msg);
				}
			}, this.getApplicationContext());
			showLoading();
			upload.begin(checkPicPath);
		} else {
			save();
		}

	}

	/**
	 * Single-choice list for dictionary codes, holding its selection in one of two ways: checked
	 * is the code number from info, used until the first tap, after which checked becomes null and
	 * checkArray marks the tapped row with 1.
	 */
	private class CodeAdapter extends BaseAdapter {

		private List<Dictionary> codes;
		private int[] checkArray;
		private String checked;

		public CodeAdapter(List<Dictionary> codes, String checked) {
			this.codes = codes;
			// One slot per code, all zero at first, so the array's length always matches the
			// list's.
			this.checkArray = new int[codes.size()];
			this.checked = checked;
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned instead of the Dictionary; callers read the choice
			// through getChecked.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Rows are inflated only when no view is recycled; a recycled view brings its holder
			// in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_dialog_checked, parent, false);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.checkRadio = (RadioButton) convertView
						.findViewById(R.id.rb_check);
				holder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Dictionary dic = codes.get(position);
			holder.titleText.setText(dic.getCodeName());
			// While checked is set, a row shows as checked when its code number equals it, so each
			// row needs a non-null code number.
			if (checked != null) {
				holder.checkRadio.setChecked(dic.getCodeNo().equals(checked));
			} else {
				holder.checkRadio.setChecked(checkArray[position] == 1);
			}
			// A tap clears every mark and checked, marks only this row and redraws; with codes A,
			// B, C and checked "B", tapping C gives checkArray [0,0,1] and getChecked returns C.
			holder.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < checkArray.length; i++) {
						checkArray[i] = 0;
					}
					checked = null;
					checkArray[position] = 1;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public Dictionary getChecked() {
			// untouched list: the initially selected code is still the choice
			if (checked != null) {
				for (Dictionary code : codes) {
					if (checked.equals(code.getCodeNo())) {
						return code;
					}
				}
			}
			// After a tap, the first marked row is the choice; with no tap and no match the method
			// falls through to null.
			for (int i = 0; i < checkArray.length; i++) {
				if (checkArray[i] == 1) {
					return codes.get(i);
				}
			}
			return null;
		}
	}

	/**
	 * Keeps a row's three views in the recycled view's tag, so findViewById runs once per inflated
	 * row.
	 */
	private static class ViewHolder {
		private TextView titleText;
		private RadioButton checkRadio;
		private LinearLayout contentLayout;
	}

}

/*
 * Lets a nurse record one care session for an elder. onCreate finds the elder in one of two ways:
 * through OldieServer by the obiId extra, or from parcelled extras that also preset the type,
 * project and price. It then fills the header and starts loading the care types. Confirming a type
 * in its dialog clears any chosen project; tapping the project row loads that type's projects for
 * the elder and opens a second dialog once they arrive. Start and end times are written into two
 * text views by a date picker, and submitAllInfo checks the choices, builds a form body and posts
 * it, finishing with RESULT_OK on success.
 */
package com.elverix.htoh.nurse.work;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.healson.dialog.ListConfirmDialogFrg;
import com.lanrefen.healson.dialog.SimpleConfirmListener;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.photo.UplaodPicActivity;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.DateTimePickDialogUtil;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.CustomDatePicker;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.project.NurseProjectDto;
import com.elverix.htoh.nurse.project.NurseProjectTypeDto;
import com.elverix.htoh.nurse.scan.ClientInforBean;
import com.elverix.htoh.nurse.utils.ImgUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends UplaodPicActivity for its photo attachments, read through createAttachmentJson when
 * submitting, and overrides its submitAllInfo.
 */
public class AddNurseRecordActivity extends UplaodPicActivity {

    private LinearLayout projectTypeLayout;

    /**
     * 长者信息
     */
    private OldieBaseInfoDto dto;

    /**
     * Logged-in worker's info; stays null when there is no LoginDto, and then onCreate sets up no
     * widgets.
     */
    private NurseWorkerInfoDto infoDto;

    private TextView projectTypeName;

    /**
     * Preset type name from the intent extras, used only to fill the type label in onCreate.
     */
    private String projectTypeNameStr;

    /**
     * Type list behind the type dialog, filled in place by projectTypeLoader; the dialog shows
     * whatever it holds when opened, so it is empty until the first load returns.
     */
    private List<NurseProjectTypeDto> typeDtos;

    /**
     * Currently chosen type; projects cannot be loaded or the record submitted without it, and
     * confirming the type dialog replaces it, possibly with null.
     */
    private NurseProjectTypeDto choosedTypeDto;

    private Loader<NurseProjectTypeDto> projectTypeLoader;

    private LinearLayout projectLayout;

    private TextView projectName;

    /**
     * Preset project name from the intent extras, used only to fill the project label in onCreate.
     */
    private String projectNameStr;

    /**
     * Price of the preset project, shown once in onCreate; the submitted price is read from
     * choosedProjectDto instead.
     */
    private Double price;

    private List<NurseProjectDto> projectDtos;

    /**
     * Currently chosen project; its id and price go into the submitted record.
     */
    private NurseProjectDto choosedProjectDto;

    private Loader<NurseProjectDto> projectLoader;

    private TextView quantityText;

    private TextView priceText;


    /**
     * Elder bean from the intent, copied field by field into dto.
     */
    private ClientInforBean inforBean;

    private LinearLayout startTimeLayout;

    private TextView startTimeText;

    private LinearLayout endTimeLayout;

    private TextView endTimeText;

    /**
     * Most recently created picker; each tap on a time row replaces it with a new one.
     */
    private CustomDatePicker customDatePicker;

    private EditText remarkEdit;


    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // layout already in place.
        setContentView(R.layout.activity_nurse_work_add);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActivityTitle("新增护理记录");
        registerBackBtn();
        mContext = AddNurseRecordActivity.this;

        // The worker comes from the login session; with no session infoDto stays null.
        LoginDto loginDto = NurseApplication.getLoginDto();
        if (loginDto != null) {
            infoDto = loginDto.getNurseWorkerInfo();
        }

        // -1 means there is no obiId extra; the elder is then rebuilt from parcelled extras
        // instead of looked up.
        int obiId = getIntent().getIntExtra("obiId", -1);
        if (obiId != -1) {
            OldieServer oldieServer = OldieServer.getInstance(this.getApplicationContext());
            dto = oldieServer.get(obiId);
        } else {
            // This path dereferences both the type and project extras, so callers using it must
            // pass both; they preselect the type, the project and the shown price.
            inforBean = getIntent().getExtras().getParcelable("oldie_bean");
            choosedTypeDto = getIntent().getExtras().getParcelable("projectTypeDto");
            choosedProjectDto = getIntent().getExtras().getParcelable("projectDto");

            if (inforBean != null) {
                dto = new OldieBaseInfoDto();
                dto.setId(inforBean.getId());
                dto.setUid(inforBean.getUid());
                dto.setName(inforBean.getClinetName());
                dto.setNickname(inforBean.getNickName());
                dto.setSeqNO(inforBean.getShowNO());
                dto.setHeadPhotoURL(inforBean.getHeadPhotoURL());
                dto.setSex(inforBean.getSex());
            }
            projectTypeNameStr = choosedTypeDto.getName();
            projectNameStr = choosedProjectDto.getName();
            price = choosedProjectDto.getPrice();
        }
        // Widgets, listeners and lists are only set up when both the elder and the worker are
        // known; otherwise no listeners are attached and no types load.
        if (dto != null && infoDto != null) {
            TextView nameText = (TextView) findViewById(R.id.tv_worker_name);
            nameText.setText(StrUtils.defIfNull(infoDto.getRealName(), ""));

            nameText = (TextView) findViewById(R.id.tv_oldie_name);
            nameText.setText(StrUtils.defIfNull(dto.getName(), ""));

            TextView seqNOText = (TextView) findViewById(R.id.tv_oldie_seqNO);
            seqNOText.setText("编号：" + StrUtils.defIfNull(dto.getSeqNO(), ""));

            ImageView headImage = (ImageView) findViewById(R.id.iv_oldie_head);
            // Without a photo URL the default head depends on sex: 1 gives the female icon, any
            // other value the male one.
            if (dto.getHeadPhotoURL() != null) {
                ImgUtils.display(dto.getHeadPhotoURL(), headImage);
            } else {
                if (dto.getSex() == 1) {
                    headImage.setImageResource(R.drawable.icon_head_oldie_female);
                } else {
                    headImage.setImageResource(R.drawable.icon_head_oldie_male);
                }

            }

            projectTypeName = (TextView) findViewById(R.id.tv_project_type_name);
            if (!TextUtils.isEmpty(projectTypeNameStr)) {
                projectTypeName.setText(projectTypeNameStr);
            }
            projectTypeLayout = (LinearLayout) findViewById(R.id.ll_project_type);
            projectTypeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showChooseTypeDialog();
                }
            });


            projectName = (TextView) findViewById(R.id.tv_project_name);
            if (!TextUtils.isEmpty(projectNameStr)) {
                projectName.setText(projectNameStr);
            }

            projectLayout = (LinearLayout) findViewById(R.id.ll_project);
            projectLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    chooseProjectDialog();
                }
            });

            quantityText = (TextView) findViewById(R.id.tv_quantity);

            priceText = (TextView) findViewById(R.id.tv_price);
            // Only a preset project price is shown here, e.g. 30.0 appears as "30.0元".
            if (price != null) {
                priceText.setText(price + "元");


            }


            startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);

            startTimeText = (TextView) findViewById(R.id.tv_starttime);

            startTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current minute, formatted yyyy-MM-dd HH:mm like its
                    // range limits.
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm", Locale.CHINA);
                    String now = format.format(new Date());
                    initDatePicker(mContext, startTimeText).show(now);
                }
            });

            endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);

            endTimeText = (TextView) findViewById(R.id.tv_endtime);

            endTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm", Locale.CHINA);
                    String now = format.format(new Date());
                    initDatePicker(mContext, endTimeText).show(now);
                }
            });

            remarkEdit = (EditText) findViewById(R.id.et_remark);

            // Both lists are created before loadTypeData, because the loader callbacks and the
            // dialog adapters fill and read these same list objects.
            typeDtos = new ArrayList<NurseProjectTypeDto>();
            projectDtos = new ArrayList<NurseProjectDto>();
            loadTypeData();
        }


    }

    private void chooseTime(final TextView timeView) {
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                AddNurseRecordActivity.this, CalendarUtils.getFormatNowTime());
        dateTimePicKDialog.dateTimePicKDialog(timeView);
    }

    /**
     * Builds a fresh picker bounded by the two fixed limits, with time fields shown and wheels
     * looping; its result string goes straight into timeView and is checked later by
     * PatternUtil.isDateTime on submit.
     */
    private CustomDatePicker initDatePicker(Context context,
                                            final TextView timeView) {
        customDatePicker = new CustomDatePicker(context,
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        timeView.setText(time);
                    }
                }, "2008-01-01 00:00", "2108-01-01 00:00");
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
        return customDatePicker;
    }

    @Override
    protected boolean submitAllInfo() {
        if (NurseApplication.getLoginDto() == null) {
            return false;
        }
        if (NurseApplication.getLoginDto().getUser() == null) {
            return false;
        }
        int nurseUid = NurseApplication.getLoginDto().getUser().getId();
        if (choosedProjectDto == null) {
            showToast("请选择护理项目");
            return false;
        }
        String startTime = startTimeText.getText().toString();
        // The text comes from the picker's result; anything PatternUtil.isDateTime rejects counts
        // as not chosen.
        if (!PatternUtil.isDateTime(startTime)) {
            showToast("请选择开始时间");
            return false;
        }

        String endTime = endTimeText.getText().toString();
        if (!PatternUtil.isDateTime(endTime)) {
            showToast("请选择结束时间");
            return false;
        }
        if (choosedTypeDto == null) {
            showToast("请选择项目类型");
            return false;
        }

        // The body is form-encoded by hand, the remark and photo JSON URL-encoded. The quantity is
        // fixed at 1, so the amount equals the price: a price of 30.0 sends
        // price=30.0&quantity=1&amount=30.0. Both npjId and npjconId carry the project id.
        StringBuffer buffer = new StringBuffer();
        buffer.append("nurseUid=").append(nurseUid).append("&obiId=").append(dto.getId())
                .append("&isOutPlan=").append(1).append("&npjId=")
                .append(choosedProjectDto.getId()).append("&npjconId=")
                .append(choosedProjectDto.getId())
                .append("&startTime=").append(startTime)
                .append("&endTime=").append(endTime)
                .append("&price=").append(choosedProjectDto.getPrice())
                .append("&quantity=").append(1)
                .append("&amount=").append(choosedProjectDto.getPrice());
        String remark = remarkEdit.getText().toString().trim();
        if (remark.length() > 0) {
            buffer.append("&remark=").append(StrUtils.encodeParam(remark));
        }
        // When createAttachmentJson(true) returns null, the photopaths field is left out entirely.
        String json = createAttachmentJson(true);
        if (json != null) {
            buffer.append("&photopaths=").append(StrUtils.encodeParam(json));
        }

        // The submit loader is created once and reused on later attempts, e.g. a retry after an
        // error toast.
        if (submitLoader == null) {
            submitLoader = new Loader<EmptyRequest>(this) {

                @Override
                public void onSuccess(EmptyRequest bean) {
                    super.onSuccess(bean);
                    // Pairs with the showLoading just before the post; onError dismisses it too.
                    dismissLoading();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    dismissLoading();
                    showToast(error);
                }

            };
        }
        // Posted without cache and with a login check, unlike the two list loads, which allow
        // cached answers.
        String url = HttpOperation.BASE_URL + "/oldie/app/nurse/record/add";
        LoadConfig config = LoadConfig.getInstance().setCache(false)
                .setCheckLogin(true);
        showLoading();
        submitLoader.loadAssessByPostAsync(url, buffer.toString(), this, config);
        return false;
    }

    /**
     * Declared here but shared by every submitAllInfo call.
     */
    private Loader<EmptyRequest> submitLoader;

    /**
     * Fetches the care types and allows a cached answer within a LoadConfig cache time of 10 * 60.
     * A cached or a network result both replace typeDtos, while a null list keeps the old
     * contents.
     */
    private void loadTypeData() {
        if (projectTypeLoader == null) {
            projectTypeLoader = new Loader<NurseProjectTypeDto>(this) {

                @Override
                public void onSuccess(List<NurseProjectTypeDto> beans) {
                    super.onSuccess(beans);
                    dismissLoading();
                    if (beans != null) {
                        typeDtos.clear();
                        typeDtos.addAll(beans);
                    }
                }

                @Override
                public void onCacheSuccess(List<NurseProjectTypeDto> beans) {
                    super.onCacheSuccess(beans);
                    dismissLoading();
                    if (beans != null) {
                        typeDtos.clear();
                        typeDtos.addAll(beans);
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
        String url = HttpOperation.BASE_URL + "/oldie/app/nurse/project/type/list";
        LoadConfig config = LoadConfig.getInstance().setCache(true)
                .setCheckLogin(true).setCacheTime(10 * 60);
        showLoading();
        projectTypeLoader.loadAssessByAsync(url, this, config);
    }

    /**
     * Does nothing without a chosen type. The URL pairs the type id with the elder's uid, and any
     * non-null result, cached or fresh, replaces projectDtos and opens the project dialog, so that
     * dialog only appears after a load.
     */
    private void loadProjectData() {
        if (choosedTypeDto != null) {
            if (projectLoader == null) {
                projectLoader = new Loader<NurseProjectDto>(this) {

                    @Override
                    public void onSuccess(List<NurseProjectDto> beans) {
                        super.onSuccess(beans);
                        dismissLoading();
                        if (beans != null) {
                            projectDtos.clear();
                            projectDtos.addAll(beans);
                            showChooseProjectDialog();
                        }
                    }

                    @Override
                    public void onCacheSuccess(List<NurseProjectDto> beans) {
                        super.onCacheSuccess(beans);
                        dismissLoading();
                        if (beans != null) {
                            projectDtos.clear();
                            projectDtos.addAll(beans);
                            showChooseProjectDialog();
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
            String url = HttpOperation.BASE_URL + "/oldie/app/nurse/project/listbynptid?nptId=" + choosedTypeDto.getId() + "&oid=" + dto.getUid();
            LoadConfig config = LoadConfig.getInstance().setCache(true)
                    .setCheckLogin(true).setCacheTime(10 * 60);
            showLoading();
            projectLoader.loadAssessByAsync(url, this, config);
        }
    }

    /**
     * The adapter marks the current type by name until a row is tapped.
     */
    private void showChooseTypeDialog() {
        ListConfirmDialogFrg dialogFrg = new ListConfirmDialogFrg();
        dialogFrg.setTitle("选择护理类型");
        final ListDialogAdapter<NurseProjectTypeDto> adapter = new ListDialogAdapter<NurseProjectTypeDto>(typeDtos, choosedTypeDto == null ? null : choosedTypeDto.getName()) {
            @Override
            protected String getName(NurseProjectTypeDto t) {
                return t.getName();
            }

        };
        dialogFrg.setAdapter(adapter);
        dialogFrg.setListener(new SimpleConfirmListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                // getChecked is null unless a row was tapped in this dialog; confirming without a
                // tap keeps the current type, shown as checked, and its project.
                if (adapter.getChecked() == null && choosedTypeDto != null) {
                    dialog.dismiss();
                    return;
                }
                // Reaching here means either a row was tapped or no type was ever chosen; in the
                // latter case the type becomes null and its label empty.
                choosedTypeDto = adapter
                        .getChecked();
                if (choosedTypeDto != null) {
                    projectTypeName
                            .setText(StrUtils
                                    .defIfNull(choosedTypeDto.getName(),
                                            ""));

                } else {
                    projectTypeName.setText("");
                }
                // Any confirmed pick, even the same type tapped again, drops the project and its
                // price. E.g. with type A and project X chosen, tapping A and confirming sets the
                // project to null and clears both labels, so the project must be picked again.
                projectDtos.clear();
                choosedProjectDto = null;
                projectName.setText("");
                priceText.setText("");
                dialog.dismiss();
            }
        });
        String tag = "LiteracyFrg";
        dialogFrg.show(getSupportFragmentManager(), tag);
    }

    /**
     * Opening the project list always goes through a fresh load of that type's projects; the
     * dialog itself is opened from the loader callbacks.
     */
    private void chooseProjectDialog() {
        if (choosedTypeDto == null) {
            showToast("请先选择护理类型");
        } else {
            loadProjectData();
        }
    }

    /**
     * Called from the project loader's callbacks once projectDtos is filled.
     */
    private void showChooseProjectDialog() {
        ListConfirmDialogFrg dialogFrg = new ListConfirmDialogFrg();
        dialogFrg.setTitle("选择护理项目");
        final ListDialogAdapter<NurseProjectDto> adapter = new ListDialogAdapter<NurseProjectDto>(projectDtos, choosedProjectDto == null ? null : choosedProjectDto.getName()) {
            @Override
            protected String getName(NurseProjectDto t) {
                return t.getName();
            }

        };
        dialogFrg.setAdapter(adapter);
        dialogFrg.setListener(new SimpleConfirmListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                // Confirming without a tap keeps the current project, shown as checked.
                if (adapter.getChecked() == null && choosedProjectDto != null) {
                    dialog.dismiss();
                    return;
                }
                // With no current project and no tap, this sets choosedProjectDto to null and
                // clears both labels.
                choosedProjectDto = adapter
                        .getChecked();
                if (choosedProjectDto != null) {
                    projectName
                            .setText(StrUtils
                                    .defIfNull(choosedProjectDto.getName(),
                                            ""));
                    // A project with a null price shows no price.
                    if (choosedProjectDto.getPrice() != null) {
                        priceText.setText(choosedProjectDto.getPrice() + "元");
                    } else {
                        priceText.setText("");
                    }
                } else {
                    projectName.setText("");
                    priceText.setText("");
                }
                dialog.dismiss();
            }
        });
        String tag = "ProjectFrg";
        dialogFrg.show(getSupportFragmentManager(), tag);
    }

}

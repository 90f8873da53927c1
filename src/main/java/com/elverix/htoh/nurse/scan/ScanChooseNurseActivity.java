/*
 * Lets a nurse pick a nursing project for an elderly client and then opens AddNurseRecordActivity.
 * onCreate sets up the list, reads the client from the "oldie_bean" extra and loads project types
 * from the server. The result fills typeDtos, which is handed to ListViewAdapter. The chosen
 * project and its type reach this activity only through the public setNurseProjectDto. The start
 * button checks that choice before starting the next screen.
 */
package com.elverix.htoh.nurse.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.project.NurseProjectDto;
import com.elverix.htoh.nurse.project.NurseProjectTypeDto;
import com.elverix.htoh.nurse.scan.adapter.ListViewAdapter;
import com.elverix.htoh.nurse.work.AddNurseRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanChooseNurseActivity extends BaseActivity implements View.OnClickListener {
    private ListView childListView = null;
    private TextView tvScan;
    private ListViewAdapter childAdapter = null;
    /**
     * This list is created at field initialisation and refilled in place by the loader, never
     * replaced. The adapter receives it through setChildList in intData.
     */
    private List<NurseProjectTypeDto> typeDtos = new ArrayList<NurseProjectTypeDto>();
    private Loader<NurseProjectTypeDto> projectTypeLoader;
    private ClientInforBean inforBean;
    private NurseProjectDto dto;
    private NurseProjectTypeDto typeDto;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_choose_nurse);
        registerBackBtn();
        setActivityTitle("选择护理项目");
        
        initView();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

   
    /**
     * This screen expects to be started with extras. The client inside them may still be absent,
     * which onClick reports with a toast.
     */
    private void fillData(){
        inforBean =getIntent().getExtras().getParcelable("oldie_bean");
        loadTypeData();
    }
    
    private void initView(){
        childListView = (ListView) findViewById(R.id.listView);
        tvScan = (TextView) findViewById(R.id.tx_start_scan);
        
        childAdapter = new ListViewAdapter(ScanChooseNurseActivity.this);
        childListView.setAdapter(childAdapter);
        tvScan.setOnClickListener(this);
    }

    private void intData() {
        childAdapter.setChildList(typeDtos);
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        case R.id.tx_start_scan:
            // dto is set only by setNurseProjectDto. Until that has been called, the button only
            // shows the "choose a project" toast.
            if(dto != null){
                Intent intent = new Intent(ScanChooseNurseActivity.this,AddNurseRecordActivity.class);
                if(inforBean != null){
                  intent.putExtra("oldie_bean", inforBean);
                  intent.putExtra("projectTypeDto",typeDto);
                  intent.putExtra("projectDto",dto);
                  startActivity(intent);
                }else{
                  Toast.makeText(ScanChooseNurseActivity.this,"老人信息获取失败",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(ScanChooseNurseActivity.this,"请选择护理项目",Toast.LENGTH_SHORT).show();
            }
            
            break;
        }
        
    }
    /**
     * The loader is built once and reused. This load uses setSaveCache(false) and overrides no
     * cache callback, so only onSuccess refills the list. A null result leaves the list as it was.
     */
    private void loadTypeData() {
        if (projectTypeLoader == null) {
            projectTypeLoader = new Loader<NurseProjectTypeDto>(ScanChooseNurseActivity.this) {

                @Override
                public void onSuccess(List<NurseProjectTypeDto> beans) {
                    super.onSuccess(beans);
                    dismissLoading();
                    if (beans != null) {
                        typeDtos.clear();
                        typeDtos.addAll(beans);
                        intData();
                    }
                }

                @Override
                public void onError(String message) {
                    super.onError(message);
                    dismissLoading();
                    showToast(message);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/oldie/app/nurse/project/listbynurseuid";
        LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
        showLoading();
        projectTypeLoader.loadAssessByAsync(url, ScanChooseNurseActivity.this, config);
    }
    
    /**
     * 保存所选的护理项目类型和护理项目
     */
    public void setNurseProjectDto(NurseProjectTypeDto typeDto,NurseProjectDto dto) {
        // Both values are stored together, so the project and type sent on to
        // AddNurseRecordActivity come from the same call. Passing a null dto makes the start
        // button refuse again.
        this.typeDto = typeDto;
        this.dto = dto;
    }

}

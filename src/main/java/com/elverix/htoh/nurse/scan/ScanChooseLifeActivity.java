/*
 * Lets a nurse pick a life-record type for an elderly client and then opens AddLifeRecordActivity.
 * onCreate builds the grid, reads the client from the "oldie_bean" extra and starts an
 * asynchronous load of the types from the server. The loader callbacks refill the shared typeDtos
 * list and redraw the grid. Tapping a cell stores the chosen type and highlights it. The start
 * button then hands the client and that type to the next screen.
 */
package com.elverix.htoh.nurse.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.scan.adapter.LifeGridViewAdapter;
import com.elverix.htoh.nurse.work.life.AddLifeRecordActivity;
import com.elverix.htoh.nurse.work.life.JgLifeRecordTypeDto;

import java.util.ArrayList;
import java.util.List;

public class ScanChooseLifeActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView = null;
    private TextView tvScan;
    private LifeGridViewAdapter gridAdapter = null;
    private JgLifeRecordTypeDto choosedTypeDto;
    private List<JgLifeRecordTypeDto> typeDtos;
    private Loader<JgLifeRecordTypeDto> lifeTypeLoader;
    private ClientInforBean inforBean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_choose_life);
        registerBackBtn();
        setActivityTitle("选择生活类型");
        
        initView();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

   
    private void fillData(){
        inforBean =getIntent().getExtras().getParcelable("oldie_bean");
        loadTypeData();
    }
    
    /**
     * typeDtos is created here and handed to the adapter. Later loads clear and refill this same
     * list rather than replacing it, so the adapter and the click handler both index the same
     * data.
     */
    private void initView(){
        typeDtos = new ArrayList<JgLifeRecordTypeDto>();
        gridView = (GridView) findViewById(R.id.gridView);
        tvScan = (TextView) findViewById(R.id.tx_start_scan);
        
        gridAdapter = new LifeGridViewAdapter(ScanChooseLifeActivity.this, typeDtos);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                choosedTypeDto = typeDtos.get(index);
                // setSelection followed by notifyDataSetChanged redraws the grid so the tapped
                // cell shows as selected.
                gridAdapter.setSelection(index);
                gridAdapter.notifyDataSetChanged();
            }
        });
        tvScan.setOnClickListener(this);
    }

    /**
     * Passes the refilled list to the adapter again and redraws the grid. Both load callbacks call
     * this after they have replaced the contents of typeDtos.
     */
    private void intData() {
        gridAdapter.setGridViewData(typeDtos);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        case R.id.tx_start_scan:
            // A type must be chosen first, and the client must have arrived in the extras. Each
            // missing piece shows its own toast, and the next screen is not started. The single
            // chosen type is sent under the key "typeDtos".
            if(choosedTypeDto != null){
                Intent intent = new Intent(ScanChooseLifeActivity.this,AddLifeRecordActivity.class);
                if(inforBean != null){
                  intent.putExtra("oldie_bean", inforBean);
                  intent.putExtra("typeDtos",choosedTypeDto);
                  startActivity(intent);
                }else{
                  Toast.makeText(ScanChooseLifeActivity.this,"老人信息获取失败",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(ScanChooseLifeActivity.this,"请选择护理项目",Toast.LENGTH_SHORT).show();
            }
            
            break;
        }
        
    }
    /**
     * The loader is built once and reused on any later call. onCacheSuccess and onSuccess both
     * replace the list, so if both fire, the later result wins. A null result leaves the current
     * list untouched. Each callback path calls dismissLoading to close what showLoading opened.
     */
    private void loadTypeData() {
        if (lifeTypeLoader == null) {
            lifeTypeLoader = new Loader<JgLifeRecordTypeDto>(ScanChooseLifeActivity.this) {

                @Override
                public void onSuccess(List<JgLifeRecordTypeDto> beans) {
                    super.onSuccess(beans);
                    dismissLoading();
                    if (beans != null) {
                        typeDtos.clear();
                        typeDtos.addAll(beans);
                        intData();
                    }
                }
                
                @Override
                public void onCacheSuccess(List<JgLifeRecordTypeDto> beans) {
                    super.onCacheSuccess(beans);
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
        String url = HttpOperation.BASE_URL + "/oldie/app/nurse/life/record/type/list";
        // Turns caching on with setCacheTime(10*60), that is 600, and asks for a login check.
        // showLoading runs before the load starts, so dismissLoading in any callback always comes
        // after it.
        LoadConfig config = LoadConfig.getInstance().setCache(true).setCheckLogin(true).setCacheTime(10*60);
        showLoading();
        lifeTypeLoader.loadAssessByAsync(url, ScanChooseLifeActivity.this, config);
    }
}

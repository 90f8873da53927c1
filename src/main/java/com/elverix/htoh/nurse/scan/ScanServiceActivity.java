package com.elverix.htoh.nurse.scan;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanrefen.healson.base.BaseActivity;
import com.elverix.htoh.nurse.R;

/**
 * 巡更扫描页面，承载扫码界面
 */
public final class ScanServiceActivity extends BaseActivity {


  private FragmentTransaction tran;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_service);
    setActivityTitle("巡更扫描");
    registerBackBtn();
    if (savedInstanceState == null) {
      initView();
    }
  }


  /**
   * Hosts the capture fragment inside rl_content, on the first creation only: a recreated screen
   * gets its fragment back from the saved state.
   */
  private void initView(){
    tran = getSupportFragmentManager().beginTransaction();
    tran.add(R.id.rl_content, MipcaFragmentCapture.newInstance());
    tran.commit();
  }
}

/*
 * Builds the work-task screen: an auto-scrolling ad carousel with a row of dot indicators, and
 * four cards that open record screens or swap in the nurse list. initView wires the cards and
 * shows one placeholder page at once. fillData then requests the ad list, and each successful or
 * failed response rebuilds the pager through initViewPager, which first recreates the dots.
 * adPics, imgCount and indicatorImg must agree, so every rebuild sets imgCount from adPics before
 * the dots are made.
 */
package com.elverix.htoh.nurse.main;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.view.autovp.AdPic;
import com.lanrefen.healson.view.autovp.AutoScrollViewPager;
import com.lanrefen.healson.view.autovp.ImagePagerAdapter;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.work.NurseRecordActivity;
import com.elverix.htoh.nurse.work.duty.ShiftDutyRecordActivity;
import com.elverix.htoh.nurse.work.life.LifeRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class WorkFrg extends BaseFrg implements View.OnClickListener{
	
	
	/**
	 * Pages shown by the carousel; once initView has run it holds at least one entry, either the
	 * placeholder or the loaded ads.
	 */
	private List<AdPic> adPics;
	/**
	 * Page count used to size indicatorImg; it must be updated before createImgIndicator runs.
	 */
	private int imgCount;
	/**
	 * One dot per page, rebuilt on each pager reset; onPageSelected indexes into it.
	 */
	private ImageView[] indicatorImg;
	private LinearLayout pointsLayout;
	private AutoScrollViewPager viewPager;
    //护士人员记录
    private FragmentManager fm;
    /**
     * Set only when the nurse list is opened; see enterNursePersonnelRecord.
     */
    private WorkNurseFrg wNurseFrg;
    private WorkFrg workFrg;
    //广告
	private Loader<AdPic> adPicLoader;

	@Override
	public int getViewLayoutId() {
		return R.layout.frg_work;
	}
	
	
	@Override
	public void initView(View root) {
        setFrgTitle("工作任务");

        adPics = new ArrayList<AdPic>();
		pointsLayout = (LinearLayout) root.findViewById(R.id.ll_points);
		viewPager = (AutoScrollViewPager) root.findViewById(R.id.pager);
		initCard(root);
		// Shows a single placeholder page right away, so the pager and dots exist before any ads
		// arrive; fillData replaces it later.
		fillEmptyAds();
	}
	
	@Override
	public void fillData() {
		loadAdImgs();
	}
	
	private void loadAdImgs(){
		// Cache and network results share loadPicSucess, so whichever arrives rebuilds the pager;
		// if both arrive, the later one wins.
		adPicLoader= new Loader<AdPic>(){
			@Override
			public void onSuccess(List<AdPic> beans) {
				super.onSuccess(beans);
				loadPicSucess(beans);
			}
			private void loadPicSucess(List<AdPic> beans) {
				// An empty result is ignored, which leaves the current pages (the placeholder or
				// earlier ads) on screen.
				if (beans.size() > 0) {
					adPics.clear();
					adPics.addAll(beans);
					imgCount = adPics.size();
					initViewPager();
				}
			}
			@Override
			public void onCacheSuccess(List<AdPic> beans) {
				super.onCacheSuccess(beans);
				loadPicSucess(beans);
			}
			@Override
			public void onError(String error) {
				super.onError(error);
				showToast(error);
				// Falls back to the single placeholder page even if cached ads were already shown.
				fillEmptyAds();
			}	
		};
		String url = HttpOperation.BASE_URL_RES+"/listAdImages?devType=0";
        // Caches the response and reuses it for a cache time of 1*60*60 = 3600.
        LoadConfig config = LoadConfig.getInstance().setCache(true).setCacheResult(true).setCacheTime(1*60*60);
        adPicLoader.loadAssessByAsync(url, getBaseActivity(), config);
	}
	
	private void fillEmptyAds(){
		adPics.clear();	
		adPics.add(new AdPic("",""));
		imgCount = adPics.size();
		initViewPager();
	}
	
	private void initViewPager() {
    	// The dots must exist first, because the listener set below reads indicatorImg, whose
    	// length comes from imgCount.
    	createImgIndicator();
	    // The adapter is replaced on every rebuild; the infinite loop lets page positions grow
	    // past the image count.
	    viewPager.setAdapter(new ImagePagerAdapter(getActivity(), adPics).setInfiniteLoop(true));
	    viewPager.setInterval(5000);
	    viewPager.startAutoScroll();
	    // The listener is set again on each rebuild and replaces the previous one.
	    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	    	 @Override
	         public void onPageSelected(int position) {
	         	super.onPageSelected(position);
	         	// Folds looping positions back to a dot index. For example, with 3 images,
	         	// position 7 gives 7 % 3 = 1, so the second dot is highlighted.
	         	int pos = position%indicatorImg.length;
	             for (int i = 0; i < indicatorImg.length; i++) {
	                 if(i==pos){
	                	 indicatorImg[i].setImageResource(R.drawable.shape_indicator_detect_selected);
	                 }else{
	                	 indicatorImg[i].setImageResource(R.drawable.shape_indicator_detect_normal);
	                 }
	             }
	             pointsLayout.invalidate();
	         }

	         @Override
	         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	         	super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	         }

	         @Override
	         public void onPageScrollStateChanged(int state) {
	             super.onPageScrollStateChanged(state);
	             switch (state) {
	             case ViewPager.SCROLL_STATE_IDLE:

	                 break;
	             case ViewPager.SCROLL_STATE_DRAGGING:
	                 break;
	             }
	         }
    	});
	}
	
	private void createImgIndicator(){
    	// Old dots are removed first so that repeated rebuilds don't stack extra indicators.
    	pointsLayout.removeAllViews();
    	float density = getActivity().getResources().getDisplayMetrics().density;
        indicatorImg = new ImageView[imgCount];
        for (int i = 0; i < imgCount; i++) {
            indicatorImg[i] = new ImageView(getActivity());
            indicatorImg[i].setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
            	indicatorImg[i].setImageResource(R.drawable.shape_indicator_detect_selected);
            }  else {
            	indicatorImg[i].setImageResource(R.drawable.shape_indicator_detect_normal);
            }
            // Converts 6 dp on each side to pixels. For example, density 2.0 gives 12 px of left
            // and right padding.
            indicatorImg[i].setPadding((int) (6 * density), 0, (int) (6 * density), 0);
            pointsLayout.addView(indicatorImg[i]);
        }		
	}
	
   public void onPause() {
        super.onPause();
        // Auto-scroll is paused while the fragment is not in the foreground and restarted in
        // onResume under the same check.
        if(adPics.size()>0){
    		viewPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adPics.size()>0){
    		viewPager.startAutoScroll();
        }
    }

    private void initCard(View v) {
        v.findViewById(R.id.ll_nurse_record).setOnClickListener(this);
        v.findViewById(R.id.ll_life_record).setOnClickListener(this);
        v.findViewById(R.id.ll_shift_duty).setOnClickListener(this);
        v.findViewById(R.id.ll_nurse_personnel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each card id routes to its own screen: the first three start activities, and the fourth
        // swaps fragments in place.
        switch (v.getId()) {
            case R.id.ll_nurse_record:
                enterNurseRecord();
                break;
            case R.id.ll_life_record:
                enterLifeRecord();
                break;
            case R.id.ll_shift_duty:
                enterShiftDutyRecord();
                break;
            case R.id.ll_nurse_personnel:
                enterNursePersonnelRecord();
                break;
        }
    }

    private void enterNurseRecord() {
        Intent i = new Intent(getActivity(), NurseRecordActivity.class);
        startActivity(i);
    }

    private void enterLifeRecord() {
        Intent i = new Intent(getActivity(), LifeRecordActivity.class);
        startActivity(i);
    }

    private void enterShiftDutyRecord() {
        Intent i = new Intent(getActivity(), ShiftDutyRecordActivity.class);
        startActivity(i);
    }

    private void enterNursePersonnelRecord() {
        fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        wNurseFrg = new WorkNurseFrg();
        workFrg = this;
        // Hides this fragment and adds WorkNurseFrg into the lay_main container. The back-stack
        // entry lets WorkNurseFrg's back button pop back, which shows this fragment again.
        if (!wNurseFrg.isAdded()) {
            ft.hide(workFrg).add(R.id.lay_main, wNurseFrg, null).addToBackStack(null).commit();
        } else {
            ft.hide(workFrg).show(wNurseFrg).addToBackStack(null).commit();
        }
    }
}

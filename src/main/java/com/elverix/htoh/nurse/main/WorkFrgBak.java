/*
 * Builds a work-task screen with the same auto-scrolling ad carousel and dot indicators as
 * WorkFrg, but with a grid of detection pages in place of fixed cards. initView sets up the grid
 * and a one-page placeholder. fillData requests the ad list, and each result or error rebuilds the
 * pager through initViewPager after the dots are recreated from imgCount.
 * DetectionIndexItemFactory both supplies the grid's page keys and opens the page that is chosen.
 */
package com.elverix.htoh.nurse.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.elverix.htoh.nurse.work.DetectionIndexItemFactory;
import com.elverix.htoh.nurse.work.DetectionItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkFrgBak extends BaseFrg{
	
	private GridView gridView;
	/**
	 * Page keys from DetectionIndexItemFactory; the grid adapter and the click handler both
	 * receive this array, so a click position maps straight to a key.
	 */
	private String[] pages;
	
	/**
	 * Carousel pages; once initView has run it holds at least the placeholder.
	 */
	private List<AdPic> adPics;
	private int imgCount;
	private ImageView[] indicatorImg;
	private LinearLayout pointsLayout;
	private AutoScrollViewPager viewPager;
	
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
		initGridView(root);
		// The placeholder page lets the pager and dots render before fillData's request completes.
		fillEmptyAds();
	}
	
	@Override
	public void fillData() {
		loadAdImgs();
	}

	private void loadAdImgs(){
		adPicLoader= new Loader<AdPic>(){
			@Override
			public void onSuccess(List<AdPic> beans) {
				super.onSuccess(beans);
				loadPicSucess(beans);
			}
			private void loadPicSucess(List<AdPic> beans) {
				// An empty result leaves the current pages in place.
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
				// Cached results render the same way as network ones, so a later network result
				// replaces them.
				loadPicSucess(beans);
			}
			@Override
			public void onError(String error) {
				super.onError(error);
				showToast(error);
				// Any load error resets the carousel to the single placeholder page.
				fillEmptyAds();
			}	
		};
		String url = HttpOperation.BASE_URL_RES+"/listAdImages?devType=0";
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
    	// This must run before the listener is set, because onPageSelected reads indicatorImg.
    	createImgIndicator();
	    viewPager.setAdapter(new ImagePagerAdapter(getActivity(), adPics).setInfiniteLoop(true));
	    viewPager.setInterval(5000);
	    viewPager.startAutoScroll();
	    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	    	 @Override
	         public void onPageSelected(int position) {
	         	super.onPageSelected(position);
	         	// Looping adapter positions wrap onto the dots. For example, with 4 images,
	         	// position 9 gives 9 % 4 = 1.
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
    	// Clearing first keeps the number of dots equal to imgCount across rebuilds.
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
            // Uses 8 dp per side. For example, density 1.5 gives 12 px.
            indicatorImg[i].setPadding((int) (8 * density), 0, (int) (8 * density), 0);
            pointsLayout.addView(indicatorImg[i]);
        }		
	}
	
   public void onPause() {
        super.onPause();
        // Stops auto-scroll while paused; onResume restarts it under the same check.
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

	private void initGridView(View root) {
        pages = DetectionIndexItemFactory.getPages();
        gridView = (GridView) root.findViewById(R.id.gridview);   
        gridView.setAdapter(new DetectionItemAdapter(pages));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
        	@Override  
            public void onItemClick( AdapterView<?> parent, View view, int position, long id){  
            	// The bounds check ensures that a position outside pages never reaches the array
            	// index before the key is forwarded.
            	if(position>=0 && position<pages.length){
            		DetectionIndexItemFactory.goDetectionPage(getActivity(),pages[position]);
            	}         
            }         
         });  
	}

}

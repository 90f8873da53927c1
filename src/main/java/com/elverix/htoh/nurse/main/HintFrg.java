/*
 * Shows two hint pages side by side: shift-duty reminders and elderly residents' birthday
 * reminders. They sit in a ViewPager whose tabs are drawn by a SlidingTabLayout. initView creates
 * both child fragments, and PageAdapter maps position 0 to the shift-duty page and position 1 to
 * the birthday page.
 */
package com.elverix.htoh.nurse.main;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.widget.SlidingTabLayout;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.hint.BirthdayHintFrg;
import com.elverix.htoh.nurse.hint.ShiftDutyHintFrg;

/**
 * 温馨提示：交接班提醒与老人生日提醒
 */
public class HintFrg extends BaseFrg {

	private ShiftDutyHintFrg shiftDutyHintFrg;
	private BirthdayHintFrg birthdayHintFrg;

	private ViewPager viewPager;
	private SlidingTabLayout slidingTabLayout;

	private PageAdapter adapter;

	@Override
	public int getViewLayoutId() {
		return R.layout.frg_hint;
	}

	@Override
	public void initView(View view) {
		setFrgTitle("温馨提示");
		initViews(view);
	}

	private void initViews(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		slidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.layout_detectioin_smws_tab,
				R.id.tv_title);
		// Two text colours are handed to the tab layout for the tab titles.
		slidingTabLayout.setTextColrs(new int[] { Color.parseColor("#0196fd"), Color.parseColor("#1b1b1b") });
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return Color.parseColor("#0196fd");
			}

			@Override
			public int getDividerColor(int position) {
				return Color.parseColor("#ffffff");
			}
		});
		// The adapter returns these two instances. FragmentPagerAdapter calls getItem only when
		// its manager has no fragment stored for a position, so after a restore the restored
		// children are used instead.
		shiftDutyHintFrg = new ShiftDutyHintFrg();
		birthdayHintFrg = new BirthdayHintFrg();
		// The pages belong to this fragment's child manager, so they are restored and removed with it.
		adapter = new PageAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		slidingTabLayout.setViewPager(viewPager);
	}

	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 gives the birthday page; getCount limits the positions to
			// 0 and 1.
			return position == 0 ? shiftDutyHintFrg : birthdayHintFrg;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "交接班提醒" : "老人生日提醒";
		}

	}

	@Override
	public void fillData() {
	}

}

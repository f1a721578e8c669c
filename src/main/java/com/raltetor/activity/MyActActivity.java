/*
 * Hosts two ActListFragment pages in a ViewPager, the not-done list at index 0 and the done list
 * at index 1, with the tab views option1 and option2 mapped to those indexes. A tap on a tab and a
 * swipe both end in chooseFragment, which shows the chosen tab's underline and hides the other.
 * setOptionState moves the pager only when it shows a different page, which ends the loop between
 * tab and pager. The fragment list is empty when the adapter is built in initUI and is filled in
 * initData.
 */
package com.raltetor.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.raltetor.R;
import com.raltetor.adapter.MyActViewPagerAdapter;
import com.raltetor.common.BaseActivity;
import com.raltetor.fragment.ActListFragment;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * 我的活动
 */
@ContentView(R.layout.activity_my_act)
public class MyActActivity extends BaseActivity<MyActActivity> {

	@ViewInject(R.id.viewpager)
	ViewPager viewPager;
	@ViewInject(R.id.option_1)
	LinearLayout option1;
	@ViewInject(R.id.option_2)
	LinearLayout option2;

	// 页面适配器
	private MyActViewPagerAdapter myActViewPagerAdapter;
	// fragment列表
	private List<Fragment> fragments = new ArrayList<Fragment>();

	// 标题栏上的按钮处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// 初始化标题栏
	@Override
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable backgroundDrawable = getResources().getDrawable(
				R.drawable.action_bar_bg);
		actionBar.setBackgroundDrawable(backgroundDrawable);

		actionBar.setTitle("发现活动");
	}

	// 界面初始化
	@Override
	protected void initUI() {
		myActViewPagerAdapter = new MyActViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(myActViewPagerAdapter);
		// Keeps the tabs in step with swipes: page 0 selects option1 and any other page selects
		// option2.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					chooseFragment(option1);
				} else {
					chooseFragment(option2);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 数据初始化
	@Override
	protected void initData() {
		// The order of the adds sets the page index: not-done first at 0 and done second at 1,
		// matching the tab mapping in setOptionState.
		ActListFragment notDoneActListFragment = new ActListFragment();
		notDoneActListFragment.setStateDone(false);
		fragments.add(notDoneActListFragment);

		ActListFragment doneActListFragment = new ActListFragment();
		doneActListFragment.setStateDone(true);
		fragments.add(doneActListFragment);

		// The adapter was built on this list in initUI and is told about the new pages before the
		// first tab is selected.
		myActViewPagerAdapter.notifyDataSetChanged();
		chooseFragment(option1);
	}

	/** 选择页面 **/
	@OnClick({ R.id.option_1, R.id.option_2 })
	public void chooseFragment(View option) {
		// Tabs are compared by reference; a view that is neither tab changes nothing.
		if (option == this.option1) {
			setOptionState(option1, true);
			setOptionState(option2, false);
		} else if (option == this.option2) {
			setOptionState(option1, false);
			setOptionState(option2, true);
		}
	}

	/** 设置状态 **/
	private void setOptionState(LinearLayout option, boolean selected) {
		// Each tab holds a child tagged line that serves as its underline.
		View line = option.findViewWithTag("line");
		if (selected) {
			line.setVisibility(View.VISIBLE);
			int i = option == option1 ? 0 : 1;
			// Tapping option2 while on page 0 sets page 1; its onPageSelected calls back into
			// chooseFragment, finds page 1 current and stops there.
			if (viewPager.getCurrentItem() != i) {
				viewPager.setCurrentItem(i);
			}
		} else {
			line.setVisibility(View.GONE);
		}
	}

}

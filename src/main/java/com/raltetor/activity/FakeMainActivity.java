package com.raltetor.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltetor.R;
import com.raltetor.adapter.MainViewPagerAdapter;
import com.raltetor.common.BaseActivity;
import com.raltetor.fragment.FakeHomeFragment;
import com.raltetor.fragment.FakeSeekFragment;
import com.raltetor.view.MainTabBar;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

/**
 * Browse-only main screen for a visitor with no account: the home feed under the home tab and the
 * seek list under the mentor tab. Every other tab, and every action in the pages, asks to log in.
 */
@ContentView(R.layout.activity_main)
public class FakeMainActivity extends BaseActivity<FakeMainActivity> {

    public static FakeMainActivity instance;

    @ViewInject(R.id.main_view_pager)
    ViewPager viewPager;

    @ViewInject(R.id.main_tab_bar)
    MainTabBar mainTabBar;

    private MainViewPagerAdapter adapter;

    public void goLogin() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("fromFake", true);
        startActivity(intent);
    }

    @Override
    protected void initActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    protected void initData() {
        instance = this;
        MainActivity.loadConfig(this, new Runnable() {
            @Override
            public void run() {
                initPages();
            }
        });
    }

    private void initPages() {
        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(R.id.tab_home, "首页", new FakeHomeFragment());
        adapter.addFragment(R.id.tab_mentor, "发现", new FakeSeekFragment());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mainTabBar.setSelectedTab(adapter.getItemId(position));
            }
        });

        mainTabBar.setOnTabBarSelectedListener(new MainTabBar.OnTabBarSelectedListener() {
            @Override
            public void onTabBarSelected(View view) {
                int position = adapter.findPositionById(view.getId());
                if (position < 0) {
                    goLogin();
                    // Keeps the tab of the page still shown lit.
                    mainTabBar.setSelectedTab(adapter.getItemId(viewPager.getCurrentItem()));
                } else {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });
        mainTabBar.setAddTabClickListener(new MainTabBar.AddTabClickListener() {
            @Override
            public void click() {
                goLogin();
            }
        });
        mainTabBar.setSelectedTab(R.id.tab_home);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}

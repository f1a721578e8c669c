package com.raltetor.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.DataManager;
import com.raltetor.R;
import com.raltetor.adapter.MainViewPagerAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.fragment.HomeFragment;
import com.raltetor.fragment.MeFragment;
import com.raltetor.fragment.MentorFragment;
import com.raltetor.fragment.NoticeFragment;
import com.raltetor.im.IM;
import com.raltetor.message.MessageCenter;
import com.raltetor.service.ConfigService;
import com.raltetor.view.MainTabBar;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

/**
 * The launcher and the signed-in main screen: home / mentor / notice / me pages under the tab bar.
 * With no saved user it opens FakeMainActivity instead. Starts IM and MessageCenter for the user.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity<MainActivity> {

    public static MainActivity instance;

    @ViewInject(R.id.main_view_pager)
    ViewPager viewPager;

    @ViewInject(R.id.main_tab_bar)
    public MainTabBar mainTabBar;

    private MainViewPagerAdapter adapter;

    private boolean notification;

    /**
     * Fills the DataManager config fields from the server, then runs next (also when it fails).
     */
    public static void loadConfig(Context context, final Runnable next) {
        final DataManager data = App.instance.getDataManager();
        if (data.activityTypes != null) {
            next.run();
            return;
        }
        ConfigService configService = new ConfigService(context);
        configService.getDefaultTags(new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject config) {
                data.defaultTags = config.getJSONArray("defaultTags");
            }
        });
        configService.loadAppConfig(new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject config) {
                data.chargeRate = config.getIntValue("chargeRate");
                data.cardAuthEnable = config.getBooleanValue("cardAuthEnable");
                data.gossipUser = config.getJSONObject("gossipUser");
                data.cities = config.getJSONObject("cities");
                data.schools = config.getJSONObject("schools");
                data.activityTypes = config.getJSONArray("activityTypes");
                data.activityTags = config.getJSONArray("activityTags");
                data.registerTags = config.getJSONArray("registerTags");
                data.banks = config.getJSONArray("banks");
                data.payTypes = config.getJSONObject("payTypes");
            }

            @Override
            public void onRequestDone() {
                next.run();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        notification = intent.getBooleanExtra("notification", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("notification", false) && adapter != null) {
            mainTabBar.setSelectedTab(R.id.tab_notice);
        }
    }

    @Override
    protected void initActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    protected void initData() {
        if (globalData.user == null) {
            startActivity(new Intent(this, FakeMainActivity.class));
            finish();
            return;
        }
        instance = this;
        IM.getInstance().init("" + globalData.user.getInteger("id"), null);
        MessageCenter.getInstance().init();

        loadConfig(this, new Runnable() {
            @Override
            public void run() {
                initPages();
            }
        });
    }

    private void initPages() {
        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(R.id.tab_home, "首页", new HomeFragment());
        adapter.addFragment(R.id.tab_mentor, "导师", new MentorFragment());
        adapter.addFragment(R.id.tab_notice, "消息", new NoticeFragment());
        adapter.addFragment(R.id.tab_me, "我", new MeFragment());
        // All pages stay alive: MeFragment needs its onCreate before it is first shown.
        viewPager.setOffscreenPageLimit(3);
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
                viewPager.setCurrentItem(adapter.findPositionById(view.getId()), false);
            }
        });
        mainTabBar.setAddTabClickListener(new MainTabBar.AddTabClickListener() {
            @Override
            public void click() {
                if (App.instance.checkRealNameAuth(self)) {
                    startActivity(new Intent(self, CreateActMainActivity.class));
                }
            }
        });
        mainTabBar.setSelectedTab(notification ? R.id.tab_notice : R.id.tab_home);
        mainTabBar.updateUI();
    }

    /**
     * SettingsActivity, started by MeFragment, answers with the "logout" extra when the user quits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("logout", false)) {
            App.instance.saveSharedPreferences("user", null);
            globalData.user = null;
            IM.getInstance().close();
            MessageCenter.getInstance().release();
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}

/*
 * Hosts the home screen: a banner child fragment, a ViewPager with one HomeChildFragment tab per
 * tabType entry, a city picker, a search button and a broadcast banner. A picked city comes back
 * through onActivityResult, which updates the label and, when the first tab is showing, pushes the
 * city into that tab and refreshes it. The banner is fed by a BroadcastJob thread started in
 * onCreate. About once a minute, or within a second of setUserVisibleHint storing a new broadcast,
 * it hands the pending broadcast to a Handler under the fragment's lock, until onDestroy stops it.
 */
package com.raltetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.activity.PickCityActivity;
import com.raltetor.activity.SearchActActivity;
import com.raltetor.adapter.ViewPagerAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseFragment;
import com.raltetor.service.InviteService;
import com.drabenix.android.widget.ScrollTabView;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    /**
     * Sent with the PickCityActivity launch and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_PICK_CITY = 44;
    private InviteService inviteService;
    @ViewInject(R.id.broadcast_text_view)
    TextView broadcastTextView;
    @ViewInject(R.id.city_text_view)
    TextView cityTextView;

    @ViewInject(R.id.tabs)
    ScrollTabView scrollTabView;
    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;
    @ViewInject(R.id.appbar)
    AppBarLayout mAppBarLayout;

    private ViewPagerAdapter adapter;
    private BannerFragment mBanneFragment;
    /**
     * Pending broadcast. setUserVisibleHint writes it and the thread clears it, both under this
     * fragment's lock.
     */
    private JSONObject localBroadcastJSON;
    private BroadcastJob broadcastJob;

    /**
     * Tab order is page order. Index 0 is "activity", the only tab that filters by city, and
     * onActivityResult relies on that.
     */
    String[] tabType = {"activity", "qa", "gossip", "courses"};
    private String city = "南京";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteService = new InviteService(getActivity());
        broadcastJob = new BroadcastJob();
        broadcastJob.start();
    }

    @Override
    public synchronized void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Takes the global broadcast and nulls it, so each one is shown once.
            localBroadcastJSON = this.globalData.broadcast;
            this.globalData.broadcast = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result code is accepted as long as data came back; a pick that returns no data is
        // ignored.
        if (requestCode == REQUEST_CODE_FOR_PICK_CITY && data != null) {

            String cityName = data.getStringExtra("city");
            cityTextView.setText(cityName);

            city = cityName;
            // The new city is pushed into the tab only when page 0 is on screen. Otherwise it is
            // kept here and the label changes, but the tab keeps its old city.
            if (adapter != null && mViewPager != null && mViewPager.getCurrentItem() == 0) {
                // 重置 首页活动栏
                ((HomeChildFragment) adapter.getItem(0)).setCity(city);
                ((HomeChildFragment) adapter.getItem(0)).onRefresh();
            }
        }

    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getParentFragment() instanceof HomeFragment) {
        }
    }

    protected void initUI(ViewGroup viewGroup) {
        initBanner();
        initTabs();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    private void initBanner() {
        mBanneFragment = new BannerFragment();
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        // The banner lives in its own container and is managed by the child fragment manager,
        // separately from the pager.
        transaction.add(R.id.banner_fragment, mBanneFragment).commit();
    }

    void initTabs() {
        this.adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Tabs are added only while the adapter is empty, one per tabType entry in array order.
        if (adapter.getCount() <= 0) {
            for (String type : tabType) {
                HomeChildFragment homeChildFragment = new HomeChildFragment();
                homeChildFragment.setmAppBarLayout(mAppBarLayout);
                Bundle bl = new Bundle();
                bl.putString("param1", type);
                // "login" makes the tabs open detail screens instead of redirecting to login.
                bl.putString("param2", "login");
                homeChildFragment.setArguments(bl);
                adapter.addFragment(homeChildFragment);
            }
        }
        // A limit of 5 is above the four tabs, so every page stays created once built and keeps
        // its loaded rows.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(adapter);
        scrollTabView.setViewpager(mViewPager);
    }

    private void selectTab(int i) {
        // Ignores indexes outside the adapter's range before changing page.
        if (mViewPager != null && i >= 0 && i < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(i, true);
        }
    }

    @OnClick(R.id.search)
    public void goSearch(View view) {
        Intent intent = new Intent(getActivity(), SearchActActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.pick_city)
    public void pickCity(View view) {
        Intent intent = new Intent(getActivity(), PickCityActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_PICK_CITY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastJob.stopJob();
    }


    /**
     * Each outer pass sends one message, then waits up to 60 one-second ticks. It returns when
     * stopped, and breaks out early to send a newly stored broadcast.
     */
    private class BroadcastJob extends Thread {

        // Set before start, so a stopJob that comes before run still ends the thread.
        private volatile boolean broadcastRunning = true;

        public void run() {
            int whileCount = 60;
            while (true) {
                nextBroadcast();
                // 60 iterations of a 1000 ms sleep give roughly one minute between routine sends.
                for (int i = 0; i < whileCount; i++) {
                    if (!broadcastRunning) {
                        return;
                    }
                    if (localBroadcastJSON != null) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        public void stopJob() {
            broadcastRunning = false;
        }

        private void nextBroadcast() {
            // The message is sent even with no data, which makes the handler request a broadcast
            // with null.
            Message message = new Message();
            // Taken under the lock setUserVisibleHint holds, so a broadcast stored meanwhile is not
            // cleared unsent.
            synchronized (HomeFragment.this) {
                if (localBroadcastJSON != null) {
                    Bundle bundle = new Bundle();
                    // The JSON is stored as text, because the Bundle carries strings; the handler
                    // parses it back.
                    bundle.putString("json", localBroadcastJSON.toJSONString());
                    message.setData(bundle);
                    localBroadcastJSON = null;
                }
            }
            // The message moves the result to the Handler's thread, which is where the banner text
            // is set.
            setBroadcastHandler.sendMessage(message);
        }
    }

    /**
     * Parses the optional JSON text (null when there is none), passes it to getInviteBroadcast,
     * and shows the reply's "content".
     */
    private Handler setBroadcastHandler = new Handler() {
        public void handleMessage(Message msg) {
            String jsonString = msg.getData().getString("json");
            JSONObject json = null;
            if (jsonString != null) {
                json = JSONObject.parseObject(jsonString);
            }
            inviteService.getInviteBroadcast(json, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject json, JSONObject data) {

                    broadcastTextView.setText(data.getString("content"));
                }
            });
        }
    };

}

/*
 * Home screen for a user who is not logged in, made of a banner child fragment, a tab pager of
 * four HomeChildFragment pages and a broadcast text line. Search, city picking and list taps all
 * call FakeMainActivity.goLogin. BroadcastJob is started in onCreate and stopped in onDestroy, and
 * it loops over two steps. First it messages setBroadcastHandler, which fetches broadcast content
 * from InviteService and shows it. Then it waits up to 60 seconds, and ends the wait early once
 * setUserVisibleHint has stored a broadcast taken from globalData. localBroadcastJSON is shared by
 * the UI thread and the job, and both change it under the fragment's lock.
 */
package com.raltetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.activity.FakeMainActivity;
import com.raltetor.adapter.ViewPagerAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseFragment;
import com.raltetor.service.InviteService;
import com.drabenix.android.widget.ScrollTabView;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.fragment_home)
public class FakeHomeFragment extends BaseFragment {


    @ViewInject(R.id.appbar)
    AppBarLayout mAppBarLayout;

    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;

    @ViewInject(R.id.tabs)
    ScrollTabView scrollTabView;

    @ViewInject(R.id.broadcast_text_view)
    TextView broadcastTextView;

    @ViewInject(R.id.city_text_view)
    TextView cityTextView;

    private BannerFragment mBanneFragment;
    private ViewPagerAdapter adapter;
    /**
     * One entry per tab, in page order; each becomes "param1" of a HomeChildFragment.
     */
    String[] tabType = {"activity", "qa", "gossip", "courses"};
    private String city = "南京";

    private InviteService inviteService;

    private BroadcastJob broadcastJob;
    /**
     * Set when this page becomes visible and consumed, then cleared, by
     * BroadcastJob.nextBroadcast.
     */
    private JSONObject localBroadcastJSON;

    @Override
    protected void initUI(ViewGroup viewGroup) {
        initBanner();

        initTabs();


        //页面切换时同步选中对应的标签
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteService = new InviteService(getActivity());
        // Stopping only clears a flag, which the thread checks once a second, so it can outlive
        // onDestroy by up to about a second.
        broadcastJob = new BroadcastJob();
        broadcastJob.start();
    }

    @Override
    public synchronized void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Moves the global broadcast into the local field and clears the global one, so each
        // broadcast is picked up once; the job sees it within a second.
        if (isVisibleToUser) {
            localBroadcastJSON = globalData.broadcast;
            globalData.broadcast = null;
        }
    }

    public static final int REQUEST_CODE_FOR_PICK_CITY = 44;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent means no city was returned, so the current city stays.
        if (requestCode == REQUEST_CODE_FOR_PICK_CITY && data != null) {
            String c = data.getStringExtra("city");
            cityTextView.setText(c);
            city = c;

            // Only the first tab's child is refreshed, and only while it is the current page.
            if(adapter != null && mViewPager != null && mViewPager.getCurrentItem() == 0){
                ((HomeChildFragment)adapter.getItem(0)).setCity(city);
                ((HomeChildFragment)adapter.getItem(0)).onRefresh();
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

    private void initBanner() {
        mBanneFragment = new BannerFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.banner_fragment, mBanneFragment).commit();
    }


    void initTabs() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        if (adapter.getCount() <= 0) {
            for (String type : tabType) {
                HomeChildFragment homeChildFragment = new HomeChildFragment();
                Bundle bl = new Bundle();
                bl.putString("param1", type);
                // Each child receives "noLogin" as its second argument.
                bl.putString("param2", "noLogin");
                homeChildFragment.setArguments(bl);
                adapter.addFragment(homeChildFragment);

            }
        }

        // The limit is above the four pages, so every page stays alive across tab switches.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(adapter);
        scrollTabView.setViewpager(mViewPager);

    }

    private void selectTab(int position) {
        if (mViewPager != null) {
            // Ignores positions outside the adapter's range.
            if (position >= 0 && position < mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(position, true);
            }
        }
    }

    @OnClick(R.id.search)
    public void goSearch(View view) {
        ((FakeMainActivity)getActivity()).goLogin();
    }

    @OnClick(R.id.pick_city)
    public void pickCity(View view) {
        ((FakeMainActivity)getActivity()).goLogin();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastJob.stopJob();
    }

    private Handler setBroadcastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message without data gives a null string, so the service is asked with a null
            // broadcast.
            String json = msg.getData().getString("json");

            JSONObject broadcastJson = null;
            if (json != null) {
                broadcastJson = JSONObject.parseObject(json);
            }

            inviteService.getInviteBroadcast(broadcastJson, new APIRequestListener() {

                @Override
                public void onResultData(JSONObject json, JSONObject data) {
                    broadcastTextView.setText(data.getString("content"));
                }
            });
        }
    };

    private class BroadcastJob extends Thread {

        // Set before start, so a stopJob that comes before run still ends the thread.
        private volatile boolean broadcastRunning = true;

        @Override
        public void run() {
            // Number of one-second waits between fetches.
            int count = 60;

            while (true) {
                nextBroadcast();

                // The stop flag is checked once a second, and a stored broadcast breaks the wait
                // so the next pass sends it at once.
                for (int i = 0; i < count; i++) {
                    if (!broadcastRunning) {
                        return;
                    }

                    if(localBroadcastJSON != null){
                        break;
                    }

                    try {
                        // An interrupt only shortens this one wait, and the loop goes on.
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        public void stopJob() {
            broadcastRunning = false;
        }

        private void nextBroadcast() {
            // A message is sent on every pass, with a bundle only when a broadcast was stored.
            Message message = new Message();

            // The stored broadcast is sent as a string and then cleared, so it is not sent twice;
            // both under the lock setUserVisibleHint holds, so one stored meanwhile is kept.
            synchronized (FakeHomeFragment.this) {
                if(localBroadcastJSON != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("json", localBroadcastJSON.toJSONString());
                    message.setData(bundle);
                    localBroadcastJSON = null;
                }
            }

            setBroadcastHandler.sendMessage(message);

        }
    }


    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        ((FakeMainActivity)getActivity()).goLogin();
    }

}

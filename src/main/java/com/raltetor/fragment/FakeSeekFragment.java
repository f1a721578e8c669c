/*
 * Shows a pull-to-refresh feed of information items for a fixed city, plus a broadcast banner, and
 * sends every other tap to the host activity's login screen. Paging uses lastTime and exclude: a
 * pull-down resets both and reloads, a pull-up sends the current values, and each response appends
 * rows and moves both on. A BroadcastJob thread started in onCreate hands any pending broadcast to
 * a Handler about once a minute, or within a second when setUserVisibleHint stores a new one.
 * onDestroy stops that thread.
 */
package com.raltetor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltetor.R;
import com.raltetor.activity.FakeMainActivity;
import com.raltetor.adapter.FakeSeekFragmentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseFragment;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.InviteService;
import com.raltetor.service.SeekService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * 找活动，总入口
 */
@ContentView(R.layout.fragment_seek)
public class FakeSeekFragment extends BaseFragment {

    public static final int REQUEST_CODE_FOR_PICK_CITY = 44;

    private InviteService inviteService;

    @ViewInject(R.id.broadcast_text_view)
    TextView broadcastTextView;

    @ViewInject(R.id.city_text_view)
    TextView cityTextView;

    /**
     * Rows behind the adapter. The adapter is given this same list, so loadMore changes it in
     * place and then only has to notify.
     */
    private List<JSONObject> informations = new ArrayList<JSONObject>();

    private FakeSeekFragmentListAdapter seekFragmentListAdapter;

    @ViewInject(R.id.list)
    PullToRefreshListView listView;

    /**
     * Paging cursor: the "time" of the last row loaded. While it is null, the next response
     * replaces the list instead of adding to it.
     */
    private String lastTime;
    private SeekService seekService;
    private String city = "南京";
    /**
     * Value from the last response, sent back with the next page request. It is reset to 0
     * together with lastTime on a pull-down.
     */
    private int exclude = 0;

    /**
     * Broadcast waiting to be sent. setUserVisibleHint writes it under the fragment's lock, and
     * the broadcast thread takes and clears it under the same lock.
     */
    private JSONObject localBroadcastJSON;
    private BroadcastJob broadcastJob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteService = new InviteService(getActivity());
        seekService = new SeekService(getActivity());
        broadcastJob = new BroadcastJob();
        // The thread's first pass sends a message at once, so a broadcast is requested as soon as
        // the fragment is created, even if none is pending.
        broadcastJob.start();
    }

    @Override
    public synchronized void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            localBroadcastJSON = this.globalData.broadcast;
            this.globalData.broadcast = null;
        }
    }

    @Override
    protected void initUI(ViewGroup viewGroup) {

        seekFragmentListAdapter = new FakeSeekFragmentListAdapter(this.getActivity(), informations);
        listView.setAdapter(seekFragmentListAdapter);
        // BOTH enables both pull directions, which the listener maps to a full reload (down) and
        // the next page (up).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Clearing the cursor makes the response handler replace the list rather than
                // append to it.
                lastTime = null;
                exclude = 0;
                loadMore();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadMore();
            }
        });
    }

    @Override
    protected void initData() {

        loadMore();
    }

    private void loadMore() {

        seekService.informationList("", city, lastTime, exclude, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {

                // The list is cleared only once the reply arrives, so the old rows stay on screen
                // while the request runs.
                if (lastTime == null) {
                    informations.clear();
                }

                JSONArray list = data.getJSONArray("data");

                for (int i = 0; i < list.size(); i++) {
                    informations.add(list.getJSONObject(i));
                }

                seekFragmentListAdapter.notifyDataSetChanged();

                if (!informations.isEmpty()) {
                    // The cursor moves to the newest last row. If a reset load came back empty,
                    // the list is empty and lastTime stays null, so a later pull-up starts from
                    // the beginning again.
                    lastTime = informations.get(informations.size() - 1).getString("time");
                }
                System.out.println("fuck time " + lastTime);

                exclude = data.getInteger("exclude");

                // An empty page leaves the rows and cursor as they were and only shows an info
                // alert.
                if (list.size() == 0) {
                    Alert.info("没有更多信息了");
                }
            }

            @Override
            public void onRequestDone() {
                // A failed request ends the pull as well; its message is shown by onResultError.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Every row, whatever its position, leads to login.
     */
    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ((FakeMainActivity)getActivity()).goLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastJob.stopJob();
    }

    @OnClick(R.id.create_activity)
    public void createActivity(View view) {

        ((FakeMainActivity)getActivity()).goLogin();
    }

    @OnClick(R.id.search)
    public void goSearch(View view) {

        ((FakeMainActivity)getActivity()).goLogin();
    }

    @OnClick(R.id.pick_city)
    public void pickCity(View view) {

        ((FakeMainActivity)getActivity()).goLogin();
    }

    /**
     * Each outer pass sends one message, then waits up to 60 one-second ticks. It leaves the wait
     * early to stop, or to send a freshly stored broadcast straight away.
     */
    private class BroadcastJob extends Thread {

        // Set before start, so a stopJob that comes before run still ends the thread.
        private volatile boolean broadcastRunning = true;

        public void run() {

            // 60 ticks of 1000 ms give roughly one minute between routine sends.
            int whileCount = 60;

            while (true) {

                nextBroadcast();

                for (int i = 0; i < whileCount; i++) {

                    if (!broadcastRunning) {
                        return;
                    }

                    if (localBroadcastJSON != null) {
                        // Breaking back to the outer loop calls nextBroadcast at once for the new
                        // value.
                        break;
                    }

                    try {
                        // An interrupt only cuts one tick short; the thread stops only through the
                        // flag.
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

            // The message is sent even with no data attached, and the handler then requests a
            // broadcast with a null argument.
            Message message = new Message();

            // Taken under the lock setUserVisibleHint holds, so a broadcast stored meanwhile is not
            // cleared unsent.
            synchronized (FakeSeekFragment.this) {
                if (localBroadcastJSON != null) {

                    Bundle bundle = new Bundle();
                    // The JSON is stored as text, because the Bundle carries strings; the handler
                    // parses it back.
                    bundle.putString("json", localBroadcastJSON.toJSONString());

                    message.setData(bundle);

                    localBroadcastJSON = null;
                }
            }

            // The message crosses to the Handler's thread, which is where the banner text is set.
            setBroadcastHandler.sendMessage(message);
        }
    }

    /**
     * Rebuilds the JSON from the message (null when the message had no data), passes it to
     * getInviteBroadcast, and shows the reply's "content" field in the banner.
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

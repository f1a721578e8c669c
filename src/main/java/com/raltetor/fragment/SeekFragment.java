/*
 * Shows a city-specific information feed in a pull-to-refresh list, and keeps a broadcast text
 * line updated from a background thread. loadMore pages the feed with a cursor made of city,
 * lastTime and exclude. A null lastTime makes the response replace the list instead of extending
 * it, and each response sets the next cursor. Pull-down and a new city reset the cursor, while
 * pull-up keeps it. BroadcastJob, started in onCreate and stopped in onDestroy, posts a message to
 * setBroadcastHandler about every 60 seconds, or sooner when a local broadcast arrives, and the
 * handler fetches the text on the main thread.
 */
package com.raltetor.fragment;

import android.content.Intent;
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
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.activity.ArticleShareActivity;
import com.raltetor.activity.CreateActMainActivity;
import com.raltetor.activity.GfhdActivity;
import com.raltetor.activity.GossipCommentActivity;
import com.raltetor.activity.GrhdActivity;
import com.raltetor.activity.PickCityActivity;
import com.raltetor.activity.SearchActActivity;
import com.raltetor.adapter.SeekFragmentListAdapter;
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

@ContentView(R.layout.fragment_seek)
public class SeekFragment extends BaseFragment {

	@ViewInject(R.id.broadcast_text_view)
	TextView broadcastTextView;
	@ViewInject(R.id.list)
	PullToRefreshListView listView;
	@ViewInject(R.id.city_text_view)
	TextView cityTextView;

	/**
	 * Matches the city picker's result in onActivityResult.
	 */
	public final static int REQUEST_CODE_FOR_PICK_CITY = 44;
	
	/**
	 * Shared with the adapter and changed in place, so notifyDataSetChanged sees new rows without
	 * a new adapter.
	 */
	private List<JSONObject> informations = new ArrayList<JSONObject>();
	private SeekFragmentListAdapter seekFragmentListAdapter;

	private SeekService seekService;
	private InviteService inviteService;

	// 信息流最后一条的时间
	private String lastTime;
	
	// 城市
	private String city = "南京";
	
	// 排除的消息数目
	private int exclude = 0;
	
	/**
	 * Runs for the fragment's whole life; it is created and started in onCreate and ends only
	 * through stopJob in onDestroy.
	 */
	private BroadcastJob broadcastJob;
	/**
	 * Written on the main thread and polled by BroadcastJob each second; nextBroadcast clears it
	 * after packing it into a message.
	 */
	private JSONObject localBroadcastJSON; // 待显示的本地广播
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The broadcast thread starts here, so its first round can call the handler before initUI
		// has run.
		super.onCreate(savedInstanceState);
		inviteService = new InviteService(getActivity());
		seekService = new SeekService(getActivity());
		
		broadcastJob = new BroadcastJob();
		broadcastJob.start();
	}
	
	@Override
	public synchronized void setUserVisibleHint(boolean isVisibleToUser) {		
		super.setUserVisibleHint(isVisibleToUser);

		if(isVisibleToUser) {
			// Moving the broadcast out of globalData means it is shown once; the poll loop sees it
			// within about a second and sends it at once.
			localBroadcastJSON = globalData.broadcast;
			globalData.broadcast = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without data, as when the picker is left without a choice, leaves city and feed
		// unchanged.
		if(requestCode == REQUEST_CODE_FOR_PICK_CITY && data != null) {
			String city = data.getStringExtra("city");
			cityTextView.setText(city); // 设置Text
			
			this.city = city; // 设置城市
			this.lastTime = null; // 置空 lastTime
			this.exclude = 0; // the old city's exclude count does not hold for the new one
			
			// With lastTime null, the response handler clears the old city's rows before adding
			// the new ones.
			loadMore(); // 重新加载信息流
		}
	}
	
	@Override
	protected void initUI(ViewGroup viewGroup) {
		
		this.seekFragmentListAdapter = new SeekFragmentListAdapter(getActivity(), informations);
		listView.setAdapter(seekFragmentListAdapter);
		// BOTH enables pull-down, which reloads from the start, and pull-up, which fetches the
		// next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing the cursor makes the response replace the list rather than append to
				// it.
				lastTime = null;
				exclude = 0;
				loadMore();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Keeps lastTime and exclude, so the server returns the page after the last shown
				// item.
				loadMore();
			}
			
		});
	}

	@Override
	protected void initData() {
		// The first load runs with lastTime null and exclude 0.
		loadMore();
	}

	@OnClick(R.id.create_activity_button)
	public void createActivity(View view){
		// The creation screen opens only when the real-name check passes.
		if(App.instance.checkRealNameAuth(this.getActivity())){
			Intent intent = new Intent(getActivity(), CreateActMainActivity.class);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.search_image_button)
	public void goSearch(View view) {
		Intent intent = new Intent(getActivity(), SearchActActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.pick_city_button)
	public void pickCity(View view) {
		Intent intent = new Intent(getActivity(), PickCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FOR_PICK_CITY);
	}
	
	private void loadMore() {
		// For example, after a first page of 10 items, lastTime holds the 10th item's "time" and
		// exclude holds the server's count, and both are sent with the next call.
		seekService.informationList("", city, lastTime, exclude, new APIRequestListener() {

			@Override
			public void onResultData(JSONObject json, JSONObject data) {
				// Checked when the response arrives, not when it was requested, so the branch
				// follows the cursor's current value.
				if(lastTime == null) {
					informations.clear();
				}
				
				JSONArray list = data.getJSONArray("data");
				for(int i = 0; i < list.size(); i ++) {					
					informations.add(list.getJSONObject(i));
				}
				seekFragmentListAdapter.notifyDataSetChanged();
				// On an empty result the previous lastTime is kept.
				if(!informations.isEmpty()) {
					lastTime = informations.get(informations.size() - 1).getString("time");
				}
				// The server's value replaces the old one and is sent back on the next request.
				exclude = data.getInteger("exclude");
				
				// An empty page only shows a notice; the list and cursor stay as they are.
				if(list.size() == 0) {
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

	@OnItemClick(value = R.id.list)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the pull-to-refresh list count its header row, so the adapter index is
		// one less; position 1 is item 0.
		int itemType = seekFragmentListAdapter.getItemViewType(position - 1);
		JSONObject item = (JSONObject) seekFragmentListAdapter.getItem(position - 1);

		// The view type picks the target screen, and types other than 0 to 3 do nothing.
		switch(itemType) {
		case 0:
			// 跳转到公共活动详情页
			Intent actIntent = new Intent(getActivity(), GfhdActivity.class);
			// The activity id is read from the item's nested "object".
			actIntent.putExtra("activityId", item.getJSONObject("object").getInteger("id"));
			startActivity(actIntent);
			break;
		case 1:
			// 跳转到个人活动详情页
			Intent intent = new Intent(getActivity(), GrhdActivity.class);
			intent.putExtra("activityId", item.getJSONObject("object").getInteger("id"));
			startActivity(intent);
			break;
		case 2:
			// 跳转到八卦评论页面
			Intent intent2 = new Intent(getActivity(), GossipCommentActivity.class);
			intent2.putExtra("gossipId", item.getJSONObject("object").getInteger("id"));
			startActivity(intent2);
			break;
		case 3:
			// 跳转到文章分享页面
			Intent intent3 = new Intent(getActivity(), ArticleShareActivity.class);
			// Articles pass their url, title and image instead of an id.
			intent3.putExtra("url", item.getJSONObject("object").getString("url"));
			intent3.putExtra("title", item.getJSONObject("object").getString("title"));
			intent3.putExtra("image", item.getJSONObject("object").getString("image"));
			startActivity(intent3);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread sees the flag at its next one-second check and returns.
		broadcastJob.stopJob();
	}
	
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the fragment,
	 * and UI work in handleMessage happens there.
	 */
	private Handler setBroadcastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject broadcastJSON = null;
			
			String json = msg.getData().getString("json");
			if(json != null) {
				// The broadcast travels as a string in the Bundle and is parsed back here.
				broadcastJSON = JSONObject.parseObject(json);
			}
			
			// A null broadcastJSON means there was no local broadcast; in either case the
			// response's "content" becomes the text line.
			inviteService.getInviteBroadcast(broadcastJSON, new APIRequestListener() {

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
			// Counts one-second sleeps, so rounds are about 60 seconds apart.
			int timeout = 60;
			while(true) {
				nextBroadcast(); 

				// 轮询
				for(int i = 0; i < timeout; i ++) {
					// Checked before each sleep, so the thread ends within about a second of
					// stopJob.
					if(!broadcastRunning) {
						return;
					}
					if(localBroadcastJSON != null) {
						// Leaves the wait early so the next round sends the new local broadcast
						// right away.
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the current sleep short, and the loop goes on to
						// its next check.
						continue;
					}
				}
			}
		}
		
		public void stopJob() {
			broadcastRunning = false;
		}
		
		private void nextBroadcast() {
			Message message = new Message();
			
			// Without a local broadcast the message carries no "json", and the handler then passes
			// null to getInviteBroadcast. Taken under the lock setUserVisibleHint holds, so a
			// broadcast stored meanwhile is not cleared unsent.
			synchronized (SeekFragment.this) {
				if(localBroadcastJSON != null) {
					Bundle bundle = new Bundle();
					bundle.putString("json", localBroadcastJSON.toJSONString());
					message.setData(bundle);
					localBroadcastJSON = null; // 置空 localBroadcastJSON
				}
			}

			// Hands the message to the handler's thread, where the network call and the text
			// update happen.
			setBroadcastHandler.sendMessage(message);
		}
	}

}

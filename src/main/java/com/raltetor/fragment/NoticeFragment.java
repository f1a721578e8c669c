/*
 * Lists chat and system notices held by MessageCenter and opens the matching screen on tap. initUI
 * binds the adapter to MessageCenter's message data and publishes this fragment through the static
 * instance field. updateUI on that instance re-renders the list after the data changes. Opening an
 * item also clears it in MessageCenter.
 */
package com.raltetor.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.activity.NoticeActActivity;
import com.raltetor.activity.NoticeInviteActivity;
import com.raltetor.activity.NoticeNewFriendActivity;
import com.raltetor.activity.NoticeSystemActivity;
import com.raltetor.activity.TalkActivity;
import com.raltetor.adapter.NoticeFragmentListAdapter;
import com.raltetor.common.BaseFragment;
import com.raltetor.message.MessageCenter;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.fragment_notice)
public class NoticeFragment extends BaseFragment {

    @ViewInject(R.id.list)
    ListView listView;

    /**
     * Set in initUI to the fragment that last built its UI; null before that.
     */
    public static NoticeFragment instance;


    private NoticeFragmentListAdapter noticeFragmentListAdapter;

    public void onDestroy() {
        super.onDestroy();
    }

    protected void initUI(ViewGroup contentContainer) {
        instance = this;
        this.noticeFragmentListAdapter = new NoticeFragmentListAdapter(this.getActivity(), MessageCenter.getInstance().getMessageData());
        listView.setAdapter(this.noticeFragmentListAdapter);
    }

    public void updateUI() {
        this.noticeFragmentListAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are JSONObjects typed chat or system; any other type matches neither branch and
        // nothing happens.
        JSONObject item = (JSONObject)this.noticeFragmentListAdapter.getItem(position);
        String type = item.getString("type");
        Intent intent;
        //私聊
        if (type.equals("chat")) {
            intent = new Intent(this.getActivity(), TalkActivity.class);
            intent.putExtra("userJSON", item.getJSONObject("user").toJSONString());
            this.startActivity(intent);
            // The chat is cleared after the activity starts, keyed by the item's userId.
            MessageCenter.getInstance().clearChat(item.getInteger("userId"));
        }
        //系统通知
        else if (type.equals("system")) {
            String category = item.getString("category");
            intent = null;
            // Only newfriend passes data onward, the serialized messages array. A category without
            // a case leaves intent null, so nothing opens and the notice stays uncleared.
            switch (category) {
                case "system":
                    intent = new Intent(this.getActivity(), NoticeSystemActivity.class);
                    break;
                case "activity":
                    intent = new Intent(this.getActivity(), NoticeActActivity.class);
                    break;
                case "newfriend":
                    intent = new Intent(this.getActivity(), NoticeNewFriendActivity.class);
                    intent.putExtra("messages", item.getJSONArray("messages").toJSONString());
                    break;
                case "invite":
                    intent = new Intent(this.getActivity(), NoticeInviteActivity.class);
                    break;
            }
            if (intent != null) {
                this.startActivity(intent);
                MessageCenter.getInstance().clearSystemNotice(category);
            }
        }
    }

}

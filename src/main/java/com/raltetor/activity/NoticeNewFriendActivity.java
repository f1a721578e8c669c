/*
 * Shows incoming mentor-request notices handed over in the intent as a JSON array and lets the
 * user accept or ignore each one. handleIntent marks the user's "newfriend" notices read and fills
 * newFriendNotices, initUI wraps that same list in the adapter, and initData starts one user
 * lookup per notice whose listener stores the sender as a "user" key on that notice. A click reads
 * the notice's data type and userId; accepting calls MentorService and then sends an "accept"
 * message to the sender over IM. Progress is kept on the notice objects themselves as "user",
 * "ignore" and "done" keys, each change followed by notifyDataSetChanged.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.NoticeNewFriendListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.db.NoticeDao;
import com.raltetor.im.IM;
import com.raltetor.im.MessageBuilder;
import com.raltetor.service.MentorService;
import com.raltetor.service.UserService;
import com.raltetor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_notice)
public class NoticeNewFriendActivity extends BaseActivity<NoticeNewFriendActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    /**
     * Needs to exist before any lookup or mentor callback arrives, since those callbacks call
     * notifyDataSetChanged on it.
     */
    private NoticeNewFriendListAdapter noticeNewFriendListAdapter;

    /**
     * Handed by reference to the adapter; notices are changed in place rather than replaced.
     */
    private List<JSONObject> newFriendNotices = new ArrayList<JSONObject>();

    /**
     * The up arrow closes the screen; all other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("新朋友");
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Marked read before the extra is parsed, so opening the screen without a "messages" extra
        // still clears the unread state.
        new NoticeDao().setUserSystemNoticeRead(globalData.user.getInteger("id"), "newfriend");
        String messageStr = intent.getStringExtra("messages");
        if (messageStr != null) {
            JSONArray array = JSONArray.parseArray(messageStr);
            // Walks the array backwards so the newest entry lists first, e.g. [a, b, c] becomes
            // [c, b, a].
            for (int i = array.size() - 1; i >= 0; i--) {
                newFriendNotices.add(array.getJSONObject(i));
            }
        }
    }

    @Override
    protected void initUI() {
        noticeNewFriendListAdapter = new NoticeNewFriendListAdapter(this, newFriendNotices);
        listView.setAdapter(noticeNewFriendListAdapter);
    }


    @Override
    protected void initData() {
        UserService userService = new UserService(this);
        for (int i = 0; i < newFriendNotices.size(); i++) {
            JSONObject newFriendNoticeJSON = newFriendNotices.get(i);
            // Each notice is expected to carry data.userId; the value is unboxed to int, so it has
            // to be present.
            int userId = newFriendNoticeJSON.getJSONObject("data").getInteger("userId");
            // Each listener is bound to its own notice, so replies land on the right row whatever
            // order they return in; two notices from one sender trigger two lookups.
            userService.getUser(userId, new LoadUserInfoAPIListener(newFriendNoticeJSON));
        }

    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final JSONObject json = (JSONObject) noticeNewFriendListAdapter.getItem(position);

        JSONObject dataJSON = json.getJSONObject("data");
        String type = dataJSON.getString("type");
        final int userId = dataJSON.getInteger("userId");

        // Stays null until LoadUserInfoAPIListener stores the sender, so clicks on an open request
        // do nothing until then.
        final JSONObject userJSON = json.getJSONObject("user");

        // Accepted, ignored or already handled notices only open the sender's profile. Only open
        // "master" or "apprentice" requests offer a choice, once their sender has loaded.
        if (type.equals("accept") || json.containsKey("ignore") || json.containsKey("done")) {
            Intent intent = new Intent(this, MentorUserInfoActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else if (userJSON != null) {
            // Any type other than "master" or "apprentice" falls through with no action.
            switch (type) {
                case "master":

                final TipDialog tipDialog = new TipDialog(this);
                tipDialog.setMessage("是否同意" + userJSON.getString("name") + "拜您为导师?");

                tipDialog.setButton1("忽略", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ignore(json);
                    }
                });
                tipDialog.setButton2("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A "master" request means the sender wants the current user as mentor, so
                        // the current user goes in the master slot and the sender in the
                        // apprentice slot.
                        addMentor(json, NoticeNewFriendActivity.this.globalData.user.getInteger("id"), userId);
                    }
                });
                tipDialog.show();
                break;
                case "apprentice":

                    final TipDialog tipDialog2 = new TipDialog(this);
                    tipDialog2.setMessage("是否同意" + userJSON.getString("name") + "收您为门徒?");

                    tipDialog2.setButton1("忽略", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ignore(json);
                            tipDialog2.dismiss();
                        }
                    });
                    tipDialog2.setButton2("同意", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here the roles are reversed: the sender becomes the master and the
                            // current user the apprentice.
                            addMentor(json, userId, NoticeNewFriendActivity.this.globalData.user.getInteger("id"));
                            tipDialog2.dismiss();
                        }
                    });
                    tipDialog2.show();

                    break;
            }

        }

    }



    /**
     * Only flags the notice locally, with no server call; the flag sends later clicks to the
     * profile branch.
     */
    private void ignore(JSONObject json) {
        json.put("ignore", true);
        noticeNewFriendListAdapter.notifyDataSetChanged();
    }

    /**
     * Parameters are ordered master then apprentice; on success the notice is flagged "done" and
     * the sender is told with an "accept" message.
     */
    private void addMentor(final JSONObject noticeJSON, int master, int apprentice) {
        MentorService mentorService = new MentorService(this);
        mentorService.addMentor(master, apprentice, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                noticeJSON.put("done", true);
                noticeNewFriendListAdapter.notifyDataSetChanged();

                // 通知对方添加成功 INFO: 发送 accept 消息
                int myUserId = globalData.user.getInteger("id");
                int toUserId = noticeJSON.getJSONObject("data").getInteger("userId");

                MessageBuilder messageBuilder = new MessageBuilder();
                JSONObject tempJSON = messageBuilder.buildNewFriendMessage(myUserId, "accept");
                // The recipient is the sender's id as a string.
                IM.getInstance().sendMessage("" + toUserId, tempJSON.toJSONString(), null);

                Alert.info("操作成功");

            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                // Only the "exist" error shows a message; other failures leave the notice open so
                // it can be tried again.
                if(error.equals("exist")){
                    Alert.info("操作失败,双方已存在师徒关系");
                }
            }
        });
    }

    /**
     * Holds the one notice whose sender it loads, so the result is written to that notice and no
     * lookup by id is needed.
     */
    private class LoadUserInfoAPIListener extends APIRequestListener {
        private JSONObject noticeJSON;

        public LoadUserInfoAPIListener(JSONObject noticeJSON) {
            this.noticeJSON = noticeJSON;
        }

        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Storing "user" is what enables the accept/ignore dialog for this notice.
            noticeJSON.put("user", data.getJSONObject("user"));
            noticeNewFriendListAdapter.notifyDataSetChanged();
        }

        /**
         * A failed lookup leaves the notice without "user", so its request cannot be answered from
         * a click.
         */
        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {

        }
    }
}

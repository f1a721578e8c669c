/*
 * Shows the contacts tab: a pinned-section list of interested users fetched from MentorService,
 * topped by a header holding a fixed four-entry group menu. initUI adds the header and sets the
 * user adapter. initData then fills the shared users list asynchronously and notifies that
 * adapter. Taps on group entries open the colleague, schoolmate, group and invite screens, and
 * taps on user rows open that user's profile. The search bar hands the current users to the search
 * screen as one JSON string. Because the header sits at list position 0, user rows are offset by
 * one.
 */
package com.raltetor.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hb.views.PinnedSectionListView;
import com.raltetor.R;
import com.raltetor.activity.MentorUserInfoActivity;
import com.raltetor.activity.MyColleguesActivity;
import com.raltetor.activity.MyGroupsActivity;
import com.raltetor.activity.MySchoolmatesActivity;
import com.raltetor.activity.SearchActivity;
import com.raltetor.activity.ShareActivity;
import com.raltetor.adapter.MentorGroupListAdapter;
import com.raltetor.adapter.MentorUserListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseFragment;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.MentorService;
import com.raltetor.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.fragment_mentor)
public class MentorFragment extends BaseFragment {

    @ViewInject(R.id.user_list)
    PinnedSectionListView listView;

    private MentorUserListAdapter mentorUserListAdapter;

    /**
     * Backing list for mentorUserListAdapter, filled by initData and read by goSearch and
     * viewUser; it stays empty until the request succeeds.
     */
    private List<JSONObject> users = new ArrayList<>();

    View headerView;
    NoScrollListView groupListView;
    private MentorGroupListAdapter mentorGroupListAdapter;

    /**
     * Parallel to GROUP_TITLES by index; the header loop runs over GROUP_ICONS.length, and the
     * click listener maps positions 0 to 3 to screens in this order.
     */
    public final static int[] GROUP_ICONS = {
            R.drawable.colleagues,
            R.drawable.schoolfellow,
            R.drawable.group,
            R.drawable.invite
    };

    public final static String[] GROUP_TITLES = {
            "我的同事",
            "我的校友",
            "我的分组",
            "邀请好友加入门徒"
    };

    protected void initUI(ViewGroup contentContainer) {
        // Keeps the soft keyboard hidden when the window is entered.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        listView.addHeaderView(this.initListHeadView());
        this.mentorUserListAdapter = new MentorUserListAdapter(this.getActivity(), this.users);
        this.listView.setAdapter(this.mentorUserListAdapter);
    }

    @OnClick(R.id.action_bar_search_bar)
    public void goSearch(View sender) {
        Intent intent = new Intent(this.getActivity(), SearchActivity.class);
        // Copies each user into a JSONArray so the whole list travels as one string extra; with no
        // users loaded yet, an empty array is sent.
        JSONArray usersJSON = new JSONArray();
        for (JSONObject user : this.users) {
            usersJSON.add(user);
        }
        intent.putExtra("users", usersJSON.toJSONString());
        this.startActivity(intent);
    }

    protected void initData() {
        MentorService mentorService = new MentorService(this.getActivity());
        mentorService.getIntrestedUsersList(new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSON, JSONObject resultData) {
                // Appends each returned user to the existing list and notifies once at the end;
                // the error callback does nothing, so a failed request leaves the list as it was.
                JSONArray users = resultData.getJSONArray("users");
                for (int i = 0; i < users.size(); i++) {
                    MentorFragment.this.users.add(users.getJSONObject(i));
                }
                mentorUserListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject resultJSON, String message) {

            }
        });
    }

    private View initListHeadView() {
        // The group adapter is built only on the first call, but a fresh header view is inflated
        // and wired to that same adapter on every call.
        if (this.headerView == null) {
            List<Map> groupListItems = new ArrayList<>();
            for (int i = 0; i < GROUP_ICONS.length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", GROUP_TITLES[i]);
                map.put("icon", GROUP_ICONS[i]);
                groupListItems.add(map);
            }
            this.mentorGroupListAdapter = new MentorGroupListAdapter(this.getActivity(), groupListItems);
        }

        this.headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.view_mentor_user_list_header, null);
        this.groupListView = (NoScrollListView)headerView.findViewById(R.id.group_list);
        this.groupListView.setAdapter(this.mentorGroupListAdapter);
        this.groupListView.setOnItemClickListener(this.onGroupListItemClickListener);

        return this.headerView;
    }

    /**
     * Positions outside 0 to 3 leave intent null and start nothing. The invite entry formats the
     * user's full name into the share text and passes the same text as both content and
     * smsContent.
     */
    private AdapterView.OnItemClickListener onGroupListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = null;
            switch (position) {
                case 0:
                    intent = new Intent(MentorFragment.this.getActivity(), MyColleguesActivity.class);
                    break;
                case 1:
                    intent = new Intent(MentorFragment.this.getActivity(), MySchoolmatesActivity.class);
                    break;
                case 2:
                    intent = new Intent(MentorFragment.this.getActivity(), MyGroupsActivity.class);
                    break;
                case 3:
                    intent = new Intent(MentorFragment.this.getActivity(), ShareActivity.class);
                    String content = String.format("%s邀请你加入门徒！门徒是一个帮助金融行业（准）从业人员进行职业规划、发展、自我提升的APP，快来跟我一起加入门徒吧！APP下载链接http://download.example/app", ModelFormat.formatUserFullname(MentorFragment.this.globalData.user));
                    intent.putExtra("content", content);
                    intent.putExtra("smsContent", content);
                    break;
            }
            if (intent != null) MentorFragment.this.startActivity(intent);
        }
    };

    @OnItemClick(R.id.user_list)
    public void viewUser(AdapterView<?> parent, View view, int position, long id) {
        //跳转到用户信息页面
        Intent intent = new Intent(this.getActivity(), MentorUserInfoActivity.class);
        // Subtracts one for the header row: tapping the first user row gives position 1, which
        // reads users.get(0).
        intent.putExtra("userId", this.users.get(position - 1).getInteger("id"));
        this.startActivity(intent);
    }
}

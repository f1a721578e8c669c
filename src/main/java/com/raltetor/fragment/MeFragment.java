/*
 * Shows the signed-in user's own profile tab. The header is filled from globalData.user with name,
 * title, avatar and sex icon. Below it is a four-row menu whose rows open profile editing,
 * activities, credit account and settings. initUI creates the list adapter and fills the header,
 * and initData then builds the menu rows. setUserInfo runs again when the profile editor returns.
 * Each time the tab becomes visible, the liveness and want_to_see counters are fetched again from
 * UserService, unless the last successful fetch was under ten seconds ago.
 */
package com.raltetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.activity.CreditAccountActivity;
import com.raltetor.activity.MentorUserInfoActivity;
import com.raltetor.activity.SettingsActivity;
import com.raltetor.activity.UserActEntryActivity;
import com.raltetor.activity.UserInfoActivity;
import com.raltetor.adapter.MeFragmentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseFragment;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.UserService;
import com.raltetor.util.UserHeadImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment {

    @ViewInject(R.id.head_image_view)
    ImageView headImageView;

    @ViewInject(R.id.name_text_view)
    TextView nameTextView;

    @ViewInject(R.id.title_text_view)
    TextView titleTextView;

    @ViewInject(R.id.sex_image_view)
    ImageView sexImageView;

    @ViewInject(R.id.liveness_text_view)
    TextView livenessTextView;

    @ViewInject(R.id.wanttosee_count_text_view)
    TextView wantToSeeTextView;

    @ViewInject(R.id.list)
    ListView listView;

    /**
     * Menu rows backing the adapter; each map holds an "icon" drawable id and a "title" string,
     * appended by initData.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    private MeFragmentListAdapter meFragmentListAdapter;

    /**
     * Parallel to titles: initData loops over icons.length and reads titles at the same index, so
     * titles needs at least as many entries, and row order must match the positions handled in
     * onItemClick.
     */
    private static final int[] icons = {R.drawable.info, R.drawable.activity, R.drawable.account, R.drawable.setting};

    private static final String[] titles = {"我的资料", "我的活动", "我的账户", "应用设置"};

    private static final Class<? extends Activity>[] activities = (Class<? extends Activity>[])new Class<?>[]{
            UserInfoActivity.class,
            UserInfoActivity.class,
            UserInfoActivity.class,
            UserInfoActivity.class
    };

    private UserService userService;
    /**
     * Request code for the profile editor; onActivityResult refreshes the header for this code
     * whatever the result code is.
     */
    public static final int REQUEST_CODE_FOR_USER_INFO = 8995;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userService = new UserService(this.getActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_USER_INFO) {
            setUserInfo();
        }
    }

    /**
     * Milliseconds of the last successful counter fetch; starting at 0 makes the first visible
     * call always fetch.
     */
    long lastRefreshTime = 0;

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //定时更新魔法值
        if (isVisibleToUser) {
            // With a refresh at t=20000 ms, becoming visible at t=28000 skips (8000 is not above
            // 10000) while t=31000 fetches. The stamp is written only in the success callback, so
            // until a response arrives every visible switch sends another request.
            if (System.currentTimeMillis() - this.lastRefreshTime > 10000) {
                int userId = this.globalData.user.getInteger("id");
                this.userService.getUserMagicCount(userId, new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject resultJSON, JSONObject resultData) {
                        int liveness = resultData.getInteger("liveness");
                        int wantToSee = resultData.getInteger("want_to_see");
                        livenessTextView.setText(liveness + "");
                        wantToSeeTextView.setText(wantToSee + "");
                        lastRefreshTime = System.currentTimeMillis();
                    }
                });
            }
        }
    }

    /**
     * Creates the adapter before filling the header; setUserInfo and initData both notify this
     * adapter, so they rely on this having run first.
     */
    protected void initUI(ViewGroup contentContainer) {
        meFragmentListAdapter = new MeFragmentListAdapter(this.getActivity(), this.items);
        listView.setAdapter(meFragmentListAdapter);
        setUserInfo();
    }

    /**
     * Rebuilds the header from the current globalData.user, both at setup and after the profile
     * editor returns.
     */
    private void setUserInfo() {
        JSONObject user = this.globalData.user;
        //设置用户全名
        this.nameTextView.setText(ModelFormat.formatUserFullname(user));
        //设置用户标题
        this.titleTextView.setText(ModelFormat.formatUserTitle(user));
        //设置用户头像
        UserHeadImageLoader.loadUserHeadImage(getActivity(), this.headImageView, user, false);
        //设置性别图标
        int sexIcon = user.getString("sex").equals("男") ? R.drawable.male_pressed : R.drawable.female_pressed;
        // Any sex value other than the one compared above gets the female icon.
        Glide.with(this.getActivity()).load(sexIcon).into(this.sexImageView);
        //是否显示认证标签
        meFragmentListAdapter.setShowAuthTag(!user.getBoolean("real_name_auth"));
        // The auth tag shows while real_name_auth is false; notifying makes visible rows redraw
        // with the new flag.
        meFragmentListAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs icons[i] with titles[i]; for example, index 2 yields the account icon with the third
     * title.
     */
    protected void initData() {
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("icon", icons[i]);
            item.put("title", titles[i]);
            items.add(item);
        }
        meFragmentListAdapter.notifyDataSetChanged();
    }
    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0 uses the request code that refreshes the header. Positions 1 and 2
        // expect no result. Position 3 and anything beyond fall to settings with request code 0,
        // which onActivityResult ignores.
        switch (position) {
            case 0:
                Intent intent = new Intent(this.getActivity(), UserInfoActivity.class);
                startActivityForResult(intent, REQUEST_CODE_FOR_USER_INFO);
                break;
            case 1:
                intent = new Intent(this.getActivity(), UserActEntryActivity.class);
                this.startActivity(intent);
                break;
            case 2:
                intent = new Intent(this.getActivity(), CreditAccountActivity.class);
                this.startActivity(intent);
                break;
            default:
                intent = new Intent(this.getActivity(), SettingsActivity.class);
                this.startActivityForResult(intent, 0);
                break;
        }
    }

    @OnClick(R.id.head_view)
    public void viewUser(View sender) {
        Intent intent = new Intent(this.getActivity(), MentorUserInfoActivity.class);
        // Opens the profile view for the signed-in user's own id.
        intent.putExtra("userId", this.globalData.user.getInteger("id"));
        this.startActivity(intent);
    }

}

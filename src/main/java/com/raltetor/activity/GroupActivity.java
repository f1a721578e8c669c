/*
 * Shows the users of one group in a list and opens an edit screen for the group; the edit screen's
 * result can close this screen, refresh the group name and/or reload the users. Group id, name and
 * system flag come from the intent and are shared by the loaders and by edit(), which sends the
 * current users to the edit screen as JSON.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.GroupUserListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.MentorService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_group)
public class GroupActivity extends BaseActivity<GroupActivity> {
    /**
     * Request code used for the edit screen; onActivityResult reacts only to results carrying it.
     */
    public static final int REQUEST_CODE_FOR_EDIT = 176;
    private boolean isSystemGroup;
    private int groupId;
    private GroupUserListAdapter groupUserListAdapter;
    private List<JSONObject> users = new ArrayList<>();
    private MentorService mentorService = new MentorService(this);
    private String groupName;
    @ViewInject(R.id.user_list)
    ListView listView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent is ignored.
        if (requestCode == REQUEST_CODE_FOR_EDIT && data != null) {
            String operation = data.getStringExtra("operation");

            // After a delete this screen closes and reports RESULT_CANCELED with an empty intent
            // to its caller; the update branch reports the same code but stays open.
            if (operation != null && operation.equals("delete")) {
                // 返回结果给调用方
                setResult(RESULT_CANCELED, new Intent());
                // 删除了分组
                finish();
            } else {
                if (operation != null && operation.equals("update")) {
                    // 更新了分组信息
                    updateGroupInfo();

                    // 返回结果给调用方
                    setResult(RESULT_CANCELED, new Intent());
                }

                // Checked for every operation other than delete, so one result can both rename the
                // group and reload its users.
                boolean usersChanged = data.getBooleanExtra("usersChanged", false);
                if (usersChanged) {
                    // 分组成员有变化
                    loadGroupUsers();
                }
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        isSystemGroup = intent.getBooleanExtra("system", false);
        // groupId falls back to 0 and groupName can be null when the extras are missing; the title
        // is set from groupName as is.
        groupId = intent.getIntExtra("groupId", 0);
        groupName = intent.getStringExtra("groupName");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_edit:
                edit();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle(groupName);
    }

    @Override
    protected void initUI() {
        groupUserListAdapter = new GroupUserListAdapter(this, users);
        listView.setAdapter(groupUserListAdapter);
    }

    @Override
    protected void initData() {
        loadGroupUsers();
    }

    /**
     * Stores the new name in groupName as well as in the title, so a later edit() sends the
     * current name.
     */
    private void updateGroupInfo() {
        // 更新分组基本数据
        mentorService.getGroup(groupId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                JSONObject groupJSON = data.getJSONObject("group");
                groupName = groupJSON.getString("name");
                getSupportActionBar().setTitle(groupName);

                // 完成载入
                loadingDialog.done();
            }
        });

        loadingDialog.loading("正在更新分组信息...");
    }

    private void loadGroupUsers() {
        // Clears the list in the callback before refilling it, so a reload replaces the users
        // instead of appending them.
        mentorService.getGroupUsersList(groupId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                users.clear();

                JSONArray array = data.getJSONArray("users");
                for (int i = 0; i < array.size(); i++) {
                    users.add(array.getJSONObject(i));
                }

                groupUserListAdapter.notifyDataSetChanged();

                // 完成载入
                loadingDialog.done();
            }
        });

        loadingDialog.loading("正在加载数据...");
    }

    @OnItemClick(R.id.user_list)
    public void viewUser(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as an index into users, since the adapter was built
        // on that list.
        JSONObject userJSON = users.get(position);
        Intent intent = new Intent(this, MentorUserInfoActivity.class);
        intent.putExtra("userId", userJSON.getInteger("id"));
        startActivity(intent);
    }

    /**
     * Copies every member into a JSONArray and passes it as a string extra, together with the
     * group id, name and system flag.
     */
    private void edit() {
        // 编辑操作
        JSONArray array = new JSONArray();
        // 加入所有成员，用于编辑界面显示
        for (int i = 0; i < users.size(); i++) {
            array.add(users.get(i));
        }

        // 前往分组编辑页面
        Intent intent = new Intent(self, EditGroupActivity.class);
        intent.putExtra("system", isSystemGroup);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("users", array.toJSONString());
        startActivityForResult(intent, REQUEST_CODE_FOR_EDIT);
    }


}

/*
 * Shows the current user's custom groups and adds the user from the "userId" extra to whichever
 * group is tapped. The groups list is shared by reference: initUI binds the adapter to it,
 * refreshGroups refills it from the server, and a tap reads a row's id by position. The add menu
 * item opens AddGroupActivity for a result, and a returned Intent triggers a reload so the new
 * group appears. A successful add closes the screen.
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
import com.raltetor.adapter.MyGroupsListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.MentorService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_my_groups)
public class AddUserToGroupActivity extends BaseActivity<AddUserToGroupActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    /**
     * Links the AddGroupActivity launch to the reload in onActivityResult.
     */
    private final static int REQUEST_CODE_FOR_ADD_GROUP = 1;


    /**
     * This is the member being added, not the list owner. It defaults to 0 when the extra is
     * absent.
     */
    private int userId;

    private MentorService mentorService = new MentorService(this);

    /**
     * The adapter holds this same list, so it must be changed in place with clear or add and then
     * followed by notifyDataSetChanged. Reassigning the field would leave the adapter on the old
     * list.
     */
    List<JSONObject> groups = new ArrayList<JSONObject>();

    private MyGroupsListAdapter myGroupsListAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_my_groups, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add:
                Intent intent = new Intent(self, AddGroupActivity.class);
                this.startActivityForResult(intent, REQUEST_CODE_FOR_ADD_GROUP);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void handleIntent(Intent intent) {
        this.userId = intent.getIntExtra("userId", 0);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("添加到分组");
    }

    @Override
    protected void initUI() {
        // refreshGroups dereferences myGroupsListAdapter, so this must run before initData calls
        // it.
        myGroupsListAdapter = new MyGroupsListAdapter(this, groups);
        listView.setAdapter(myGroupsListAdapter);
    }

    @Override
    protected void initData() {
        refreshGroups();
    }

    @OnItemClick(R.id.list)
    public void addUserToGroup(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into groups because the adapter was built on that list. For
        // example, tapping the third row uses the id of groups.get(2).
        int groupId = groups.get(position).getInteger("id");
        mentorService.addUserToGroup(groupId, this.userId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject success, JSONObject data) {
                Alert.info("添加成功");
                AddUserToGroupActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AddGroupActivity sends result code 0 in every case. Only its successful path attaches an
        // Intent, so a non-null data is what separates a new group from a cancel.
        if (requestCode == REQUEST_CODE_FOR_ADD_GROUP && data != null) {
            refreshGroups();
        }

    }

    private void refreshGroups() {
        // The list is cleared first so a reload does not duplicate rows, and the adapter is told at
        // once, so a layout or tap while the reload is pending sees the empty list.
        groups.clear();
        myGroupsListAdapter.notifyDataSetChanged();

        // Groups are fetched for the id in globalData.user, not for this.userId. The list
        // therefore offers the viewer's own groups as targets.
        int userId = globalData.user.getInteger("id");
        new MentorService(this).getCustomGroups(userId, new APIRequestListener() {

            @Override
            public void onResultData(JSONObject success, JSONObject data) {
                // Rows are appended in the order the server returns them, then one notify redraws
                // the whole list.
                JSONArray groupArray = data.getJSONArray("groups");
                for (int i = 0; i < groupArray.size(); i++) {
                    groups.add(groupArray.getJSONObject(i));
                }
                myGroupsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultError(boolean isSuccess, JSONObject result, String message) {

            }
        });
    }

}

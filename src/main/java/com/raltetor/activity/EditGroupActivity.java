/*
 * Edits one member group. handleIntent reads the group id, name, a system flag and a JSON array of
 * member objects from the launching Intent. initUI shows the name for editing and the members in a
 * list whose adapter shares the users list. The complete menu item renames the group through
 * MentorService; the delete button removes the whole group and each row's delete callback removes
 * one member, both only after a confirmation dialog. Every exit goes through doneEdit, which
 * reports the operation field and the usersChanged flag back to the caller, and initUI reads
 * fields that handleIntent fills, so it must run after it.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.EditGroupUserListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.MentorService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;
import com.raltetor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_edit_group)
public class EditGroupActivity extends BaseActivity<EditGroupActivity> implements EditGroupUserListAdapter.OnDeleteItemListener {

    private MentorService mentorService = new MentorService(this);

    private EditGroupUserListAdapter editGroupUserListAdapter;

    /**
     * This is the same list instance the adapter displays, so removing from it and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private List<JSONObject> users = new ArrayList<JSONObject>();
    /**
     * Stays null unless a rename or a group delete succeeds; doneEdit sends it whatever its value
     * is.
     */
    private String operation; //update, delete

    private boolean isSystemGroup;
    private int groupId;
    private String groupName;
    /**
     * Set once any member removal succeeds and never cleared, so the caller learns of removals
     * even when the screen closes without a rename.
     */
    private boolean usersChanged; //用户被移出用户组

    @ViewInject(R.id.name_edit_text)
    EditText nameEditText;

    @ViewInject(R.id.user_list)
    ListView listView;

    @ViewInject(R.id.part_a)
    View partA;

    @ViewInject(R.id.delete_btn)
    Button deleteButton;

    TipDialog tipDialog;

    TipDialog deleteUserTipDialog;

    @Override
    protected void handleIntent(Intent intent) {
        isSystemGroup = intent.getBooleanExtra("system", false);
        // When the extras are absent, the flag defaults to false and the id to 0.
        groupId = intent.getIntExtra("groupId", 0);
        groupName = intent.getStringExtra("groupName");
        // The extra must hold a JSON array of objects; each element is copied into users in the
        // order the caller sent it.
        JSONArray array = JSON.parseArray(intent.getStringExtra("users"));
        for (int i = 0; i < array.size(); i++) {
            this.users.add(array.getJSONObject(i));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes through doneEdit rather than finish alone, so removals made
                // so far are still reported.
                doneEdit(); break;
            case R.id.menu_complete:
                update(); break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("编辑分组");
    }

    @Override
    protected void initUI() {
        // System groups lose the part_a section and the delete button, so they cannot be deleted
        // from this screen.
        if (isSystemGroup) {
            partA.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        nameEditText.setText(groupName);
        EditTextUtil.setCursorToEnd(nameEditText);

        editGroupUserListAdapter = new EditGroupUserListAdapter(EditGroupActivity.this, users);
        editGroupUserListAdapter.setOnDeleteItemListener(this);
        listView.setAdapter(editGroupUserListAdapter);

        tipDialog = new TipDialog(this);

        // Member removal uses its own dialog, so its message and buttons don't overwrite those of
        // the group delete dialog.
        deleteUserTipDialog = new TipDialog(this);
    }

    /**
     * A blank name is rejected. An unchanged name closes the screen through doneEdit, so member
     * removals are still reported. Only a confirmed server rename sets "update".
     */
    private void update() {
        String newName = EditTextUtil.getStringValue(nameEditText);
        if (StrKit.isBlank(newName)) {
            Alert.info("分组名称不能为空");
        } else if (newName.equals(groupName)) { //名称没有变化
            doneEdit();
        } else {
            // Only the success callback is overridden here, so a failed rename leaves the screen
            // open with operation unchanged.
            mentorService.updateGroup(groupId, newName, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject json, JSONObject data) {
                    operation = "update";
                    doneEdit();
                }
            });
        }
    }

    @OnClick(R.id.delete_btn)
    public void deleteGroup(View v) {
        tipDialog.setMessage("是否确定删除该分组?");
        // The 否 button gets no listener; only 是 sends the delete request.
        tipDialog.setButton1("否", null);
        tipDialog.setButton2("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mentorService.deleteGroup(groupId, new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject json, JSONObject data) {
                        Alert.info("删除分组成功");
                        operation = "delete";
                        doneEdit();
                    }
                });
            }
        });
        tipDialog.show();
    }

    @Override
    public void onDeleteItem(final int position) {
        // position indexes users directly, which works because the adapter was built on this same
        // list.
        JSONObject userJSON = users.get(position);
        final int userId = userJSON.getInteger("id");
        String name = userJSON.getString("name");
        deleteUserTipDialog.setMessage("是否确定将" + name + "移出该分组?");
        deleteUserTipDialog.setButton1("否", null);
        deleteUserTipDialog.setButton2("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mentorService.removeUserFromGroup(groupId, userId, new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject json, JSONObject data) {
                        usersChanged = true;
                        // position was captured when the dialog opened. Removing it shifts later
                        // members down by one: removing index 1 of three makes the old index 2 the
                        // new index 1, and the refresh rebinds the rows.
                        users.remove(position);
                        editGroupUserListAdapter.notifyDataSetChanged();
                        Alert.info("操作成功");
                        loadingDialog.done();
                    }

                    @Override
                    public void onResultError(boolean requestOK, JSONObject json, String message) {
                        loadingDialog.done();
                        // Hides the dialog first, then falls back to the listener's default error
                        // handling.
                        super.onResultError(requestOK, json, message);
                    }
                });
                // The loading dialog is shown after the request starts. Either callback hides it
                // again.
                loadingDialog.loading("请等待...");
            }
        });
        deleteUserTipDialog.show();
    }

    /**
     * 完成编辑
     */
    private void doneEdit() {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("operation", operation);
        dataIntent.putExtra("usersChanged", usersChanged);
        // The result code is always 0, the value of RESULT_CANCELED, so the caller has to tell
        // outcomes apart by the extras. For example, a rename after one removal sends operation
        // "update" and usersChanged true.
        setResult(0, dataIntent);
        finish();
    }
}

/*
 * Lets the user name a new custom group and creates it on the server through MentorService. The
 * complete menu item runs addGroup, and a successful create closes the screen with an empty Intent
 * as its result. The home button closes it without setting any result, so a caller that checks the
 * returned data can tell a created group from a back press.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.MentorService;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

@ContentView(R.layout.activity_add_group)
public class AddGroupActivity extends BaseActivity<AddGroupActivity> {

    @ViewInject(R.id.name_edit_text)
    EditText nameEditText;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_add_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and complete are consumed here. Any other item goes to the base class, and that
        // return value is passed on.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.menu_complete:
                this.addGroup();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("添加分组");
    }

    private void addGroup() {
        // The owner id is read from the id field of globalData.user. getInteger returns an Integer
        // that is unboxed into int here, so a missing id throws instead of giving 0.
        int userId = globalData.user.getInteger("id");
        String name = nameEditText.getText().toString();
        // Only a zero-length string is rejected; a name made only of spaces still goes to the
        // server.
        if (name.length() == 0) {
            Alert.info("分组名称不能为空");
        } else {
            new MentorService(this).addCustomGroup(userId, name, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject success, JSONObject data) {
                    Alert.info("添加分组成功");
                    // Result code 0 is the same value as RESULT_CANCELED, so the non-null Intent
                    // is what marks success. AddUserToGroupActivity reloads its list only when
                    // data is non-null.
                    AddGroupActivity.this.setResult(0, new Intent());
                    AddGroupActivity.this.finish();
                }

                @Override
                public void onResultError(boolean isSuccess, JSONObject result, String message) {

                }
            });
        }
    }
}

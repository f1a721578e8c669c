/*
 * Edits an existing invite. handleIntent parses the invite JSON from the launching Intent, initUI
 * fills the time, reward, location and description fields from it, and the time button opens a
 * date-time picker. Submitting checks the description and the time, then sends the update through
 * InviteService with the current user as operator. On success the activity returns the server's
 * invite JSON with result code 0 and finishes; a failure only shows a toast.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.InviteService;
import com.raltetor.util.StrKit;
import com.raltetor.view.DateTimeDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * 编辑邀约
 */
@ContentView(R.layout.activity_create_invite)
public class EditInviteActivity extends BaseActivity<EditInviteActivity> {

    @ViewInject(R.id.time_edit_text)
    EditText timeEditText;

    @ViewInject(R.id.location_edit_text)
    EditText locationEditText;

    @ViewInject(R.id.reward_edit_text)
    EditText rewardEditText;

    @ViewInject(R.id.description_edit_text)
    EditText descriptionEditText;

    /**
     * Parsed in handleIntent and read by initUI and done, so it must hold an id.
     */
    private JSONObject inviteJSON;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            case android.R.id.home: finish(); break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    protected void handleIntent(Intent intent) {
        inviteJSON = JSONObject.parseObject(intent.getStringExtra("inviteJSON"));
    }

    @Override
    protected void initUI() {
        setActionBarTitle("修改邀约");
        // The time is optional. When present it is epoch milliseconds, formatted in the device's
        // default time zone.
        if (inviteJSON.getLong("time") != null) {
            long time = inviteJSON.getLong("time");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strTime = dateFormat.format(new Date(time));
            timeEditText.setText(strTime);
        }
        // The reward is shown but disabled, and done never reads it, so it is not part of the
        // update.
        rewardEditText.setText("" + inviteJSON.getInteger("reward"));
        rewardEditText.setEnabled(false);
        locationEditText.setText(inviteJSON.getString("location"));
        descriptionEditText.setText(inviteJSON.getString("description"));
    }

    @OnClick(R.id.create_group_btn)
    public void pickTime(View v) {
        new DateTimeDialog(this).show(new DateTimeDialog.OnDateTimePickListener() {
            @Override
            public void onDateTimePicked(long time) {
                // Seconds are forced to 00, so a pick at 14:30:45 shows as 14:30:00. The text
                // keeps the form that Timestamp.valueOf parses in done.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                String timeStr = dateFormat.format(new Date(time));
                timeEditText.setText(timeStr);
            }
        });
    }

    @OnClick(R.id.submit_btn)
    public void done(View v) {
        int inviteId = inviteJSON.getInteger("id");
        String location = locationEditText.getText().toString();
        String time = timeEditText.getText().toString();
        String description = descriptionEditText.getText().toString();

        // Only the description is required; a blank location or time is sent as typed.
        if (StrKit.isBlank(description)) {
            Alert.info("请完善邀请信息");
        } else {
            if (StrKit.notBlank(time)) {
                // Timestamp.valueOf reads the text in the default time zone and throws
                // IllegalArgumentException for text not in the yyyy-mm-dd hh:mm:ss form.
                long timeMillis = Timestamp.valueOf(time).getTime();
                if (timeMillis < System.currentTimeMillis()) {
                    Alert.info("所选时间应当在当前时间之后");
                    return;
                }
            }

            // The operator is the logged-in user from globalData, not a field of the invite.
            int operator = globalData.user.getInteger("id");
            new InviteService(this).updateInvite(inviteId, operator, location, time, description, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject json, JSONObject data) {
                    // This local hides the field, so the field keeps the old invite while the
                    // caller receives the new one.
                    JSONObject inviteJSON = data.getJSONObject("invite");
                    Toast.makeText(self, "修改成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("inviteJSON", inviteJSON.toJSONString());
                    setResult(0, intent);
                    finish();
                }

                @Override
                public void onResultError(boolean requestOK, JSONObject json, String error) {
                    // super is not called here, so only this toast appears and the screen stays
                    // open for another try.
                    Toast.makeText(self, "修改邀约失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

/*
 * Collects the details of an invite to one user, whose id arrives as the "userId" intent extra,
 * and submits it through InviteService. done requires a positive reward and a description;
 * location and time are optional, but a time that is given must lie in the future. On success it
 * opens the new invite, finishes this screen and stores a from/to JSON object in
 * globalData.broadcast. Request errors are shown as a toast, and the loading dialog is closed from
 * onRequestDone.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.service.InviteService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;
import com.raltetor.view.DateTimeDialog;
import com.raltetor.view.TipDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_create_invite)
public class CreateInviteActivity extends BaseActivity<CreateInviteActivity> {

  @ViewInject(R.id.time_edit_text)
  EditText timeEditText;

  @ViewInject(R.id.location_edit_text)
  EditText locationEditText;

  @ViewInject(R.id.reward_edit_text)
  EditText rewardEditText;

  @ViewInject(R.id.description_edit_text)
  EditText descriptionEditText;

  private LoadingDialog loadingDialog;

  /**
   * Id of the invited user; 0 when the intent has no "userId" extra, and done sends it unchanged
   * as the recipient.
   */
  private int userId;

  @Override
  protected void handleIntent(Intent intent) {
    userId = intent.getIntExtra("userId", 0);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  @Override
  protected void initActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
    actionBar.setBackgroundDrawable(backgroundDrawable);

    actionBar.setTitle("确认邀请信息");
  }

  @Override
  protected void initUI() {
    loadingDialog = new LoadingDialog(this);
  }

  @OnClick(R.id.time_edit_text)
  public void pickTime(View view) {
    DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
    dateTimeDialog.show(new DateTimeDialog.OnDateTimePickListener() {
      @Override
      public void onDateTimePicked(long time) {
        // Seconds are fixed to 00 and the layout is one Timestamp.valueOf accepts, which done
        // relies on when it checks the time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        String timeStr = dateFormat.format(new Date(time));
        timeEditText.setText(timeStr);
      }
    });
  }

  @OnClick(R.id.reward_icon_image_view)
  public void showTipsDialog(View view) {
    // Shows a one-button dialog that explains the reward currency next to the reward field.
    TipDialog tipDialog = new TipDialog(this);
    tipDialog.setMessage(
        "门票：\n" +
            "是门徒APP的货币名称。门票可以通过充值获取；也可以通过他人的支付获取。1门票=1RMB。");
    tipDialog.setButton1("知道了", null);
    tipDialog.show();
  }

  @OnClick(R.id.done)
  public void done(View view) {
    // from is the signed-in user's id taken from globalData.user, and to is the id received in
    // handleIntent.
    final int from = globalData.user.getInteger("id");
    final int to = userId;
    int reward = EditTextUtil.getIntValue(rewardEditText);
    String location = EditTextUtil.getStringValue(locationEditText);
    String time = EditTextUtil.getStringValue(timeEditText);
    String description = EditTextUtil.getStringValue(descriptionEditText);
    // Checks run in order, so a missing reward is reported before a missing description; a reward
    // of 0 or below counts as missing.
    if (reward <= 0) {
      Alert.info("请输入酬谢门票数");
    } else if (StrKit.isBlank(description)) {
      Alert.info("请填写描述信息");
    } else {
      // A blank time skips the future-time check and is sent blank; only a filled-in time has to
      // be after now.
      if (StrKit.notBlank(time)) {
        long timeMillis = Timestamp.valueOf(time).getTime();
        if (timeMillis < System.currentTimeMillis()) {
          Alert.info("所选时间应当在当前时间之后");
          return;
        }
      }
      InviteService inviteService = new InviteService(this);
      inviteService.createInvite(
          from, to, reward, location, time, description,
          new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
              // The new invite's id comes from data.invite.id; the broadcast object only records
              // the sender and recipient ids.
              JSONObject inviteJSON = data.getJSONObject("invite");
              viewInvite(inviteJSON.getInteger("id"));
              // 发送广播给接收邀约的人
              JSONObject broadcastJSON = new JSONObject();
              broadcastJSON.put("from", from);
              broadcastJSON.put("to", to);
              globalData.broadcast = broadcastJSON;
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
              // Shows the error text the listener receives as a short toast.
              Toast.makeText(CreateInviteActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestDone() {
              loadingDialog.done();
            }
          }
      );
      // Shown after the request has been issued and closed by onRequestDone.
      loadingDialog.loading("正在创建邀约...");
    }
  }

  /**
   * Finishing after starting InviteActivity keeps Back from returning to the submitted form.
   */
  private void viewInvite(int inviteId) {
    Intent intent = new Intent(this, InviteActivity.class);
    intent.putExtra("inviteId", inviteId);
    startActivity(intent);
    finish();
  }

}

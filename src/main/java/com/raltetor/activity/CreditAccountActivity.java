/*
 * Shows the signed-in user's name, avatar, sex icon and current credit, with a list of account
 * actions below. initUI builds the list rows as title/icon JSON objects and fills the header from
 * globalData.user. initData loads the credit through UserService, and it is loaded again whenever
 * the charge or withdraw screen returns with result data. Tapping a row opens a screen only after
 * App.instance.checkRealNameAuth returns true.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.adapter.CreditAccountListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.UserService;
import com.raltetor.util.UserHeadImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * 门票账户界面，可以进行门票的充值、取现。
 */
@ContentView(R.layout.activity_credit_account)
public class CreditAccountActivity extends BaseActivity<CreditAccountActivity> {

  /**
   * Request codes for the charge and withdraw screens; onActivityResult reloads the credit for
   * either one when data comes back.
   */
  public static final int REQUEST_CODE_FOR_CHARGE = 123;
  public static final int REQUEST_CODE_FOR_WITHDRAW = 124;

  @ViewInject(R.id.head_image_view)
  ImageView headImageView;

  @ViewInject(R.id.name_text_view)
  TextView nameTextView;

  @ViewInject(R.id.sex_image_view)
  ImageView sexImageView;

  @ViewInject(R.id.credit_text_view)
  TextView creditTextView;

  @ViewInject(R.id.list)
  ListView listView;

  private CreditAccountListAdapter creditAccountListAdapter;

  private UserService userService = new UserService(this);

  /**
   * Row models for CreditAccountListAdapter, each with a "title" string and an "icon" drawable id;
   * a row's index is the position onItemClick switches on.
   */
  private List<JSONObject> data = new ArrayList<>();

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_FOR_CHARGE && data != null) {
      reloadUserCredit();
    }
    if (requestCode == REQUEST_CODE_FOR_WITHDRAW && data != null) {
      reloadUserCredit();
    }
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

    actionBar.setTitle("");
  }

  @Override
  protected void initUI() {
    String[] titles = {"充值", "取现", "捐款"};
    int[] icons = {R.drawable.recharge, R.drawable.withdraw, R.drawable.donate};
    // The loop runs to titles.length - 1, so rows are added only for the first two title/icon
    // pairs.
    for (int i = 0; i < titles.length - 1; i++) {
      JSONObject json = new JSONObject();
      json.put("title", titles[i]);
      json.put("icon", icons[i]);
      data.add(json);
    }
    creditAccountListAdapter = new CreditAccountListAdapter(this, data);
    listView.setAdapter(creditAccountListAdapter);
    setUserInfo();
  }

  private void setUserInfo() {
    JSONObject userJSON = globalData.user;
    nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
    UserHeadImageLoader.loadUserHeadImage(this, headImageView, userJSON, false);
    // Any sex value other than "男" gets the female icon.
    int sexImageId = userJSON.getString("sex").equals("男") ? R.drawable.male_pressed : R.drawable.female_pressed;
    Glide.with(this).load(sexImageId).into(sexImageView);
  }

  @Override
  protected void initData() {
    reloadUserCredit();
  }

  /**
   * Asks for the credit of the user id in globalData.user and writes it into the header. The
   * loading dialog is shown after the request is issued and closed in onResultData.
   */
  private void reloadUserCredit() {
    int userId = globalData.user.getInteger("id");
    userService.getUserCredit(userId, new APIRequestListener() {
      @Override
      public void onResultData(JSONObject json, JSONObject data) {
        JSONObject creditAccount = data.getJSONObject("creditAccount");
        // A response without creditAccount shows "--" in place of a number.
        if (creditAccount != null) {
          // The "current" field is shown as plain text: a value of 120 shows "120".
          int credit = creditAccount.getInteger("current");
          creditTextView.setText(credit + "");
        } else {
          creditTextView.setText("--");
        }
        loadingDialog.done();
      }
    });
    loadingDialog.loading("正在获取门票...");
  }

  @OnItemClick(R.id.list)
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // When checkRealNameAuth returns false, no screen opens. Rows 0 and 1 start for a result so
    // that onActivityResult can reload the credit on return.
    if (App.instance.checkRealNameAuth(this)) {
      switch (position) {
        case 0:
          startActivityForResult(new Intent(this, CreditChargeActivity.class), REQUEST_CODE_FOR_CHARGE);
          break;
        case 1:
          startActivityForResult(new Intent(this, CreditWithdrawActivity.class), REQUEST_CODE_FOR_WITHDRAW);
          break;
        case 2:
          startActivity(new Intent(this, DonateListActivity.class));
          break;
      }
    }
  }
}

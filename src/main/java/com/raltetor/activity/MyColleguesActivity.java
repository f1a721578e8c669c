/*
 * Lists the signed-in user's colleagues. initData asks MentorService for them, appends each
 * returned user to users, which the adapter was built on in initUI, refreshes the list and shows a
 * loading dialog meanwhile. Tapping a row opens MentorUserInfoActivity for that user's id. The
 * first time the window gains focus, a dialog asks the user to fill in their company if that field
 * is blank.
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
import com.raltetor.adapter.GroupUserListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.MentorService;
import com.raltetor.util.StrKit;
import com.raltetor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * 我的同事
 * 
 */
@ContentView(R.layout.activity_group)
public class MyColleguesActivity extends BaseActivity<MyColleguesActivity> {
	// 同事列表
	@ViewInject(R.id.user_list)
	ListView listView;

	private MentorService mentorService = new MentorService(this);
	private List<JSONObject> users = new ArrayList<JSONObject>();

	// 群组用户列表
	private GroupUserListAdapter groupUserListAdapter;

	// 动作栏上的按钮处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// 是否已经提醒了用户
	private boolean reminded;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// reminded becomes true on the first focus whether or not the dialog appears, so the
		// company check runs once per activity instance.
		if (hasFocus && !reminded) {
			String company = globalData.user.getString("company");
			// A blank company, as StrKit.isBlank judges it, triggers the reminder dialog.
			if (StrKit.isBlank(company)) {
				remindEdit();
			}
			reminded = true;
		}
	}

	// 初始化标题栏
	@Override
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
		actionBar.setBackgroundDrawable(backgroundDrawable);

		actionBar.setTitle("我的同事");
	}

	// 界面初始化
	@Override
	protected void initUI() {
		// 初始化列表视图和适配器
		groupUserListAdapter = new GroupUserListAdapter(this, users);
		listView.setAdapter(groupUserListAdapter);
	}

	// 数据初始化
	@Override
	protected void initData() {

		int userId = globalData.user.getInteger("id");

		// Colleagues are fetched for the signed-in user's id, not for an id passed in the intent.
		mentorService.getCollegues(userId, new APIRequestListener() {
			@Override
			public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
				JSONArray userArray = dataJSON.getJSONArray("users");
				// Appends each returned user in server order, then tells the adapter to redraw.
				for (int i = 0; i < userArray.size(); i++) {
					users.add(userArray.getJSONObject(i));
				}
				groupUserListAdapter.notifyDataSetChanged();
				loadingDialog.done();
			}
		});

		loadingDialog.loading("正在加载数据...");
	}

	@OnItemClick(R.id.user_list)
	public void viewUser(AdapterView<?> parent, View view, int position, long id) {
		// Finds the tapped user by its position in users, then opens that user's profile by id.
		JSONObject userJSON = users.get(position);

		Intent intent = new Intent(this, MentorUserInfoActivity.class);
		intent.putExtra("userId", userJSON.getInteger("id"));
		startActivity(intent);
	}

	/**
	 * 提醒填写公司
	 */
	private void remindEdit() {
		TipDialog tipDialog = new TipDialog(this);
		tipDialog.setMessage("您尚未填写你的公司，请先完善资料");
		tipDialog.setButton1("确定", null);
		tipDialog.show();
	}
}

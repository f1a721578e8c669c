/*
 * Lets the user write a comment on one post and send it from the menu. send() reads the text,
 * ignores empty input, clears the field and posts the comment through ActivityService. On success,
 * the returned comment goes to the front of a local list, the result is set to
 * CourseCaseActivity.REQUEST_CODE_COUSE_CASE, and the screen closes, so the caller reloads its
 * comments. activityService is created in initData, so send() depends on initData having run.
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
import com.raltetor.service.ActivityService;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

@ContentView(R.layout.activity_course_push_comment)
public class CoursePushCommentActivity extends BaseActivity<CoursePushCommentActivity> {
	
	@ViewInject(R.id.publishtext)
	EditText publistext;
	/**
	 * Read from the "activityId" extra, defaulting to 0 when it is absent.
	 */
	private int activityId;
	private boolean showSoftInput;
	private ActivityService activityService;
	private List<JSONObject> comments = new ArrayList<JSONObject>();


	/**
	 * 评论监听器
	 */
	private APIRequestListener commentAPIRequestListener = new APIRequestListener() {

		@Override
		public void onResultError(boolean requestOK, JSONObject json,
				String error) {
			super.onResultError(requestOK, json, error);
		}

		@Override
		public void onResultData(JSONObject json, JSONObject data) {
			JSONObject commentJSON = data.getJSONObject("comment");
			
			// 添加到列表最前面
			comments.add(0, commentJSON);
			// The caller checks only the request code, so this result value simply marks the
			// screen as finished.
			setResult(CourseCaseActivity.REQUEST_CODE_COUSE_CASE);
			Log.d("***********","comments" + comments );
			finish();
		}
	};
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_publshcomment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_send:
			send();
			break;

		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}

		return isConsumed;
	}

	@Override
	protected void handleIntent(Intent intent) {
		activityId = intent.getIntExtra("activityId", 0);
		showSoftInput = intent.getBooleanExtra("showSoftInput", false);
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Drawable backgroundDrawable = getResources().getDrawable(
				R.drawable.action_bar_bg);
		actionBar.setBackgroundDrawable(backgroundDrawable);

		actionBar.setTitle("");
	}


	@Override
	protected void initData() {
		activityService = new ActivityService(CoursePushCommentActivity.this);
	}
	
   
	/**
	 * 发送评论内容
	 */
	private void send() {
		String content = publistext.getText().toString();
		// An empty field sends no request and leaves the screen open.
		if (content.length() == 0) return;
	
		// Cleared before the reply arrives; a failed post shows its error and the screen stays open.
		publistext.setText("");

		int userId = globalData.user.getInteger("id");
		
		// Posts as the signed-in user; the outcome is handled by commentAPIRequestListener.
		activityService.comment(activityId,userId,content,commentAPIRequestListener);
		
		
	}
}

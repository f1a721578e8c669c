package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.ActivityService;
import com.raltetor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * The founder's management of a personal activity (extras activityId, applies): edit its title or
 * description, settle it by choosing who takes part, or cancel it. Answers 39312 when the activity
 * changed, RESULT_OK when it was cancelled.
 */
@ContentView(R.layout.activity_act_manage)
public class ActManageActivity extends BaseActivity<ActManageActivity> {

    public static final int RESULT_CODE_CHANGED = 39312;

    private static final int REQUEST_CODE_FOR_EDIT = 1;

    @ViewInject(R.id.list)
    ListView listView;

    private ActivityService activityService = new ActivityService(this);

    private int activityId;

    private JSONArray applies;

    private JSONObject activityJSON;

    private List<String> names = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_EDIT && resultCode == RESULT_CODE_CHANGED) {
            setResult(RESULT_CODE_CHANGED);
            loadActivity();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        activityId = intent.getIntExtra("activityId", 0);
        applies = JSONArray.parseArray(intent.getStringExtra("applies"));
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("管理活动");
    }

    @Override
    protected void initUI() {
        for (int i = 0; i < applies.size(); i++) {
            names.add(ModelFormat.formatUserFullname(applies.getJSONObject(i).getJSONObject("userInfo")));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < applies.size(); i++) {
            listView.setItemChecked(i, applies.getJSONObject(i).getBooleanValue("selected"));
        }
    }

    @Override
    protected void initData() {
        loadActivity();
    }

    /**
     * EditActActivity needs the activity itself, which the caller does not send.
     */
    private void loadActivity() {
        activityService.getActivity(globalData.user.getInteger("id"), activityId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                activityJSON = data.getJSONObject("activity");
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });
        loadingDialog.loading("正在加载数据...");
    }

    @OnClick({R.id.edit_title_button, R.id.edit_description_button})
    public void edit(View view) {
        Intent intent = new Intent(this, EditActActivity.class);
        intent.putExtra("activityJSON", activityJSON.toJSONString());
        intent.putExtra("editTitle", view.getId() == R.id.edit_title_button);
        startActivityForResult(intent, REQUEST_CODE_FOR_EDIT);
    }

    @OnClick(R.id.settle_button)
    public void settle(View view) {
        List<Integer> userIds = new ArrayList<>();
        for (int i = 0; i < applies.size(); i++) {
            if (listView.isItemChecked(i)) {
                userIds.add(applies.getJSONObject(i).getInteger("user"));
            }
        }
        activityService.settleActivity(activityId, userIds, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                setResult(RESULT_CODE_CHANGED);
                finish();
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });
        loadingDialog.loading("正在敲定...");
    }

    @OnClick(R.id.cancel_button)
    public void cancel(View view) {
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setMessage("是否确定取消该活动?");
        tipDialog.setButton1("否", null);
        tipDialog.setButton2("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityService.deleteActivity(activityId, globalData.user.getInteger("id"), new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject json, JSONObject data) {
                        Alert.info("活动已取消");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onRequestDone() {
                        loadingDialog.done();
                    }
                });
                loadingDialog.loading("正在取消...");
            }
        });
        tipDialog.show();
    }
}

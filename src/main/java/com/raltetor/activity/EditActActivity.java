/*
 * Edits either the name or the description of an activity passed in as a JSON string. handleIntent
 * parses that JSON and shows the title or the content field depending on the editTitle extra.
 * initUI fills both fields from the JSON and keeps a live character count for the content. save
 * sends both values through ActivityService, and on success returns RESULT_CODE_CHANGED and
 * finishes.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.ActivityService;
import com.raltetor.util.EditTextUtil;

import java.util.HashMap;
import java.util.Map;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_edit_act)
public class EditActActivity extends BaseActivity<EditActActivity> {

    @ViewInject(R.id.content_edit_text)
    EditText contentEditText;

    @ViewInject(R.id.title_edit_text)
    EditText titleEditText;

    @ViewInject(R.id.description_part)
    View descriptionPart;


    @ViewInject(R.id.word_count_text_view)
    TextView wordCountTextView;


    private ActivityService activityService = new ActivityService(this);


    /**
     * Parsed in handleIntent and read by initUI and save, so handleIntent must run before either
     * of them.
     */
    private JSONObject activityJSON;

    /**
     * Shown as the limit in the counter, so 12 characters read "12/40"; nothing here stops longer
     * text.
     */
    private int maxWord = 40;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }


        return result;
    }

    @Override
    protected void handleIntent(Intent intent) {
        String jsonString = intent.getStringExtra("activityJSON");
        activityJSON = JSONObject.parseObject(jsonString);


        boolean editTitle = intent.getBooleanExtra("editTitle", false);

        // Only one of the two fields is made visible; the description part is hidden in both
        // cases.
        if (editTitle) {
            titleEditText.setVisibility(View.VISIBLE);
            descriptionPart.setVisibility(View.GONE);
        } else {
            contentEditText.setVisibility(View.VISIBLE);
            descriptionPart.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("编辑活动");
    }


    @Override
    protected void initUI() {
        // The watcher is attached before the fields are filled so that the setText below also
        // triggers it, and the counter shows the loaded description's length from the start.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is the string length in chars, taken after every edit.
                int length = s.toString().length();
                wordCountTextView.setText(length + "/" + maxWord);
            }
        });


        contentEditText.setText(activityJSON.getString("description"));
        // Puts the cursor after the loaded text so typing appends to it.
        EditTextUtil.setCursorToEnd(contentEditText);


        titleEditText.setText(activityJSON.getString("name"));
        EditTextUtil.setCursorToEnd(titleEditText);


    }

    @OnClick(R.id.submit_button)
    public void save(View view) {
        int activityId = activityJSON.getInteger("id");
        String description = EditTextUtil.getStringValue(contentEditText);
        String title = EditTextUtil.getStringValue(titleEditText);

        // Both fields are sent even though only one was visible, so the hidden one goes back with
        // the value it was loaded with.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("description", description);
        data.put("name", title);



        activityService.updateActivity(activityId, data, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSONObj, JSONObject resultData) {
                // RESULT_CODE_CHANGED tells the caller the update succeeded.
                setResult(ActManageActivity.RESULT_CODE_CHANGED);
                finish();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject resultJSONObj, String errMessage) {
                // On failure the screen stays open with the edits intact.
                Alert.info("修改失败");
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });


        // Raised after the request is issued; onRequestDone closes it whether the update succeeds
        // or fails.
        loadingDialog.loading("正在修改...");
    }
}

package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.PictureObtainer;
import com.raltetor.service.ActivityService;
import com.raltetor.service.UserService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;

import java.io.File;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * Publishes a Q&A ("former" "2"), a gossip ("3") or a course case ("4"): a title, a text and
 * optionally one picture, uploaded once the post exists.
 */
@ContentView(R.layout.activity_fa_bu)
public class FaBuActivity extends BaseActivity<FaBuActivity> {

    @ViewInject(R.id.title_edit_text)
    EditText titleEditText;

    @ViewInject(R.id.description_edit_text)
    EditText descriptionEditText;

    @ViewInject(R.id.image_view)
    ImageView imageView;

    private ActivityService activityService = new ActivityService(this);

    private String former;

    private File imageFile;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleIntent(Intent intent) {
        former = intent.getStringExtra("former");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("2".equals(former) ? "发布问答" : "3".equals(former) ? "发布八卦" : "发布课程案例");
    }

    @OnClick(R.id.image_view)
    public void pickImage(View view) {
        new PictureObtainer().getPicture(this, "选择图片", new PictureObtainer.OnPictureChosenListener() {
            @Override
            public void onPictureChosen(String filePath, boolean isTempFile) {
                imageFile = new File(filePath);
                Glide.with(self).load(imageFile).into(imageView);
            }
        });
    }

    @OnClick(R.id.submit_button)
    public void submit(View view) {
        final String title = EditTextUtil.getStringValue(titleEditText);
        final String description = EditTextUtil.getStringValue(descriptionEditText);
        if (StrKit.isBlank(title) || StrKit.isBlank(description)) {
            Alert.info("请完善发布内容");
            return;
        }
        final JSONObject user = globalData.user;
        final int userId = user.getInteger("id");
        APIRequestListener listener = new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                if (imageFile != null) {
                    boolean gossip = "3".equals(former);
                    int subjectId = data.getJSONObject(gossip ? "gossip" : "activity").getInteger("id");
                    new UserService(self).uploadPic(subjectId, gossip ? "gossip" : "activity", 0, userId, imageFile,
                            new APIRequestListener());
                }
                Alert.info("发布成功");
                finish();
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        };
        if ("3".equals(former)) {
            activityService.addGossip(title, description, userId, listener);
        } else {
            String parentType = "2".equals(former) ? "qa" : "courses";
            activityService.QandACreate(parentType, userId, title, "", "", 0, 0, user.getString("city"), description, listener);
        }
        loadingDialog.loading("正在发布...");
    }
}

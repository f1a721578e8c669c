/*
 * Lets the logged-in user complete real-name verification in one of two ways: by entering an
 * invite code, or by uploading a picture with a contact string. Which way is used lives only in
 * the visibility of the two panels: switchAuthType swaps them, and done reads the same visibility
 * to pick authByCode or authByImage. A picture comes from PictureObtainer and is kept in
 * chosenFile until it is submitted. On success, globalData.user gets its "real_name_auth" flag, an
 * "auth" boolean is returned as the activity result, and the screen closes. Activity results are
 * passed to every registered watcher.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.ActivityResultOrigin;
import com.raltetor.common.ActivityResultWatcher;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.common.ui.PictureObtainer;
import com.raltetor.service.UserService;
import com.raltetor.util.EditTextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * 实名认证
 *
 */
@ContentView(R.layout.activity_real_name_auth)
public class RealNameAuthActivity extends BaseActivity<RealNameAuthActivity> implements ActivityResultOrigin {
    @ViewInject(R.id.switch_view)
    View switchView;

    @ViewInject(R.id.code_auth_part)
    View codeAuthPart;

    @ViewInject(R.id.image_auth_part)
    View imageAuthPart;

    @ViewInject(R.id.contact_edit_text)
    EditText contactEditText;

    @ViewInject(R.id.code_edit_text)
    EditText codeEditText;

    @ViewInject(R.id.choose_image_btn)
    View chooseImageButton;

    @ViewInject(R.id.card_part)
    View cardPart;

    @ViewInject(R.id.card_image_view)
    ImageView cardImageView;

    /**
     * Holds a picked picture only when the picker marks it temporary, so that onDestroy can delete
     * it.
     */
    private File tempCardFile;

    /**
     * The last picture picked, whether or not it is temporary; authByImage uploads it, and it
     * stays null until a pick happens.
     */
    private File chosenFile;

    private UserService userService = new UserService(this);

    /**
     * Filled through addResultWatcher; onActivityResult hands each result to these in the order
     * they were added.
     */
    private List<ActivityResultWatcher> resultWatchers = new ArrayList<ActivityResultWatcher>();

    private LoadingDialog loadingDialog = new LoadingDialog(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the watchers, with no super call, so a request code that no watcher
        // handles is dropped.
        for(ActivityResultWatcher resultWatcher : resultWatchers){
            resultWatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stays null unless a temporary picture was picked, so leaving without picking deletes
        // nothing.
        if (tempCardFile != null) {
            tempCardFile.delete();
        }
    }

    @Override
    protected void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("实名认证");
    }

    @Override
    protected void initUI() {
        // The mode toggle appears only when card verification is enabled; this code never hides it
        // again.
        if (globalData.cardAuthEnable) {
            switchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the choose button and the preview image open the picker, so tapping the preview
     * replaces the picture.
     */
    @OnClick({R.id.card_image_view, R.id.choose_image_btn})
    public void chooseImage(View view) {
        PictureObtainer pictureObtainer = new PictureObtainer();
        pictureObtainer.getPicture(this, "选择图片", new PictureObtainer.OnPictureChosenListener() {
            @Override
            public void onPictureChosen(String filePath, boolean isTempFile) {
                File file = new File(filePath);
                Glide.with(self).load(file).into(cardImageView);

                // After the first pick the button gives way to the preview, and later picks go
                // through the preview itself.
                chooseImageButton.setVisibility(View.GONE);
                cardPart.setVisibility(View.VISIBLE);

                // A later non-temporary pick keeps tempCardFile at the earlier temporary file,
                // which is still deleted in onDestroy.
                if (isTempFile) {
                    tempCardFile = file;
                }

                chosenFile = file;
            }
        });
    }

    @OnClick(R.id.switch_view)
    public void switchAuthType(View view) {
        // The button text always names the mode the user would switch to, not the one currently
        // shown.
        if (codeAuthPart.getVisibility() == View.VISIBLE) {
            codeAuthPart.setVisibility(View.GONE);
            imageAuthPart.setVisibility(View.VISIBLE);

            ((TextView)view).setText("使用邀请码认证");
        } else {
            codeAuthPart.setVisibility(View.VISIBLE);
            imageAuthPart.setVisibility(View.GONE);

            ((TextView)view).setText("上传学生证/名片认证");
        }
    }

    @OnClick(R.id.done_btn)
    public void done(View view) {
        // Uses the same visibility test as switchAuthType, so the request sent always matches the
        // visible panel.
        if (codeAuthPart.getVisibility() == View.VISIBLE) {
            authByCode();
        } else {
            authByImage();
        }
    }

    private void authByCode(){
        int userId = globalData.user.getInteger("id");
        String code = EditTextUtil.getStringValue(codeEditText);

        userService.realNameAuthByCode(userId, code, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                Alert.info("认证成功");

                // The code path marks the user as verified, writes the whole user JSON to shared
                // preferences, and returns auth=true.
                globalData.user.put("real_name_auth", true);
                App.instance.saveSharedPreferences("user", globalData.user.toJSONString());

                Intent dataInten = new Intent();
                dataInten.putExtra("auth", true);
                setResult(0, dataInten);

                finish();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                // Only "code_error" shows a message; any other error closes the loading dialog
                // without a message.
                if (error.equals("code_error")) {
                    Alert.info("邀请码无效");
                }
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });

        // The dialog opens after the request is started, and onRequestDone closes it on success
        // and on error.
        loadingDialog.loading("正在提交...");
    }

    private void authByImage(){
        int userId = globalData.user.getInteger("id");
        String contact = EditTextUtil.getStringValue(contactEditText);

        userService.applyRealNameAuth(userId, chosenFile, contact, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                // The server's "auth" value is used, since an upload may still await review;
                // unlike the code path, the user JSON is not saved to shared preferences.
                boolean auth = data.getBoolean("auth");
                Alert.info("提交成功,请等待认证审核");

                globalData.user.put("real_name_auth", auth);

                Intent dataInten = new Intent();
                dataInten.putExtra("auth", auth);
                setResult(0, dataInten);

                finish();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                Alert.info("上传失败");
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });

        loadingDialog.loading("资料上传中...");
    }

    @Override
    public void addResultWatcher(ActivityResultWatcher watcher) {
        resultWatchers.add(watcher);
    }
}

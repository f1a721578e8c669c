/*
 * Edits the user's profile. handleIntent parses the user JSON, initUI fills the name, company,
 * position, school and city fields and the head image, and the school and city rows open picker
 * activities whose results fill those fields. Submitting validates and sends the text fields;
 * picking a head image previews it and uploads it at once. Either success stores the returned user
 * in globalData and shared preferences and keeps it in updateUserJSON. The screen then closes
 * through onBackPressed, which hands that user back to the caller.
 */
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
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.common.ui.PictureObtainer;
import com.raltetor.service.UserService;
import com.raltetor.util.StrKit;
import com.raltetor.util.UserHeadImageLoader;

import java.io.File;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseActivity<EditUserInfoActivity> {

    public static final int REQUEST_CODE_FOR_PICK_SCHOOL = 34;

    public static final int REQUEST_CODE_FOR_PICK_CITY = 35;

    /**
     * Built at field initialization with this activity, and used only around the head image
     * upload.
     */
    private LoadingDialog loadingDialog = new LoadingDialog(this);

    @ViewInject(R.id.head_image_view)
    ImageView headImageView;

    @ViewInject(R.id.lastname_edit_text)
    EditText lastnameEditText;

    @ViewInject(R.id.name_edit_text)
    EditText nameEditText;

    @ViewInject(R.id.company_edit_text)
    EditText companyEditText;

    @ViewInject(R.id.position_edit_text)
    EditText positionEditText;

    @ViewInject(R.id.school_edit_text)
    EditText schoolEditText;

    @ViewInject(R.id.city_edit_text)
    EditText cityEditText;

    /**
     * chosenImageFile is the upload source. tempImageFile is set only when the picker reports a
     * temporary file, and onDestroy deletes it.
     */
    private File tempImageFile, chosenImageFile;

    private JSONObject userJSON;

    /**
     * Null until a save or an upload succeeds; onBackPressed sets a result only when it is
     * non-null.
     */
    private JSONObject updateUserJSON;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent leaves the field as it was. The two request codes differ, so at most
        // one branch runs.
        if (requestCode == REQUEST_CODE_FOR_PICK_SCHOOL && data != null) {
            String school = data.getStringExtra("school");
            schoolEditText.setText(school);
        }

        if (requestCode == REQUEST_CODE_FOR_PICK_CITY && data != null) {
            String city = data.getStringExtra("city");
            cityEditText.setText(city);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so the updated user is returned the same way as with
            // the back key.
            case android.R.id.home: onBackPressed(); break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    public void onBackPressed() {
        if (updateUserJSON != null) {
            // The Intent only carries the user JSON as a result; its target class is not started.
            // Without an update, no result is set here.
            Intent data = new Intent(this, UserInfoActivity.class);
            data.putExtra("user", updateUserJSON.toJSONString());
            setResult(0, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tempImageFile != null) {
            tempImageFile.delete();
        }
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("修改资料");
    }

    @Override
    protected void handleIntent(Intent intent) {
        userJSON = JSONObject.parseObject(intent.getStringExtra("user"));
    }

    @Override
    protected void initUI() {
        lastnameEditText.setText(userJSON.getString("lastname"));
        nameEditText.setText(userJSON.getString("name"));
        companyEditText.setText(userJSON.getString("company"));
        positionEditText.setText(userJSON.getString("position"));
        schoolEditText.setText(userJSON.getString("school"));
        cityEditText.setText(userJSON.getString("city"));

        UserHeadImageLoader.loadUserHeadImage(this, headImageView, userJSON, false);
    }

    @OnClick(R.id.submit_btn)
    public void save(View view) {
        // The id comes from the user passed in, while uploadHeadImage reads it from
        // globalData.user.
        int userId = userJSON.getInteger("id");
        String lastname = lastnameEditText.getText().toString();
        String name = nameEditText.getText().toString();
        String company = companyEditText.getText().toString();
        String position = positionEditText.getText().toString();
        String school = schoolEditText.getText().toString();
        String city = cityEditText.getText().toString();

        // Last name, name and city are required; company, position and school may be blank.
        if (StrKit.isBlank(lastname) || StrKit.isBlank(name) || StrKit.isBlank(city)) {
            Alert.info("请完善信息");
        } else {
            UserService userService = new UserService(this);
            userService.updateUser(userId, lastname, name, company, position, school, city, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject json, JSONObject data) {
                    JSONObject userJSON = data.getJSONObject("user");

                    globalData.user = userJSON;
                    // The stored JSON string replaces the one saved under the key "user".
                    App.instance.saveSharedPreferences("user", globalData.user.toJSONString());  //重新保存更新后的用户信息

                    updateUserJSON = userJSON;
                    // A successful save closes the screen and returns the new user.
                    onBackPressed();
                }

                @Override
                public void onResultError(boolean requestOK, JSONObject json, String error) {
                    super.onResultError(requestOK, json, error);
                }
            });

        }
    }

    @OnClick(R.id.school_container)
    public void pickSchool(View view) {
        startActivityForResult(new Intent(this, PickSchoolActivity.class), REQUEST_CODE_FOR_PICK_SCHOOL);
    }

    @OnClick(R.id.city_container)
    public void pickCity(View view) {
        startActivityForResult(new Intent(this, PickCityActivity.class), REQUEST_CODE_FOR_PICK_CITY);
    }

    @OnClick(R.id.head_image_container)
    public void changeHeadImage(View v) {
        PictureObtainer pictureObtainer = new PictureObtainer();
        pictureObtainer.getPicture(this, "选择图片", new PictureObtainer.OnPictureChosenListener() {
            @Override
            public void onPictureChosen(String filePath, boolean isTempFile) {
                chosenImageFile = new File(filePath);
                // The preview shows before the upload starts, and it stays even if the upload
                // fails.
                Glide.with(self).load(chosenImageFile).into(headImageView);
                if (isTempFile) {
                    tempImageFile = chosenImageFile;
                }
                // The image is uploaded right away; the submit button plays no part in it.
                uploadHeadImage();
            }
        });

    }

    private void uploadHeadImage() {
        int userId = globalData.user.getInteger("id");
        UserService userService = new UserService(this);
        userService.setUserHead(userId, chosenImageFile, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                loadingDialog.done();
                JSONObject userJSON = data.getJSONObject("user");

                globalData.user = userJSON;
                App.instance.saveSharedPreferences("user", globalData.user.toJSONString());  //重新保存更新后的用户信息

                updateUserJSON = userJSON;
                // A successful upload also closes the screen, so text edits not yet submitted are
                // not sent.
                onBackPressed();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                loadingDialog.done();
                Alert.info("上传失败");
            }
        });
        // Shown after the request is issued; both callbacks call done().
        loadingDialog.loading("图片上传中...");


    }
}

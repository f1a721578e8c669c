/*
 * Shows the signed-in user's profile and lets them change it. initData fetches the user by the id
 * in globalData.user, keeps the answer in userJSON and draws it with fillInfo. The edit, tag and
 * real-name screens are started for a result, and onActivityResult merges what they send back into
 * userJSON, and for edits and tags into globalData.user too, before redrawing. A head picture is
 * shown as soon as it is chosen, then uploaded, and the server's user object replaces both copies
 * and is saved under the "user" preference. loadingDialog is opened after each request is sent and
 * closed by either callback.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.common.ui.PictureObtainer;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.UserService;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.FlowLayout;

import java.io.File;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity<UserInfoActivity> {
        
    /**
     * Request codes told apart in onActivityResult; each must stay distinct from the others.
     */
    public static final int REQUEST_CODE_FOR_EDIT_USER = 324;
    public static final int REQUEST_CODE_FOR_EDIT_TAG = 326;
    public static final int REQUEST_CODE_FOR_AUTH = 335;
    
    /*
     * ========================================================
     * 视图
     * ========================================================
     */
    @ViewInject(R.id.title_text_view)
    TextView titleTextView;
    @ViewInject(R.id.name_text_view)
    TextView nameTextView;
    @ViewInject(R.id.head_image_view)
    ImageView headImageView;
    @ViewInject(R.id.sex_image_view)
    ImageView sexImageView;
    @ViewInject(R.id.tag_container)
    FlowLayout tagContainer;
    @ViewInject(R.id.no_tag_text_view)
    TextView noTagTextView;
    @ViewInject(R.id.auth_text_view)
    TextView authTextView;
    @ViewInject(R.id.auth_btn)
    Button authButton;
    
    /**
     * Built in the constructor and shared by both requests; done() is called in every success and
     * error callback so the dialog never stays open.
     */
    private LoadingDialog loadingDialog;
    
    /*
     * ========================================================
     * 一堆变量
     * ========================================================
     */
    private JSONObject userJSON;
    /**
     * chosenImageFile is the picture being uploaded; tempImageFile is set only when the picker
     * reports a temporary copy, so onDestroy can remove it.
     */
    private File tempImageFile, chosenImageFile;
    
    /*
     * ========================================================
     * 构造函数
     * ========================================================
     */
    public UserInfoActivity() {
        super();
        
        loadingDialog = new LoadingDialog(this);
    }
    
    /*
     * ========================================================
     * 接口回调事件
     * ========================================================
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Each branch needs data, so a screen that returns without an intent leaves the profile
        // unchanged.
        if (requestCode == REQUEST_CODE_FOR_EDIT_USER && data != null) {
            globalData.user = JSONObject
                    .parseObject(data.getStringExtra("user"));
            // The extra is parsed a second time, so globalData.user and userJSON are separate
            // objects and a later put on one does not reach the other.
            userJSON = JSONObject.parseObject(data.getStringExtra("user"));
            fillInfo(userJSON);
        }
        
        // userJSON must already hold the loaded user here, since put is called on it; only
        // userJSON gets the new flag, not globalData.user.
        if(requestCode == REQUEST_CODE_FOR_AUTH && data != null) {
        	boolean auth = data.getBooleanExtra("auth", false);
        	userJSON.put("real_name_auth", auth);
        	fillInfo(userJSON);
        }
        
        if (requestCode == REQUEST_CODE_FOR_EDIT_TAG && data != null) {
            String[] tags = data.getStringArrayExtra("tags");
            // The tags go into both copies as a String[]; refreshTags is called directly because
            // fillInfo only redraws tags when the container is empty.
            globalData.user.put("tags", tags);
            userJSON.put("tags", tags);
            refreshTags();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_user_info, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        case R.id.menu_edit:
            Intent intent = new Intent(self, EditUserInfoActivity.class);
            // Sent as a JSON string; the edit screen returns a full user under the same "user"
            // key, which the first branch of onActivityResult parses.
            intent.putExtra("user", userJSON.toJSONString());
            startActivityForResult(intent, REQUEST_CODE_FOR_EDIT_USER);
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Null unless a picture was copied to a temporary file.
        if (tempImageFile != null) {
            // The return value of delete is ignored, so a file that cannot be removed is simply
            // left behind.
            tempImageFile.delete();
        }
    }
    
    /*
     * ========================================================
     * 重载函数
     * ========================================================
     */
    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Set action bar background
        Drawable backgroundDrawable = getResources().getDrawable(
                R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        
        // Set action bar title
        actionBar.setTitle("我的资料");
    }
    
    @Override
    protected void initUI() {
        // Gaps between tag views, set once before any tags are added by refreshTags.
        tagContainer.setHorizontalSpacing(18);
        tagContainer.setVerticalSpacing(12);
    }
    
    @Override
    protected void initData() {
        // getInteger is unboxed to int, so globalData.user must already contain an "id".
        int userId = globalData.user.getInteger("id");
        new UserService(this).getUser(userId, new APIRequestListener() {
            
            @Override
            public void onResultData(JSONObject extra, JSONObject data) {
                JSONObject userJSON = data.getJSONObject("user");
                
                // The field is assigned before fillInfo because refreshTags reads self.userJSON
                // rather than the parameter.
                self.userJSON = userJSON;
                fillInfo(userJSON);
                loadingDialog.done();
            }
            
            @Override
            public void onResultError(boolean requestOK, JSONObject extra,
                    String msg) {
                loadingDialog.done();
                super.onResultError(requestOK, extra, msg);
            }
        });
        
        // Shown right after the request is issued; either answer closes it.
        loadingDialog.loading("正在加载用户信息...");
    }
    
    @OnClick(R.id.auth_btn)
    public void goAuth(View v) {
    	Intent intent = new Intent(this, RealNameAuthActivity.class);
    	// The result comes back under REQUEST_CODE_FOR_AUTH with a boolean "auth" extra,
    	// defaulting to false if it is absent.
    	startActivityForResult(intent, REQUEST_CODE_FOR_AUTH);
    }
    
    @OnClick(R.id.edit_tag_btn)
    public void editTag(View v) {
        Intent intent = new Intent(this, EditTagActivity.class);
        // 把现有Tag传给标签编辑页面页面
        intent.putExtra("tags", userJSON.getJSONArray("tags").toArray(
                new String[] {}));
        // EditTagActivity is expected to answer with a "tags" string array, handled in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_FOR_EDIT_TAG);
    }
    
    /*
     * ========================================================
     * 其他函数
     * ========================================================
     */
    private void fillInfo(JSONObject userJSON) {
        String fullname = ModelFormat.formatUserFullname(userJSON);
        nameTextView.setText(fullname);
        
        String title = ModelFormat.formatUserTitle(userJSON);
        titleTextView.setText(title);
        
        // getBoolean gives a Boolean that is unboxed here, so "real_name_auth" must be present;
        // true hides the note and false shows it.
        authTextView.setVisibility(userJSON.getBoolean("real_name_auth") ? View.GONE
        		: View.VISIBLE);
        
        // Only an exact match with the literal picks the male icon; any other value gets the
        // female one, and a missing "sex" throws on equals.
        int sexImageResId = userJSON.getString("sex").equals("男") ? R.drawable.male_pressed
                : R.drawable.female_pressed;
        
        Glide.with(this).load(sexImageResId).into(sexImageView);
        
        UserHeadImageLoader.loadUserHeadImage(this, headImageView, userJSON,
                false);
        
        // Tags are drawn only on the first fill; later profile edits keep the existing tag views
        // until refreshTags is called.
        if (tagContainer.getChildCount() == 0) {
            refreshTags();
        }
        
        // The button is only hidden here; nothing in this class makes it visible again.
        if(userJSON.getBoolean("real_name_auth")) {
        	authButton.setVisibility(View.GONE);
        }
    }
    
    private void refreshTags() {
        // Old tag views are removed first so a redraw never leaves duplicates.
        tagContainer.removeAllViews();
        
        // Reads the field, not fillInfo's argument; a missing or empty array falls to the else
        // branch and shows the no-tag text.
        JSONArray tagArray = userJSON.getJSONArray("tags");
        
        if (tagArray != null && tagArray.size() > 0) {
            String[] tags = tagArray.toArray(new String[] {});
            for (String tag : tags) {
                TextView tagTextView = new TextView(this);
                tagTextView.setText(tag);
                // Opaque red as ARGB: alpha 0xff, red 0xff, green and blue 0.
                tagTextView.setTextColor(0xffff0000);
                tagTextView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tag_bg));
                tagContainer.addView(tagTextView);
            }
            
            noTagTextView.setVisibility(View.GONE);
        } else {
            noTagTextView.setVisibility(View.VISIBLE);
        }
    }
    
    @OnClick(R.id.head_container)
    public void changeHeadImage(View v) {
        PictureObtainer pictureObtainer = new PictureObtainer();
        pictureObtainer.getPicture(this, "选择图片",
                new PictureObtainer.OnPictureChosenListener() {
            
                    @Override
                    public void onPictureChosen(String filePath,
                            boolean isTempFile) {
                        // Kept in a field because uploadHeadImage takes no arguments and reads it.
                        chosenImageFile = new File(filePath);
                        
                        // The preview is shown before uploading, and it stays even if the upload
                        // fails.
                        Glide.with(self).load(chosenImageFile).into(headImageView);
                        
                        // Temporary files are deleted in onDestroy
                        if (isTempFile) {
                            // Only the latest temporary file is held; a picked file is never
                            // deleted.
                            tempImageFile = chosenImageFile;
                        }
                        
                        uploadHeadImage();
                    }
                });
    }
    
    private void uploadHeadImage() {
        // The upload is tied to the id in globalData.user, not to userJSON.
        int userId = globalData.user.getInteger("id");
        new UserService(this).setUserHead(userId, chosenImageFile,
                new APIRequestListener() {
            
                    @Override
                    public void onResultData(JSONObject extra, JSONObject data) {
                        loadingDialog.done();
                        
                        // The server's user replaces both copies and is written to shared
                        // preferences under "user" so it persists; fillInfo is not called, since
                        // the head view already shows the chosen picture.
                        JSONObject userJSON = data.getJSONObject("user");
                        globalData.user = userJSON;
                        App.instance.saveSharedPreferences("user",
                                globalData.user.toJSONString());
                        
                        self.userJSON = userJSON;
                        
                        // Sets the result this activity hands back to its caller when it finishes:
                        // RESULT_CANCELED with an empty intent.
                        setResult(RESULT_CANCELED, new Intent());
                    }
                    
                    @Override
                    public void onResultError(boolean requestOK,
                            JSONObject extra, String msg) {
                        loadingDialog.done();
                        
                        // Only a message is shown; the user copies keep their old values.
                        Alert.info("上传失败");
                    }
                });
        
        loadingDialog.loading("图片上传中...");
    }
}

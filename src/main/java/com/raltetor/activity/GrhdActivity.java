/*
 * Shows the detail screen for one activity: it loads the activity by id, fills the header and
 * detail views, and on the first load also fetches the applies, the comments and whether the
 * current user has applied. Each API result arrives in one of the listener fields, which update
 * shared state (activityJSON, applies, comments, applied, isFounder) and then redraw through
 * updateUI and setApplies. The founder gets a manage button and the edit menu item. Other users
 * can apply or cancel through a confirmation dialog after a real-name check. A result from the
 * manage screen either reloads the details or closes this screen.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.adapter.ActivityCommentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.ActivityService;
import com.raltetor.util.DensityUtil;
import com.raltetor.util.StrKit;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.TipDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_grhd)
public class GrhdActivity extends BaseActivity<GrhdActivity> {
    /**
     * Request codes for startActivityForResult; onActivityResult checks only
     * REQUEST_CODE_FOR_MANAGE.
     */
    public static final int REQUEST_CODE_FOR_SHARE = 4543, REQUEST_CODE_FOR_MANAGE = 4546;
    private LoadingDialog loadingDialog;
    private int activityId;
    /**
     * isFounder is set in updateUI by comparing the activity's user with the current user id.
     * remindShare comes from the intent and is cleared after the first reminder. applied is
     * changed only through setApplied, so it always agrees with the apply button label.
     */
    private boolean isFounder, remindShare, applied;
    private JSONObject activityJSON;
    /**
     * Raw applies array from the server, null until getApplies answers; edit() uses that null as
     * its "not ready yet" check.
     */
    private JSONArray appliesJSONArray;
    /**
     * Lets only the first successful activity load start the follow-up requests, so a refresh
     * after managing does not fetch applies and comments again and duplicate their list entries.
     */
    private boolean isFirstLoad = true;
    private ActivityService activityService = new ActivityService(this);
    /**
     * applies is appended to by the listeners and filtered in place by setApplies; comments is
     * handed to the comment adapter in initUI.
     */
    private List<JSONObject> applies = new ArrayList<>(), comments = new ArrayList<>();
    private ActivityCommentListAdapter activityCommentListAdapter;
    @ViewInject(R.id.head_image_view)
    ImageView headImageView;
    @ViewInject(R.id.name_text_view)
    TextView nameTextView;
    @ViewInject(R.id.info_text_view)
    TextView infoTextView;
    @ViewInject(R.id.type_text_view)
    TextView typeTextView;
    @ViewInject(R.id.title_text_view)
    TextView titleTextView;
    @ViewInject(R.id.description_text_view)
    TextView descriptionTextView;
    @ViewInject(R.id.number_text_view)
    TextView numberTextView;
    @ViewInject(R.id.expect_text_view)
    TextView expectTextView;
    @ViewInject(R.id.time_text_view)
    TextView timeTextView;
    @ViewInject(R.id.location_text_view)
    TextView locationTextView;
    @ViewInject(R.id.reward_text_view)
    TextView rewardTextView;
    @ViewInject(R.id.apply_button)
    TextView applyButton;
    @ViewInject(R.id.apply_count_text_view)
    TextView applyCountTextView;
    @ViewInject(R.id.list)
    ListView commentListView;
    @ViewInject(R.id.applies_title_text_view)
    TextView appliesTitleTextView;
    @ViewInject(R.id.applies_container)
    LinearLayout appliesContainer;

    private APIRequestListener getActivityAPIRequestListener = new APIRequestListener() {
        // Stores the activity and redraws it; only on the first load does it also start the
        // applies, comments and "already applied" requests, since those only need to run once per
        // screen.
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            activityJSON = data.getJSONObject("activity");
            updateUI();
            loadingDialog.done();
            if (isFirstLoad) {
                isFirstLoad = false;
                // setApplies needs activityJSON, so starting this request only after the activity
                // has been stored keeps the order it relies on.
                activityService.getApplies(activityId, getAppliesAPIRequestListener); // 至此才能确定是否是活动参与者
                activityService.getComments(activityId, getCommentsAPIRequestListener);

                // 检测是否已报名
                activityService.isApplied(activityId, globalData.user.getInteger("id"), isAppliedAPIRequestListener);
            }
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
            loadingDialog.done();
        }
    };
    private APIRequestListener getAppliesAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Kept as a field so edit() can pass the unfiltered list on to the manage screen.
            appliesJSONArray = data.getJSONArray("applies");

            // Appends without clearing first, which is fine because this request is only made
            // once, under isFirstLoad.
            for (int i = 0; i < appliesJSONArray.size(); i++) {
                applies.add(appliesJSONArray.getJSONObject(i));
            }

            setApplies();
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }
    };
    private APIRequestListener isAppliedAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            boolean exist = data.getBoolean("exist");

            // Only a true "exist" changes the button; false leaves the label that updateUI set.
            if (exist) {
                setApplied(true);
            }

            loadingDialog.done();
        }
    };
    private APIRequestListener getCommentsAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONArray array = data.getJSONArray("comments");

            for (int i = 0; i < array.size(); i++) {
                comments.add(array.getJSONObject(i));
            }

            activityCommentListAdapter.notifyDataSetChanged();
        }

        // Empty override that does not call super, so a failed comment load shows no error and
        // leaves the list empty.
        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
        }
    };
    private APIRequestListener applyAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject applyJSON = data.getJSONObject("apply");
            // The server's new apply record is added locally, so the count and head images update
            // without another request.
            applies.add(applyJSON);
            setApplied(true);
            setApplies();

            Alert.info("报名成功");

            // Shows the candidate-list tip, at most once (see remindApplyTip).
            remindApplyTip();
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            System.out.println("fuck --" + json);
            // The "apply_exist" error has its own message. Other errors show the default one.
            if (error.equals("apply_exist")) {
                Alert.info("已报名该活动");
            } else {
                super.onResultError(requestOK, json, error);
            }
        }
    };
    private APIRequestListener cancelApplyAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject applyJSON = data.getJSONObject("apply");

            // 从applies中删除
            for (int i = 0; i < applies.size(); i++) {
                // Removes only the first entry whose user matches the cancelled apply's user; the
                // null-aware comparison avoids a NullPointerException when either id is missing.
                // For applies with users [3, 7, 7] and a cancel for user 7, only index 1 is
                // removed, because of the break.
                Integer applyUser = applies.get(i).getInteger("user");
                Integer cancelUser = applyJSON.getInteger("user");
                if (applyUser == null ? cancelUser == null : applyUser.equals(cancelUser)) {
                    applies.remove(i);
                    break;
                }
            }

            setApplied(false);
            setApplies();

            Alert.info("取消报名成功");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_CHANGED reloads the activity; since isFirstLoad is already false, only
        // updateUI runs and the lists are left as they are. RESULT_OK closes the screen.
        if (requestCode == REQUEST_CODE_FOR_MANAGE && resultCode == ActManageActivity.RESULT_CODE_CHANGED) {
            // 刷新数据
            int userId = globalData.user.getInteger("id");
            activityService.getActivity(userId, activityId, getActivityAPIRequestListener);
            loadingDialog.loading("正在更新数据...");
        }
        if (requestCode == REQUEST_CODE_FOR_MANAGE && resultCode == RESULT_OK) {
            // The founder cancelled the activity.
            finish();
        }
    }

    /**
     * Null until onPrepareOptionsMenu runs, which hideMenuItem checks for.
     */
    MenuItem editMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_grhd, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hideMenuItem is called both here and from updateUI because either the menu or the
        // activity data can be ready first; the second of the two does the hiding.
        editMenuItem = menu.findItem(R.id.menu_edit);

        hideMenuItem();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the items handled in the switch, and the superclass answer otherwise.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_share:
                share();
                break;
            case R.id.menu_edit:
                edit();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Shows the share reminder on the first focus gain when the intent asked for it; clearing
        // the flag keeps later focus changes from showing it again.
        if (hasFocus && remindShare) {
            remindShare();
            remindShare = false;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Falls back to activity id 1 when the extra is missing.
        activityId = intent.getIntExtra("activityId", 1);
        remindShare = intent.getBooleanExtra("remindShare", false);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("");
    }

    @Override
    protected void initUI() {
        // The comments listener adds to this same comments list and then calls
        // notifyDataSetChanged.
        activityCommentListAdapter = new ActivityCommentListAdapter(this, comments);
        commentListView.setAdapter(activityCommentListAdapter);
        commentListView.setFocusable(false);

        // Created here and used by initData, so initUI must run before initData.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initData() {
        // 获取活动信息
        int userId = globalData.user.getInteger("id");
        // Starts the request chain described at getActivityAPIRequestListener; the loading dialog
        // is closed in its callbacks.
        activityService.getActivity(userId, activityId, getActivityAPIRequestListener);
        loadingDialog.loading("正在数据加载...");
    }

    private void updateUI() {
        JSONObject userJSON = activityJSON.getJSONObject("userInfo");
        nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
        infoTextView.setText(ModelFormat.formatUserTitle(userJSON));
        UserHeadImageLoader.loadUserHeadImage(this, headImageView, userJSON);

        typeTextView.setText(activityJSON.getString("type"));
        titleTextView.setText(activityJSON.getString("name"));
        descriptionTextView.setText(activityJSON.getString("description"));

        numberTextView.setText(activityJSON.getInteger("number") + " 名额");

        String tags = activityJSON.getString("tags");
        // A blank tags value hides the whole row (the label's parent view). Otherwise the
        // "/"-separated parts are joined with spaces: "a/b" becomes "a b " with a trailing space.
        if (StrKit.isBlank(tags)) {
            ((View) expectTextView.getParent()).setVisibility(View.GONE);
        } else {
            String[] tagParts = tags.split("/");
            String tagStr = "";
            for (int i = 0; i < tagParts.length; i++) {
                tagStr += tagParts[i] + " ";
            }
            expectTextView.setText(tagStr);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The time string must be in the form Timestamp.valueOf accepts (yyyy-[m]m-[d]d
        // hh:mm:ss[.f...]), or an IllegalArgumentException is thrown; it is shown to the minute.
        String timeStr = dateFormat.format(Timestamp.valueOf(activityJSON.getString("time")));
        timeTextView.setText(timeStr);
        locationTextView.setText(activityJSON.getString("location"));

        int reward = activityJSON.getInteger("reward");
        rewardTextView.setText(ModelFormat.formatRewardString(reward));

        int myUserId = globalData.user.getInteger("id");
        isFounder = (activityJSON.getInteger("user") == myUserId);

        // Founders get the manage label on the action button. Everyone else loses the bottom
        // action area and the edit menu item; setApplies can show that area again for selected
        // members of a finished activity.
        if (isFounder) {
            applyButton.setText("敲定");
        } else {
            findViewById(R.id.sub_part_d).setVisibility(View.GONE);
            hideMenuItem();
        }
    }

    /**
     * Hides edit only for non-founders, and only once both the activity data and the menu item
     * exist.
     */
    private void hideMenuItem() {
        if (activityJSON != null && editMenuItem != null) {
            int myUserId = globalData.user.getInteger("id");
            if (activityJSON.getInteger("user") != myUserId) {
                editMenuItem.setVisible(false);
            }
        }
    }

    @OnClick(R.id.head_image_view)
    public void viewUser(View view) {
        // Taps before the activity has loaded are ignored, since the user info comes from
        // activityJSON.
        if (activityJSON == null) {
            return;
        }
        JSONObject userJSON = activityJSON.getJSONObject("userInfo");
        Intent intent = new Intent(this, MentorUserInfoActivity.class);
        intent.putExtra("userId", userJSON.getInteger("id"));
        startActivity(intent);
    }

    @OnClick(R.id.part_c_e)
    public void goComment(View view) {
        // 查看评论
        Intent intent = new Intent(this, ActCommentActivity.class);
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

    @OnClick(R.id.part_d_b)
    public void comment(View view) {
        Intent intent = new Intent(this, ActCommentActivity.class);
        intent.putExtra("activityId", activityId);
        // Same screen as goComment, but asks it to open with the soft keyboard shown.
        intent.putExtra("showSoftInput", true);
        startActivity(intent);
    }

    @OnClick({R.id.part_c_b, R.id.part_d_a})
    public void goApply(View view) {
        if (activityJSON == null) {
            return;
        }
        Intent intent = new Intent(this, ActApplyActivity.class);
        intent.putExtra("activityId", activityId);
        // Passes the finished state so the applies screen can reflect it; needs activityJSON,
        // hence the early return.
        intent.putExtra("done", activityJSON.getBoolean("done"));
        startActivity(intent);
    }

    @OnClick(R.id.part_d_c)
    public void apply(View view) {
        // For the founder this button opens the manage screen. For others, once checkRealNameAuth
        // passes, it asks for confirmation and then sends either an apply or a cancel request,
        // chosen by the current applied flag.
        if (isFounder) {
            // 前往管理
            edit();
        } else {
            // 检测是否通过实名验证
            if (App.instance.checkRealNameAuth(this)) {
                final TipDialog tipDialog = new TipDialog(this);
                if (!applied) {
                    tipDialog.setMessage("是否确定报名该活动?");
                    tipDialog.setButton1("否", null);
                    tipDialog.setButton2("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int userId = globalData.user.getInteger("id");
                            activityService.apply(activityId, userId, applyAPIRequestListener);
                        }
                    });
                    tipDialog.show();
                } else {
                    tipDialog.setMessage("是否确定取消报名?");
                    tipDialog.setButton1("否", null);
                    tipDialog.setButton2("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int userId = globalData.user.getInteger("id");
                            activityService.cancelApply(activityId, userId, cancelApplyAPIRequestListener);
                        }
                    });
                    tipDialog.show();
                }
            }
        }
    }

    private void share() {
        // Nothing to share until the activity has loaded.
        if (activityJSON == null) {
            return;
        }
        // 跳转到分享页面
        Intent intent = new Intent(this, ShareActivity.class);

        intent.putExtra("url", "http://app.example:9999/personal/" + activityId);
        intent.putExtra("title", activityJSON.getString("name"));
        intent.putExtra("content", activityJSON.getString("description"));
        // The share image is the founder's head image.
        intent.putExtra("shareImage", ModelFormat.formatUserHead(activityJSON.getJSONObject("userInfo")));

        startActivityForResult(intent, REQUEST_CODE_FOR_SHARE);
    }

    private void edit() {
        // The manage screen needs the applies, so this waits until they have arrived.
        if (appliesJSONArray == null) {
            return;
        }
        Intent intent = new Intent(this, ActManageActivity.class);
        intent.putExtra("activityId", activityId);
        // Sends the server's unfiltered applies array as a JSON string, not the applies list that
        // setApplies may have filtered.
        intent.putExtra("applies", appliesJSONArray.toJSONString());

        startActivityForResult(intent, REQUEST_CODE_FOR_MANAGE);
    }

    /**
     * One listener per head image in the applies row, each holding that applicant's user info for
     * opening their profile.
     */
    private class OnAppliesUserHeadClickListener implements View.OnClickListener {
        private JSONObject userJSON;

        public OnAppliesUserHeadClickListener(JSONObject userJSON) {
            this.userJSON = userJSON;
        }

        @Override
        public void onClick(View v) {
            int userId = userJSON.getInteger("id");
            Intent intent = new Intent(self, MentorUserInfoActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }

    private void setApplies() {
        // The count is set before the filtering below, so it shows every applicant: with 5 applies
        // of which 2 are selected, a non-founder of a finished activity sees a count of 5 but only
        // 2 heads.
        applyCountTextView.setText("报名 " + applies.size());

        // 如果活动结束，则只显示被选中的人
        if (activityJSON.getBoolean("done")) { // 活动已结束
            if (!isFounder) { // 非发起者
                boolean inside = false;
                Integer myUserId = globalData.user.getInteger("id");
                // Walks backwards so that removing index i does not shift entries that have not
                // been checked yet.
                for (int i = applies.size() - 1; i >= 0; i--) {
                    JSONObject applyJSON = applies.get(i);
                    Integer applyUser = applyJSON.getInteger("user");
                    if (!applyJSON.getBoolean("selected")) {
                        applies.remove(i);
                    } else if (applyUser == null ? myUserId == null : applyUser.equals(myUserId)) {
                        inside = true;
                    }
                }

                // A selected member gets back the bottom area that updateUI hid; anyone else has
                // the sub_part_c area disabled.
                if (inside) {
                    // 在受邀成员中，显示底部操作区域
                    findViewById(R.id.sub_part_d).setVisibility(View.VISIBLE);
                } else {
                    // 不在受邀成员中，禁止点击
                    findViewById(R.id.sub_part_c).setEnabled(false);
                }
            }

            // Once the activity is done, every viewer sees the final-members title and a disabled,
            // finalised button.
            appliesTitleTextView.setText("确定参加");
            applyButton.setText("已敲定");
            applyButton.setEnabled(false);
        }

        // Cleared first so that repeated calls (initial load, apply, cancel) redraw the row
        // instead of adding duplicate heads.
        appliesContainer.removeAllViews();
        // Shows at most 7 heads: with 10 applies only the first 7 in list order appear.
        int count = Math.min(applies.size(), 7);
        for (int i = 0; i < count; i++) {
            JSONObject userJSON = applies.get(i).getJSONObject("userInfo");

            ImageView imageView = new CircleImageView(this);
            // 35dp size and 5dp side margins, converted to pixels for the screen density.
            int len = DensityUtil.dip2px(this, 35);
            int margin = DensityUtil.dip2px(this, 5);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(len, len);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new OnAppliesUserHeadClickListener(userJSON));
            UserHeadImageLoader.loadUserHeadImage(this, imageView, userJSON);

            appliesContainer.addView(imageView);
        }
    }

    /**
     * Keeps the applied flag and the button label in step; true offers cancelling, false offers
     * applying.
     */
    private void setApplied(boolean isAppied) {
        if (isAppied) {
            applyButton.setText("取消报名");
            applied = true;
        } else {
            applyButton.setText("报名");
            applied = false;
        }
    }

    private void remindShare() {
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setMessage("点击右上角分享按钮，将活动分享到朋友圈，让更多小伙伴来参与你的活动！");
        tipDialog.setButton1("确定", null);
        tipDialog.show();
    }

    private void remindApplyTip() {
        String key = "remind_apply_tip_flag";
        // The flag is stored as a string; Boolean.valueOf gives false for null or any value other
        // than "true" (ignoring case), so the tip shows until "true" has been saved below.
        boolean remindApplyTipFlag = Boolean.valueOf(App.instance.getSharedPreferences(key));

        if (!remindApplyTipFlag) {
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setMessage("报名成功后，你将进入候选人名单，待活动发起者敲定人选后方可确认你是否参与本次活动。");
            tipDialog.setButton1("确定", null);
            tipDialog.show();

            App.instance.saveSharedPreferences(key, "true");
        }
    }
}

/*
 * Shows one party activity (poster, time, place, reward, counts, applicants, comments and a map)
 * and lets the user apply or cancel, comment, share, delete it or open jubao. handleIntent reads
 * the activity id and an optional JSON copy of the activity. initUI wires the comment adapter, the
 * map listeners and the loading dialog. initData then sends four ActivityService requests, whose
 * listeners fill activityJSON, the comments and applies lists and the applied flag. Confirmation
 * dialogs send apply, cancel or delete requests, and their listeners update the local lists and
 * the button text instead of reloading everything.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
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
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_party)
public class PartyActivity extends BaseActivity<PartyActivity> {
    /**
     * Request codes for startActivityForResult.
     */
    public static final int REQUEST_CODE_FOR_SHARE = 4543;
    /**
     * Unlike the two request codes, this value never goes to startActivityForResult; jubaohuodong
     * sends it as the "jubao" extra to FeedbackActivity.
     */
    public static final int PARTY_ACTIVITY_JUBAO = 4544;
    /**
     * Used when opening the comment publishing screen; onActivityResult reloads comments only for
     * this code, whatever the result code is.
     */
    public static final int REQUEST_PARTY_ACTIVITY = 4546;
    private ActivityService activityService;
    /**
     * Backed by the comments list itself, so listeners change that list in place and then call
     * notifyDataSetChanged rather than replacing the adapter.
     */
    private ActivityCommentListAdapter activityCommentListAdapter;
    MenuItem deleteMenuItem;
    MenuItem jubaoMenItem;
    /**
     * Set only in updateUI, by comparing the fetched activity's "user" field with the signed-in
     * user's id.
     */
    private boolean isFounder;
    /**
     * Null until the getActivity response arrives; fillInfo reads it, and share returns early
     * while it is still null.
     */
    private JSONObject activityJSON;
    /**
     * Defaults to 0 when the intent has no "activityId" extra, and that 0 is still sent in every
     * request.
     */
    private int activityId;
    /**
     * Apply records, each with a "user" id and a "userInfo" object; setApplies draws at most the
     * first seven.
     */
    private List<JSONObject> applies = new ArrayList<>();
    private List<JSONObject> comments = new ArrayList<>();
    /**
     * Drives the apply button: apply() reads it to choose between applying and cancelling.
     */
    private boolean applied;
    private AMap aMap;
    private LoadingDialog loadingDialog;
    @ViewInject(R.id.head_image_view)
    ImageView headImageView;
    @ViewInject(R.id.name_text_view)
    TextView nameTextView;
    @ViewInject(R.id.userdecrs)
    TextView infoTextView;

    @ViewInject(R.id.time_text_view)
    TextView timeTextView;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.total_num)
    Button totalnum;
    @ViewInject(R.id.time)
    TextView createtime;
    @ViewInject(R.id.paytyep)
    TextView paytype;
    @ViewInject(R.id.apply_button)
    TextView applyButton;
    @ViewInject(R.id.detail_text_view)
    TextView detailTextView;
    @ViewInject(R.id.post_image_view)
    ImageView postImageView;
    @ViewInject(R.id.bg_image_view)
    ImageView bgImageView;
    @ViewInject(R.id.applies_container)
    LinearLayout appliesContainer;
    @ViewInject(R.id.list)
    ListView commentListView;
    @ViewInject(R.id.map)
    MapView mapView;
    @ViewInject(R.id.baoming_number)
    Button baomingNumber;
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;

    //------------------------------------------------------------------------------------------------------------
    //生命周期
    //------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map view needs each lifecycle callback forwarded to it, including the saved state
        // here; otherwise it does not create, show, pause or release its map. The other callbacks
        // also forward after the superclass call.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gfhd, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu items exist only once the menu is built, so they are captured here and
        // hideMenuItem runs again now that it can act.
        deleteMenuItem = menu.findItem(R.id.menu_delete);
        jubaoMenItem = menu.findItem(R.id.menu_jubao);
        hideMenuItem();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled in the switch report true; any other item falls back to the superclass
        // result.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                share();
                break;
            case R.id.menu_jubao:
                jubao();
                break;
            case R.id.menu_delete:
                delete();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

//--------------JSON--------------------→
    private String activityjosn;
    /**
     * Parsed form of the "activityjosn" extra. hideMenuItem and fillInfo read it, and it can
     * differ from the activityJSON fetched later.
     */
    private JSONObject intentActivityJSON;

    //------------------------------------------------------------------------------------------------------------
    //初始化
    //------------------------------------------------------------------------------------------------------------
    @Override
    protected void handleIntent(Intent intent) {
        activityId = intent.getIntExtra("activityId", 0);
        //>>------JSON
        activityjosn = intent.getStringExtra("activityjosn");
        intentActivityJSON = JSON.parseObject(activityjosn);
        // Does nothing unless the menu items were already captured in onPrepareOptionsMenu.
        hideMenuItem();
    }
    /**
     * Acts only when both the intent JSON and the menu are present. Example: if the signed-in id
     * is 12 and the intent's "user" is 12, the user is the founder, so the jubao item is hidden
     * and the apply button is relabeled. For any other id, the delete item is hidden instead.
     */
    private void hideMenuItem() {
        if (activityjosn != null && deleteMenuItem != null) {
            int myUserId = globalData.user.getInteger("id");
            if (intentActivityJSON.getInteger("user")!= myUserId) {
                deleteMenuItem.setVisible(false);
            } else {
                jubaoMenItem.setVisible(false);
                applyButton.setText("敲定");
            }
        }
    }


    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable bg = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(bg);
        // With an empty title, the bar shows only the up arrow over the drawable background.
        actionBar.setTitle("");
    }

    @Override
    protected void initUI() {
        activityCommentListAdapter = new ActivityCommentListAdapter(this, comments);
        commentListView.setAdapter(activityCommentListAdapter);

        aMap = mapView.getMap();
        // Map setup waits for the loaded callback before moving the camera. Touches go to the
        // listener that keeps the scroll view from taking over drags.
        aMap.setOnMapLoadedListener(onMapLoadedListener);
        aMap.setOnMapTouchListener(onMapTouchListener);

        // Keeps the list from taking focus inside the surrounding scroll view.
        commentListView.setFocusable(false);

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Only this listener closes the loading dialog, on success or on error. The dialog therefore
     * follows the main activity request alone, not the comments, applies or applied-check
     * requests.
     */
    private APIRequestListener getActivityAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            activityJSON = data.getJSONObject("activity");
            fillInfo();
            loadingDialog.done();
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
            loadingDialog.done();
        }
    };

    private APIRequestListener getCommentsAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Appends rather than replaces; onActivityResult clears the list before refetching so
            // entries are not doubled.
            JSONArray comments = data.getJSONArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                PartyActivity.this.comments.add(comments.getJSONObject(i));
            }
            activityCommentListAdapter.notifyDataSetChanged();
        }
    };

    private APIRequestListener getAppliesAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Appends to applies, then redraws the avatar row from the whole list.
            JSONArray applies = data.getJSONArray("applies");
            for (int i = 0; i < applies.size(); i++) {
                PartyActivity.this.applies.add(applies.getJSONObject(i));
            }
            setApplies();
        }
    };

    private APIRequestListener isAppliedAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Only a true value changes state; false leaves applied at its initial false.
            boolean exist = data.getBoolean("exist");
            if (exist) {
                setApplied(true);
            }
        }
    };

    private APIRequestListener applyAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // The new apply record is added locally, so the avatar row updates without refetching
            // the applies.
            JSONObject apply = data.getJSONObject("apply");
            applies.add(apply);
            setApplies();
            setApplied(true);
            Alert.info("报名成功");
        }

        @Override
        public void onResultError(boolean isOK, JSONObject json, String error) {
            System.out.println("fuck --" + json);
            // The "apply_exist" error has its own message; any other shows the default one.
            if (error.equals("apply_exist")) {
                Alert.info("已报名该活动");
            } else {
                super.onResultError(isOK, json, error);
            }
        }
    };

    private APIRequestListener cancelApplyAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            //-----------------------delete local
            JSONObject apply = data.getJSONObject("apply");
            // Finds the local entry with the same user id and removes only the first match. The ==
            // test covers both ids being null, and equals covers equal values held in distinct
            // Integer objects. If nothing matches, the list stays unchanged but the row is still
            // redrawn.
            Integer applyUser = apply.getInteger("user");
            for (int i = 0; i < applies.size(); i++) {
                Integer user = applies.get(i).getInteger("user");
                if (user == applyUser || (user != null && user.equals(applyUser))) {
                    applies.remove(i);
                    break;
                }
            }
            setApplies();
            setApplied(false);
            Alert.info("取消报名成功");
        }
    };

    private AMap.OnMapLoadedListener onMapLoadedListener = new AMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            // The camera and marker use this fixed coordinate at zoom level 15, not the activity's
            // location field.
            LatLng latLng = new LatLng(32.057236, 118.778074);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            aMap.addMarker(markerOptions);
        }
    };

    private AMap.OnMapTouchListener onMapTouchListener = new AMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // While a finger is down or moving on the map, the scroll view is told not to
            // intercept, so dragging pans the map instead of scrolling the page. Lifting the
            // finger hands scrolling back.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
    };

    @Override
    protected void initData() {

        // Needs activityId from handleIntent and loadingDialog from initUI. The four requests go
        // out back to back and may answer in any order; each listener touches only its own part of
        // the screen.
        activityService = new ActivityService(this);
        int userId = globalData.user.getInteger("id");
        activityService.getActivity(userId, activityId, getActivityAPIRequestListener);
        activityService.getComments(activityId, getCommentsAPIRequestListener);
        activityService.getApplies(activityId, getAppliesAPIRequestListener);
        activityService.isApplied(activityId, globalData.user.getInteger("id"), isAppliedAPIRequestListener);
        loadingDialog.loading("正在加载数据...");
    }

    /**
     * Clicking the baoming_number button opens the comments screen for this activity, without
     * waiting for a result.
     */
    @OnClick(R.id.baoming_number)
    public void goComment(View v) {
        Intent intent = new Intent(this, ActCommentActivity.class);
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

    //评论
    @OnClick(R.id.head_image_view)
    public void comment(View v) {
        // Opened for result, so any return from it triggers onActivityResult, which reloads the
        // comments.
        Intent intent = new Intent(this, GfhdActPublishComment.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("showSoftInput", true);
        startActivityForResult(intent, REQUEST_PARTY_ACTIVITY);
    }

    //浏览
    @OnClick(R.id.time)
    public void goApply(View v) {
        // Opened without a request code; returning from it does not refresh the applies here.
        Intent intent = new Intent(this, ActApplyActivity.class);
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

    @OnClick(R.id.apply_button)
    public void apply(View v) {
        final TipDialog tipDialog = new TipDialog(this);
        // The same button applies or cancels depending on applied. Nothing is sent until the
        // dialog's second button is pressed, and the response listener, not this click, flips the
        // state.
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

    /**
     * Needs activityJSON, so it does nothing until the getActivity response has arrived.
     */
    private void share() {
        if (activityJSON == null) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        // The share URL ends with activityId; the title, content and image come from the fetched
        // activity.
        intent.putExtra("url", "http://app.example:9999/official/" + activityId);
        intent.putExtra("title", activityJSON.getString("name"));
        intent.putExtra("content", activityJSON.getString("description"));
        intent.putExtra("shareImage", activityJSON.getString("poster"));
        // onActivityResult ignores this request code.
        startActivityForResult(intent, REQUEST_CODE_FOR_SHARE);
    }

    private void delete() {
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setMessage("是否确定删除该活动?");
        tipDialog.setButton1("否", null);
        tipDialog.setButton2("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userId = globalData.user.getInteger("id");
                // Only a successful delete closes the screen; on an error the screen stays open.
                activityService.deleteActivity(activityId, userId, new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject json, JSONObject data) {
                        finish();
                    }
                });
            }
        });
        tipDialog.show();
    }

    // 举报功能
    private void jubao() {
        final TipDialog tipDialog = new TipDialog(this);
        // Both branches show the same confirmation and lead to jubaohuodong, so applied does not
        // change the outcome.
        if (!applied) {
            tipDialog.setMessage("是否确定举报该活动?");
            tipDialog.setButton1("否", null);
            tipDialog.setButton2("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    jubaohuodong();
                }
            });
            tipDialog.show();
        } else {
            tipDialog.setMessage("是否确定举报该活动?");
            tipDialog.setButton1("否", null);
            tipDialog.setButton2("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jubaohuodong();
                }
            });
            tipDialog.show();
        }

    }

    private void jubaohuodong() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("jubao", PARTY_ACTIVITY_JUBAO);
        startActivity(intent);

    }

    /**
     * Keeps the flag and the button label in step; every change of applied goes through here.
     */
    private void setApplied(boolean applied) {
        if (applied) {
            applyButton.setText("取消报名");
            this.applied = true;
        } else {
            applyButton.setText("报名");
            this.applied = false;
        }
    }

    //------------------------------------------------------------------------------------------------------------
    //渲染
    //------------------------------------------------------------------------------------------------------------
    private void updateUI() {
        // Expects the fetched activity to carry a "userInfo" object for the founder's name, title
        // and head image.
        JSONObject user = activityJSON.getJSONObject("userInfo");
        nameTextView.setText(ModelFormat.formatUserFullname(user));
        infoTextView.setText(ModelFormat.formatUserTitle(user));
        UserHeadImageLoader.loadUserHeadImage(this, headImageView, user);
        String tag = activityJSON.getString("tags");
        String tagstr = "";

        // Tags are stored joined by "/"; for example, "a/b" becomes "a b " with a trailing space.
        if (!StrKit.isBlank(tag)) {
            String[] tags = tag.split("/");
            for (int i = 0; i < tags.length; i++) {
                tagstr += (tags[i] + " ");
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Timestamp.valueOf needs the time as yyyy-mm-dd hh:mm:ss with an optional fraction and
        // throws IllegalArgumentException otherwise. The output pattern then drops the seconds.
        String timeStr = sdf.format(Timestamp.valueOf(activityJSON.getString("time")));
        timeTextView.setText(timeStr);
        address.setText(activityJSON.getString("location"));
        // The reward must be present, because the Integer is unboxed to int.
        int reward = activityJSON.getInteger("reward");
        paytype.setText(ModelFormat.formatRewardString(reward));
        int myUserId = globalData.user.getInteger("id");
        int founderId = activityJSON.getInteger("user");
        isFounder = founderId == myUserId;
        // Founders keep the sub_part_d section and get the relabeled button. For everyone else
        // that section is removed from the layout and the menu items are checked again.
        if (isFounder) {
            applyButton.setText("敲定");
        } else {
            findViewById(R.id.sub_part_d).setVisibility(View.GONE);
            hideMenuItem();
        }
    }

    private void fillInfo() {
        String posterUrl = activityJSON.getString("poster");
        // The same poster URL is loaded twice: blurred, through a transformation backed by Glide's
        // bitmap pool, into the background, and unchanged into the poster view.
        Glide.with(this).load(posterUrl).bitmapTransform(new BlurTransformation(this, Glide.get(this).getBitmapPool())).into(bgImageView);

        Glide.with(this).load(posterUrl).into(postImageView);

        nameTextView.setText(activityJSON.getString("name"));
        Timestamp time = Timestamp.valueOf(activityJSON.getString("time"));
        // E with Locale.CHINA puts the weekday name, in Chinese, between the date and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINA);

        String timeStr = sdf.format(time);

        timeTextView.setText(timeStr);
        detailTextView.setText(activityJSON.getString("description"));

        address.setText(activityJSON.getString("location"));
        // Here the reward is shown as the raw string, without the formatting that updateUI
        // applies.
        paytype.setText(activityJSON.getString("reward"));
        createtime.setText(activityJSON.getString("create_time"));
        // Read from the JSON passed in the intent, not the fetched activity, so it shows the count
        // as of launch; without that extra the count is left as it is.
        if (intentActivityJSON != null) {
            totalnum.setText(intentActivityJSON.getString("apply_count"));
        }
        baomingNumber.setText(activityJSON.getString("number"));
    }

    private void setApplies() {
        // The row is rebuilt from scratch on each call, so repeated calls after adds or removals
        // never leave stale avatars.
        appliesContainer.removeAllViews();
        // At most seven avatars. Each is 35dp square with 5dp on each side, so a full row needs 7
        // × 45 = 315dp, converted to pixels.
        int appliesLength = Math.min(applies.size(), 7);
        for (int i = 0; i < appliesLength; i++) {
            JSONObject apply = applies.get(i);
            JSONObject user = apply.getJSONObject("userInfo");
            ImageView imageView = new CircleImageView(this);
            int width = DensityUtil.dip2px(this, 35);
            int margin = DensityUtil.dip2px(this, 5);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);

            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            imageView.setLayoutParams(layoutParams);
            // Each avatar keeps its own userInfo, so a click opens that user's profile.
            imageView.setOnClickListener(new OnAppliesUserHeadClickListener(user));
            UserHeadImageLoader.loadUserHeadImage(this, imageView, user);
            appliesContainer.addView(imageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the comment publishing screen matters here. The list is emptied first
        // because the comments listener appends.
        if (requestCode == REQUEST_PARTY_ACTIVITY) {
            comments.clear();
            activityService.getComments(activityId, getCommentsAPIRequestListener);
        }
    }

    /**
     * Holds one applicant's userInfo; a click opens MentorUserInfoActivity with that user's id,
     * which must be present because it is unboxed to int.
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
}

/*
 * Shows one question-and-answer post and lets the user follow it, comment on it, share it, report
 * it or delete it. The post id comes from the launching intent. initData fetches the post, and the
 * first response fills the text, author header and image grid, then starts fetches of applies and
 * comments. Each server reply arrives in an APIRequestListener field that writes shared state
 * (activityJSON, isConcern, imagejson, comments), and the menu, follow button and both adapters
 * read that state. Every request that shows loadingDialog dismisses it in its callback, so
 * loadingDialog must exist, as initUI makes it, before initData runs.
 */
package com.raltetor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.adapter.ActivityCommentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.ActivityService;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.TipDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_question_and_answers)
public class QuestionAndAnswers extends BaseActivity<QuestionAndAnswers> {
    @ViewInject(R.id.name_text_view)
    TextView name;
    @ViewInject(R.id.head_image_view1)
    ImageView headImageView;
    @ViewInject(R.id.info_text_view)
    TextView job;
    @ViewInject(R.id.guanzhu)
    TextView guanzhu;
    @ViewInject(R.id.content_text_view)
    TextView contentTextView;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.applies_container)
    GridView imagecontain;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.conmment)
    Button comment;
    @ViewInject(R.id.answer)
    Button answer;
    @ViewInject(R.id.content_edit_text)
    EditText contentEditText;
    @ViewInject(R.id.list)
    ListView listView;

    /**
     * Both items are reassigned each time the menu is inflated and stay null until then, which is
     * why hideMenuItem checks deleteMenuItem for null.
     */
    MenuItem deleteMenuItem;
    MenuItem jubaoMenItem;

    private boolean applied;
    /**
     * Read from the "qaid" extra with a default of 1, and used by every service call and by the
     * share address.
     */
    private int activityId;
    /**
     * Stays null until the getActivity response arrives, so share and hideMenuItem return early or
     * do nothing before then.
     */
    private JSONObject activityJSON;
    private JSONObject intentActivityJSON;
    private JSONArray appliesJSONArray;
    private JSONArray imageJsonArray;
    /**
     * Holds the server's follow flag as the string "true" or "false", not as a boolean, and is
     * compared by string.
     */
    private String isConcern;
    private ActivityCommentListAdapter activityCommentListAdapter;
    @ViewInject(R.id.list)
    ListView commentListView;
    private ActivityService activityService = new ActivityService(this);
    private List<JSONObject> applies = new ArrayList<>();
    /**
     * Handed to the comment adapter in initUI, then refilled in place by the comments callback,
     * which notifies the adapter.
     */
    private List<JSONObject> comments = new ArrayList<>();
    private GridAdapter adapter;
    /**
     * Backs GridAdapter; filled from the post's "imageFiles" array in the getActivity callback.
     */
    private List<JSONObject> imagejson = new ArrayList<>();


    /**
     * Request code for the comment screen; onActivityResult matches it to reload the comment list.
     */
    public static final int QUES_AND_ANSWER = 4047;
    /**
     * Sent to FeedbackActivity as the "jubao" extra to mark the report as coming from this screen.
     */
    public static final int PARTY_ACTIVITY_JUBAO = 4544;

    /**
     * Gates the applies and comments fetches in the getActivity callback so they start only once;
     * doComment sets it back to true.
     */
    private boolean isFirstLoad = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
        deleteMenuItem = menu.findItem(R.id.menu_delete);
        jubaoMenItem = menu.findItem(R.id.menu_jubao);
        // Both items start hidden, so before the post loads neither delete nor report is offered;
        // hideMenuItem then reveals one of them.
        deleteMenuItem.setVisible(false);
        jubaoMenItem.setVisible(false);
        hideMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing and re-inflating on every preparation starts visibility from the menu resource
        // each time and refreshes the item references, so hideMenuItem acts on the live items.
        menu.clear();
        getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
        deleteMenuItem = menu.findItem(R.id.menu_delete);
        jubaoMenItem = menu.findItem(R.id.menu_jubao);
        deleteMenuItem.setVisible(false);
        jubaoMenItem.setVisible(false);
        hideMenuItem();
        return super.onPrepareOptionsMenu(menu);
    }

    private void hideMenuItem() {
        if (activityJSON != null && deleteMenuItem != null) {
            // The post's "user" id is compared with the signed-in user's id. For example, post
            // user 12 and my id 7 differ, so report is shown and delete hidden; if both are 7,
            // only delete is shown.
            int myUserId = globalData.user.getInteger("id");// 当前用户的Id
            //1.如果活动的用户id与当前用户的id不是同一个，则不能删除，可以举报
            // 2.如果是当前用户自己的活动，则不可以举报。可以删除
            if (activityJSON.getInteger("user") != myUserId) {
                deleteMenuItem.setVisible(false);
                jubaoMenItem.setVisible(true);
            } else {
                deleteMenuItem.setVisible(true);
                jubaoMenItem.setVisible(false);
            }
        }
    }

    /**
     * Both branches build the same confirmation; only the second button gets a listener, and it
     * opens the report screen.
     */
    private void jubao() {
        TipDialog dialog = new TipDialog(this);
        if (!applied) {
            dialog.setMessage("是否确定举报该活动?");
            dialog.setButton1("否", null);
            dialog.setButton2("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jubaohuodong();
                }
            });
            dialog.show();
        } else {
            dialog.setMessage("是否确定举报该活动?");
            dialog.setButton1("否", null);
            dialog.setButton2("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jubaohuodong();
                }
            });
            dialog.show();
        }
    }

    // 删除活动
    private void delete() {
        // On confirmation the delete request is sent with the current user id and a loading dialog
        // appears; the listener's onRequestDone dismisses it.
        TipDialog dialog = new TipDialog(this);
        dialog.setMessage("是否确定删除该贴?");
        dialog.setButton1("否", null);
        dialog.setButton2("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userId = globalData.user.getInteger("id");
                activityService.deleteActivity(activityId, userId,
                        cancelactivityAPIRequestListener);
                loadingDialog.loading(QuestionAndAnswers.this.getString(R.string.waiting));
            }
        });
        dialog.show();
    }

    /**
     * The intent carries only the PARTY_ACTIVITY_JUBAO code under "jubao".
     */
    private void jubaohuodong() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("jubao", PARTY_ACTIVITY_JUBAO);
        startActivity(intent);
    }


    // 分享
    private void share() {
        // The title, text and image all come from activityJSON, so sharing does nothing until the
        // post has loaded.
        if (activityJSON == null) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        // The share address is a fixed base with activityId appended, so id 35 gives a path ending
        // in "/personal/35".
        intent.putExtra("url", "http://mentor.example:9999/personal/" + activityId);
        intent.putExtra("title", activityJSON.getString("name"));
        intent.putExtra("content", activityJSON.getString("description"));
        // The share image is the author's head image, formatted from "userInfo".
        intent.putExtra("shareImage", ModelFormat.formatUserHead(activityJSON.getJSONObject("userInfo")));
        startActivity(intent);
    }


    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable actionBarDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(actionBarDrawable);
        actionBar.setTitle(getString(R.string.qa));
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The extra key is spelled "activityjosn"; a sender must use the same spelling.
        String activityjosn = intent.getStringExtra("activityjosn");
        activityId = intent.getIntExtra("qaid", 1);
        intentActivityJSON = JSON.parseObject(activityjosn);
        // The grid adapter is created here, before the getActivity callback notifies it about
        // loaded images.
        adapter = new GridAdapter(this);
        imagecontain.setAdapter(adapter);
        imagecontain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // 点击图片后跳转到大图显示界面
                                                    Intent intent = new Intent(QuestionAndAnswers.this,SampleImage.class);
                                                    // The clicked position indexes imagejson directly,
                                                    // because getItem returns null.
                                                    intent.putExtra("url",imagejson.get(position).getString("url"));
                                                    intent.putExtra("activityJSON",activityJSON.toString());
                                                    startActivity(intent);
                                                }
                                            }
        );
    }

    @Override
    protected void initUI() {
        // loadingDialog is created here, and initData calls it right after sending its request.
        activityCommentListAdapter = new ActivityCommentListAdapter(this, comments);
        commentListView.setAdapter(activityCommentListAdapter);
        commentListView.setFocusable(false);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initData() {
        // Sends the post request with the current user id, then shows the waiting dialog that the
        // listener's callbacks dismiss.
        int userId = globalData.user.getInteger("id");
        activityService.getActivity(userId, activityId, getActivityAPIRequestListener);
        loadingDialog.loading(this.getString(R.string.waiting));
    }

    // 更新界面内容
    private void updateUI() {
        hideMenuItem();
        // Author name, title line and head image all come from the nested "userInfo" object.
        JSONObject userJSON = activityJSON.getJSONObject("userInfo");
        contentTextView.setText(activityJSON.getString("description"));
        title.setText(activityJSON.getString("name"));
        time.setText(activityJSON.getString("create_time"));
        name.setText(ModelFormat.formatUserFullname(userJSON));
        job.setText(ModelFormat.formatUserTitle(userJSON));
        UserHeadImageLoader.loadUserHeadImage(this,headImageView,userJSON);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // Replaces the raw create_time set above with a "yyyy.MM.dd" date; Timestamp.valueOf needs
        // the JDBC "yyyy-mm-dd hh:mm:ss" form and throws IllegalArgumentException for other text.
        time.setText(formatter.format(Timestamp.valueOf(activityJSON.getString("create_time"))));
    }

    @OnClick(R.id.conmment)
    public void doComment(View v) {
        // Started for a result under QUES_AND_ANSWER so onActivityResult reloads comments;
        // "showSoftInput" is passed as true.
        Intent intent = new Intent(this, AnswersPushCommentActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("showSoftInput", true);
        isFirstLoad = true;
        startActivityForResult(intent, QUES_AND_ANSWER);
    }

    private APIRequestListener getActivityAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Dismisses the loading dialog, then stores the post. Only the "true" case restyles
            // the follow button to orange with the cancel label; otherwise the layout's default
            // look stays.
            loadingDialog.done();
            activityJSON = data.getJSONObject("activity");
            isConcern = activityJSON.getString("isConcern");
            if (isConcern.equals("true")) {
                guanzhu.setBackground(getResources().getDrawable(R.drawable.label_orange_round_bg));
                guanzhu.setText(R.string.cancel_concern);
            }

            // Copies each image object into imagejson; the grid is notified only when there is at
            // least one image.
            imageJsonArray = activityJSON.getJSONArray("imageFiles");
            for (int i = 0; i < imageJsonArray.size(); i++) {
                imagejson.add(imageJsonArray.getJSONObject(i));
            }
            if (imagejson.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            updateUI();


            // On the first response, applies and comments are requested together; their callbacks
            // run independently of each other.
            if (isFirstLoad) {
                isFirstLoad = false;
                activityService.getApplies(activityId, getAppliesAPIRequestListener);
                activityService.getComments(activityId, getCommentsAPIRequestListener);
            }
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            loadingDialog.done();
        }
    };


    private APIRequestListener getAppliesAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // Appends each apply to applies without refreshing any view; errors are ignored.
            appliesJSONArray = data.getJSONArray("applies");
            for (int i = 0; i < appliesJSONArray.size(); i++) {
                applies.add(appliesJSONArray.getJSONObject(i));
            }
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
        }
    };

    private APIRequestListener getCommentsAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            loadingDialog.done();
            // A null "comments" array leaves the list unchanged but still notifies the adapter.
            // Otherwise the list is cleared first, so a reload after commenting replaces the
            // entries rather than duplicating them.
            JSONArray array = data.getJSONArray("comments");
            if (array != null) {
                comments.clear();
                for (int i = 0; i < array.size(); i++) {
                    comments.add(array.getJSONObject(i));
                }
            }
            activityCommentListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            loadingDialog.done();
        }
    };

    // 关注
    @OnClick(R.id.guanzhu)
    public void focus(View v) {
        // Toggles by the current flag: "true" cancels the follow, and anything else, including
        // null, follows. The waiting dialog is dismissed in each listener's onRequestDone.
        String type = "activity";
        int subjectId = activityId;
        int userId = globalData.user.getInteger("id");
        if ("true".equals(isConcern)) {
            activityService.cancelguanzhuActivity(type, subjectId, userId, cancleguanzhuAPIRequestListener);
        } else {
            activityService.guanzhuActivity(type, subjectId, userId, guanzhuAPIRequestListener);
        }
        loadingDialog.loading(this.getString(R.string.waiting));
    }

    // 评论返回后刷新评论列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the comments reload whether the comment screen
        // returns RESULT_OK or is cancelled.
        if (requestCode == QUES_AND_ANSWER) {
            activityService.getComments(activityId, getCommentsAPIRequestListener);
            loadingDialog.loading(this.getString(R.string.loading_data));
        }
    }

    /**
     * On success it reports RESULT_OK to the caller and closes the screen; onRequestDone dismisses
     * the loading dialog.
     */
    private APIRequestListener cancelactivityAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            //删除成功
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }

        @Override
        public void onRequestDone() {
            super.onRequestDone();
            loadingDialog.done();
        }
    };

    /**
     * A successful follow sets isConcern to "true" and gives the button the same orange cancel
     * look used by the initial load, so the next tap cancels.
     */
    private APIRequestListener guanzhuAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            //修改按钮状态
            isConcern = "true";
            guanzhu.setBackground(getResources().getDrawable(R.drawable.label_orange_round_bg));
            guanzhu.setText(R.string.cancel_concern);
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }

        @Override
        public void onRequestDone() {
            super.onRequestDone();
            loadingDialog.done();
        }
    };

    /**
     * The inverse of the follow listener: sets isConcern to "false" and restores the gray
     * add-follow look.
     */
    private APIRequestListener cancleguanzhuAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            //修改按钮状态
            isConcern = "false";
            guanzhu.setBackground(getResources().getDrawable(R.drawable.label_gray_round_bg));
            guanzhu.setText(R.string.add_concern);
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }

        @Override
        public void onRequestDone() {
            super.onRequestDone();
            loadingDialog.done();
        }
    };


    /**
     * Reads the outer activity's imagejson directly, so it needs no list of its own.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * -1 means no position is selected.
         */
        private int selectedPosition = -1;
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private boolean shape;

        /**
         * Returns imagejson.size() in every case: 4 images give 4, 9 give 9, and 12 give 12.
         */
        public int getCount() {
            if (imagejson.size() != 9) {
                return imagejson.size();
            }
            return 9;
        }

        /**
         * Returns null; the grid click listener reads imagejson by position instead.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        /**
         * GridView Item设置
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when there is no recycled view; otherwise the ImageView
            // cached in the tag is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int number = Math.min(imagejson.size(), 6);

            // Loads the url at this position, under a fixed image host, into the cell's ImageView;
            // Glide cancels an older load on a recycled view.
            if (imagejson.size() > 0) {
                for (int i = 0; i < imagejson.size(); i++) {
                    Glide.with(context).load("http://images.example/" + imagejson.get(position).getString("url")).into(holder.image);
                }
            }
            return convertView;
        }

        /**
         * Caches the cell's ImageView so getView can skip findViewById for recycled cells.
         */
        public class ViewHolder {
            public ImageView image;
        }
    }
}

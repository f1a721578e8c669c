/*
 * Shows one gossip post with its images, comments and follow state, and lets the user comment,
 * follow, share, report or delete it. handleIntent reads the post id and wires the image grid,
 * then getData sends two independent requests: one fills gossipJSON and imagejson, the other fills
 * comments. gossipJSON is shared state: until it arrives, share does nothing and the menu keeps
 * delete and report hidden. hideMenuItem picks delete or report from the post's author. The
 * comment-writing and report screens are started for a result, and their return triggers getData
 * again, so the post and comments reload.
 */
package com.raltetor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.adapter.GossipCommentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.ActivityService;
import com.raltetor.service.GossipService;
import com.raltetor.util.DensityUtil;
import com.raltetor.view.TipDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_financial)
public class FinancialActivity extends BaseActivity<FinancialActivity> {
    /**
     * Result code FinancialPushcommentActivity sets after a successful comment; this class never
     * compares against it.
     */
    public static final int REQUEST_CODE_FINANCIA = 0x11C0;
    /**
     * Request code for the share screen; onActivityResult does nothing special for it, so sharing
     * causes no reload.
     */
    public static final int REQUEST_CODE_FOR_SHARE = 0x11BF;
    /**
     * Sent to FeedbackActivity as the "jubao" extra, and also used as the request code for the
     * comment-writing screen, which is what makes onActivityResult reload after that screen
     * closes.
     */
    public static final int PARTY_ACTIVITY_JUBAO = 4544;
    /**
     * Both menu items are reassigned each time the menu is inflated, so hideMenuItem always
     * toggles the items currently shown.
     */
    MenuItem deleteMenuItem;
    MenuItem jubaoMenItem;
    private GossipService gossipService = new GossipService(this);
    private ActivityService activityService = new ActivityService(this);
    private int gossipId;
    /**
     * Null until getGossip succeeds; share and hideMenuItem test for null before using it.
     */
    private JSONObject gossipJSON;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.list)
    ListView listView;
    @ViewInject(R.id.content_text_view)
    TextView contentTextView;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.content_edit_text)
    EditText contentEditText;
    @ViewInject(R.id.tucao)
    Button tucao;
    @ViewInject(R.id.guanzhu)
    TextView guanzhu;
    @ViewInject(R.id.applies_container)
    GridView imagecontain;
    /**
     * Held by reference by gossipCommentListAdapter, so every change is made in place and followed
     * by notifyDataSetChanged.
     */
    private List<JSONObject> comments = new ArrayList<JSONObject>();
    /**
     * Backs GridAdapter and the grid's click handler, which index into it by grid position.
     */
    private List<JSONObject> imagejson = new ArrayList<JSONObject>();

    private GossipCommentListAdapter gossipCommentListAdapter;
    private boolean applied;
    private JSONArray imageJsonArray;
    /**
     * Kept as the string "true" or "false" and compared as a string; the follow listeners
     * overwrite it after a successful change.
     */
    private String isConcern;
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
        deleteMenuItem = menu.findItem(R.id.menu_delete);
        jubaoMenItem = menu.findItem(R.id.menu_jubao);
        // Both items start hidden, so neither shows until gossipJSON has arrived and hideMenuItem
        // has chosen one.
        deleteMenuItem.setVisible(false);
        jubaoMenItem.setVisible(false);
        this.hideMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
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
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Asks for confirmation, then jubaohuodong opens the feedback screen; "no" passes a null
     * listener.
     */
    private void jubao() {
        TipDialog tipDialog = new TipDialog(this);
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
     * Asks for confirmation before sending the delete request; the result is handled by
     * deleteGossipAPIRequestListener.
     */
    private void delete() {
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setMessage("是否确定删除该帖?");
        tipDialog.setButton1("否", null);
        tipDialog.setButton2("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gossipService.deleteGossip(gossipId, deleteGossipAPIRequestListener);
                // The loading dialog opens after the request is sent and is closed in
                // deleteGossipAPIRequestListener.onRequestDone, whether the request succeeds or
                // fails.
                loadingDialog.loading(getString(R.string.waiting));
            }
        });
        tipDialog.show();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time it is prepared, so the item fields
        // point at fresh items; without clear, every item would be added a second time.
        menu.clear();
        getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
        deleteMenuItem = menu.findItem(R.id.menu_delete);
        jubaoMenItem = menu.findItem(R.id.menu_jubao);
        deleteMenuItem.setVisible(false);
        jubaoMenItem.setVisible(false);
        this.hideMenuItem();
        return super.onPrepareOptionsMenu(menu);
    }

    // The author of the post may delete it; everyone else may report it.
    private void hideMenuItem() {
        if (gossipJSON == null || deleteMenuItem == null) {
            return;
        }
        int myUserId = globalData.user.getInteger("id");
        // The getString null check keeps a missing "user" from being unboxed; getInteger's Integer
        // is unboxed for the == comparison with the int id.
        if (gossipJSON.getString("user") != null && gossipJSON.getInteger("user") == myUserId) {
            deleteMenuItem.setVisible(true);
            jubaoMenItem.setVisible(false);
        } else {
            deleteMenuItem.setVisible(false);
            jubaoMenItem.setVisible(true);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Falls back to post id 1 when the extra is missing.
        gossipId = intent.getIntExtra("gossipId", 1);
        // The grid adapter must exist before getData's callback runs, because that callback calls
        // adapter.notifyDataSetChanged.
        this.adapter = new GridAdapter(this);
        imagecontain.setAdapter(this.adapter);
        imagecontain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(FinancialActivity.this, SampleImage.class);
                // The image url is passed as stored, without the host prefix that
                // GridAdapter.getView adds for display.
                intent.putExtra("url", imagejson.get(position).getString("url"));
                // gossipJSON comes with the images, so it is set once an image can be tapped.
                intent.putExtra("activityJSON", gossipJSON.toString());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(drawable);
        actionBar.setTitle(getString(R.string.gossip));
    }

    @Override
    protected void initUI() {
        // The adapter shares the comments list, so later refills in getData and inserts in
        // commentAPIRequestListener show up after a notify.
        gossipCommentListAdapter = new GossipCommentListAdapter(this, comments);
        listView.setAdapter(gossipCommentListAdapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * Reloads the post and its comments; called at start and again from onActivityResult.
     */
    private void getData() {
        int userId = globalData.user.getInteger("id");
        gossipService.getGossip(userId,gossipId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                gossipJSON = data.getJSONObject("gossip");
                isConcern = gossipJSON.getString("isConcern");
                // Only "true" changes the follow button; any other value leaves the look the
                // layout or the last listener gave it.
                if (isConcern.equals("true")) {
                    guanzhu.setBackground(getResources().getDrawable(R.drawable.label_orange_round_bg));
                    guanzhu.setText(R.string.cancel_concern);
                } 
                imageJsonArray = gossipJSON.getJSONArray("imageFiles");
                // Cleared before refilling, so a reload replaces the images instead of appending
                // duplicates.
                imagejson.clear();
                for (int i = 0; i < imageJsonArray.size(); i++) {
                    imagejson.add(imageJsonArray.getJSONObject(i));
                }
                // The grid is notified only when there is at least one image; with zero images it
                // is not refreshed here.
                if (imagejson.size()>0){
                    adapter.notifyDataSetChanged();
                }
                // Updates the current item fields; the shown menu is also rebuilt by
                // onPrepareOptionsMenu, which calls hideMenuItem again.
                hideMenuItem();
                fillInfo();
            }
            
            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
              Log.e("出错了么","出错了么");  
            }
            
            @Override
            public void onRequestDone() {
                super.onRequestDone();
            }
        });
        // Sent right after getGossip without waiting for it, so the two callbacks may arrive in
        // either order.
        gossipService.getComments(gossipId, new APIRequestListener() {
             @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {

            }

            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                JSONArray array = data.getJSONArray("comments");
                // A null array leaves the previous comments in place, but the list is still
                // notified.
                if (array!=null){
                    comments.clear();
                    for (int i=0;i<array.size();i++){
                        comments.add(array.getJSONObject(i));
                    }
                }
                gossipCommentListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills the title, text and date from gossipJSON, so it must only run after gossipJSON is set.
     */
    private void fillInfo() {
        String content = gossipJSON.getString("content");
        contentTextView.setText(content);
        title.setText(gossipJSON.getString("name"));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // Timestamp.valueOf needs the JDBC form "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and throws
        // IllegalArgumentException otherwise; the result is shown as year, month and day joined by
        // dots.
        String timeStr = fmt.format(Timestamp.valueOf(gossipJSON.getString("time")));
        time.setText(timeStr);

        hideMenuItem();
    }

    /**
     * Handles comments sent from this screen's own input box.
     */
    private APIRequestListener commentAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject commentJSON = data.getJSONObject("comment");
            // Inserted at index 0, so the newest comment appears at the top without reloading the
            // list.
            comments.add(0, commentJSON);
            gossipCommentListAdapter.notifyDataSetChanged();
        }
    };

    @OnClick(R.id.send)
    public void doComment(View v) {
        // Empty text sends nothing; the field is cleared before the request, so on failure the
        // typed text is not restored.
        String content = contentEditText.getText().toString();
        if (content.length() == 0) {
            return;
        }
        contentEditText.setText("");
        int userId = globalData.user.getInteger("id");
        gossipService.comment(gossipId, userId, content, commentAPIRequestListener);
    }

    @OnClick(R.id.tucao)
    public void tucao(View v) {
        // Started with PARTY_ACTIVITY_JUBAO as request code; on return, onActivityResult calls
        // getData so the new comment appears.
        Intent intent = new Intent(this, FinancialPushcommentActivity.class); 
        intent.putExtra("gossipId", gossipId);
        startActivityForResult(intent, PARTY_ACTIVITY_JUBAO);
    }

    
    @OnClick(R.id.tougao)
    public void tougao(View v) {
        Intent intent = new Intent(this,TalkActivity.class);
        // Passes globalData.gossipUser serialized as a JSON string under "userJSON".
        intent.putExtra("userJSON",globalData.gossipUser.toJSONString());
        startActivity(intent);  
    }
   
    @OnClick(R.id.guanzhu)
    public void focus(View v) {
        // The subject is this post, sent with type "gossip"; isConcern chooses between following
        // and unfollowing.
        String type = "gossip";
        int subjectId = gossipId;
        int userId = globalData.user.getInteger("id");
        if ("true".equals(isConcern)) {
            activityService.cancelguanzhuActivity(type, subjectId, userId, cancleguanzhuAPIRequestListener);
        } else {
            activityService.guanzhuActivity(type, subjectId, userId, guanzhuAPIRequestListener);
        }
        // The dialog is closed by the onRequestDone of whichever follow listener was used.
        loadingDialog.loading(getString(R.string.waiting));
    }

    private void share() {
        // Needs gossipJSON; before the post loads, or when its load failed, there is nothing to share.
        if (gossipJSON == null) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        // The shared link is built from gossipId, and the text from the loaded post content.
        intent.putExtra("url", "http://app.example:9999/gossip/" + gossipId);
        intent.putExtra("title", "门徒八卦");
        intent.putExtra("content", gossipJSON.getString("content"));
        intent.putExtra("shareImage", R.drawable.gossip_image);
        startActivityForResult(intent, REQUEST_CODE_FOR_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not the result code, so leaving the comment screen
        // with back also reloads.
        if (requestCode == PARTY_ACTIVITY_JUBAO) {
            getData();
        }
    }

    /**
     * Handles the delete request started from delete's confirmation dialog.
     */
    private APIRequestListener deleteGossipAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            // RESULT_OK tells the calling screen the post was deleted before this one closes.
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
     * isConcern and the button change only on success; on error the previous follow state stays.
     */
    private APIRequestListener guanzhuAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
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
     * Mirror of guanzhuAPIRequestListener, restoring the unfollowed look and setting isConcern to
     * "false".
     */
    private APIRequestListener cancleguanzhuAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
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

    
    private void loadIamge() {
        int count = Math.min(imagejson.size(), 7);
        for (int i = 0; i < count; i++) {
            ImageView coverImageView = new CircleImageView(this);
            int size = DensityUtil.dip2px(this, 35);
            int margin = DensityUtil.dip2px(this, 5);
            LinearLayout.LayoutParams coverlayoutParams = new LinearLayout.LayoutParams(size,
                    size);
            coverlayoutParams.leftMargin = margin;
            coverlayoutParams.rightMargin = margin;
            coverImageView.setLayoutParams(coverlayoutParams);
            String url = "http://images.example/" + imagejson.get(i).getString("url");

            Glide.with(this).load(url).into(coverImageView);
            imagecontain.addView(coverImageView);
        }
    }

    /**
     * Created in handleIntent and notified from getData.
     */
    private FinancialActivity.GridAdapter adapter;
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private Context context;
        /**
         * Starts at -1; it is only stored and returned, and getView does not read it.
         */
        private int selectedPosition = -1;
        private boolean shape;
        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            int maxCount=9;
            // Both branches return imagejson.size(), so the grid has exactly one cell per image.
            return (imagejson.size() == maxCount) ? imagejson.size() : imagejson.size();
        }

        @Override
        public Object getItem(int arg0) {
            // No item objects or ids are given; the click handler reads imagejson by position
            // instead.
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

        private LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FinancialActivity.GridAdapter.ViewHolder holder;
            // Inflates a cell only when no recycled view exists, and caches the ImageView in a
            // ViewHolder on the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new FinancialActivity.GridAdapter.ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (FinancialActivity.GridAdapter.ViewHolder) convertView.getTag();
            }
            int count = Math.min(imagejson.size(), 6);
            if (imagejson.size() > 0) {
                for (int i = 0; i < imagejson.size(); i++) {
                    // The url is the image host joined with the stored url, and the image for this
                    // cell comes from position.
                    String url = "http://images.example/" + imagejson.get(position).getString("url");
                    Glide.with(context).load(url).into(holder.image);
                }
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }
}

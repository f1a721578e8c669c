/*
 * Shows suggested users as a stack of three cards, with the front card holding the current user.
 * TinderService fills a queue that nextCard takes from. Yes, no and later all slide the front card
 * up, and the animation's end advances the queue. showBottom switches the area under the stack
 * between buttons, the agree panel, the wait panel and the no-more tip.
 */
package com.raltetor.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.TinderService;
import com.raltetor.view.UserCardView;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_tinder)
public class TinderActivity extends BaseActivity<TinderActivity> {
    @ViewInject(R.id.card_1)
    UserCardView backCard;

    @ViewInject(R.id.card_2)
    UserCardView middleCard;

    @ViewInject(R.id.card_3)
    UserCardView frontCard;

    @ViewInject(R.id.button_group)
    View buttonGroup;

    @ViewInject(R.id.no_more_tip)
    TextView noMoreTip;

    @ViewInject(R.id.agree_part)
    View agreePart;

    @ViewInject(R.id.wait_part)
    View waitPart;

    /**
     * Queue of users not yet shown on the front card; currentUser is the one on screen and stays
     * null until the first card is filled.
     */
    private List<JSONObject> users = new ArrayList<>();
    private JSONObject currentUser;
    /**
     * Cursor sent with each list request; it starts at 0.
     */
    private int lastId = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("发现更多的人");
    }

    @Override
    protected void initData() {
        loadTinderList();
    }

    private void loadTinderList(){
        int userId = globalData.user.getInteger("id");
        new TinderService(this).getTinderList(userId, lastId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                JSONArray userArray = data.getJSONArray("users");
                for (int i = 0; i < userArray.size(); i ++){
                    users.add(userArray.getJSONObject(i));
                }
                if(currentUser == null){
                    nextCard();
                }
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {

            }
        });
    }

    /**
     * Makes exactly one of the four bottom views visible; a view outside this set hides all four.
     */
    private void showBottom(View contentView){
        View[] contentViews = {buttonGroup, noMoreTip, agreePart, waitPart};
        for (View v : contentViews){
            if(v == contentView){
                v.setVisibility(View.VISIBLE);
            }else{
                v.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.yes, R.id.no, R.id.later})
    public void loadNextCard(View v) {

        Animation animation = new TranslateAnimation(0f, 0f, 0f, -frontCard.getHeight());
        animation.setDuration(500);
        animation.setAnimationListener(animationListener);
        frontCard.startAnimation(animation);
    }

    @OnClick({R.id.like})
    public void like(View v) {
        showBottom(agreePart);
    }

    /**
     * Moves the queue head onto the front card and previews the next user on the middle card. The
     * back card is hidden when fewer than two users remain. Example: with 2 queued, one is
     * removed, the middle card shows the other, the back card is hidden and the buttons show. An
     * empty queue leaves every view as it is.
     */
    private void nextCard(){
        if(users.size() > 0){
            currentUser = users.remove(0);
            frontCard.setUserJSON(currentUser);
            if(users.size() > 0){
                middleCard.setUserJSON(users.get(0));
                if(users.size() < 2){
                    backCard.setVisibility(View.GONE);
                }
                showBottom(buttonGroup);
            }else {
                middleCard.setVisibility(View.GONE);
                backCard.setVisibility(View.GONE);
                showBottom(noMoreTip);
            }
        }
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            nextCard();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}

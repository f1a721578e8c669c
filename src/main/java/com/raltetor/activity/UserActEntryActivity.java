/*
 * Shows a fixed two-row menu of the user's activities, built locally in initData with no request.
 * Tapping a row opens the screen for that row's position.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.UserActEntryListAdatper;
import com.raltetor.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_user_act_entry)
public class UserActEntryActivity extends BaseActivity<UserActEntryActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    private UserActEntryListAdatper userActEntryListAdatper;

    /**
     * The same list is given to the adapter in initUI, so initData only has to fill it and notify.
     */
    private List<JSONObject> data = new ArrayList<JSONObject>();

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

        actionBar.setTitle("我的活动");
    }


    @Override
    protected void initUI() {
        userActEntryListAdatper = new UserActEntryListAdatper(this, data);
        listView.setAdapter(userActEntryListAdatper);
    }

    @Override
    protected void initData() {
        // icons and titles are paired by index, and the resulting row order must match the
        // position cases in onItemClick.
        int[] icons = {R.drawable.found, R.drawable.personal_invitation};
        String[] titles = {"个人邀约", "发现活动"};
        for (int i = 0; i < icons.length; i ++){
            JSONObject json = new JSONObject();
            json.put("icon", icons[i]);
            json.put("title", titles[i]);
            data.add(json);
        }
        userActEntryListAdatper.notifyDataSetChanged();
    }

    @OnItemClick({R.id.list})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // This plain ListView has no header row, so the position is the data index: 0 opens
        // MyInviteActivity and 1 opens MyActActivity.
        switch (position){
            case 0:
                startActivity(new Intent(this, MyInviteActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, MyActActivity.class));
                break;
            default:
                break;
        }
    }
}

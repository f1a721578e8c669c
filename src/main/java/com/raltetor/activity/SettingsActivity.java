/*
 * Settings screen with an up arrow in the action bar, a one-entry list that leads to feedback, and
 * a quit button that returns a logout flag to the calling screen. initUI binds the adapter to the
 * data list, and initData then adds the single entry and refreshes, so the adapter must exist
 * before initData runs.
 */
package com.raltetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.SettingsListAdapter;
import com.raltetor.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity<SettingsActivity> {

    @ViewInject(R.id.copy_right_text_view)
    TextView copyRightTextView;

    @ViewInject(R.id.list)
    ListView listView;

    private SettingsListAdapter settingsListAdapter;

    private List<JSONObject> data = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in initActionBar simply closes this screen.
            case android.R.id.home:

                finish();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void initActionBar() {

        // 启用自定义ActionBar
        final ActionBar actionBarSupport = getSupportActionBar();
        actionBarSupport.setDisplayHomeAsUpEnabled(true);
        Drawable bg = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBarSupport.setBackgroundDrawable(bg);
        actionBarSupport.setTitle("应用设置");
    }

    @Override
    protected void initUI() {
        // The adapter shares data, so rows added later show up after notifyDataSetChanged.
        this.settingsListAdapter = new SettingsListAdapter(this, data);
        this.listView.setAdapter(settingsListAdapter);
    }

    @Override
    protected void initData() {

        JSONObject obj = new JSONObject();
        obj.put("title", "反馈");

        this.data.add(obj);

        // Relies on initUI having already created settingsListAdapter; otherwise this call would
        // hit a null adapter.
        this.settingsListAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            // Position 0 is the "反馈" entry added in initData and is the only row.
            case 0:
                this.startActivity(new Intent(this, FeedbackActivity.class));
                break;
        }
    }

    @OnClick(R.id.quit_btn)
    public void quit(View view) {

        // The caller receives RESULT_CANCELED together with the "logout" extra set to true.
        Intent data = new Intent();
        data.putExtra("logout", true);
        this.setResult(Activity.RESULT_CANCELED, data);

        this.finish();
    }
}

/*
 * Lists bank names from globalData.banks and hands the tapped name back to the caller as the
 * "bank" extra, then closes.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_pick_bank)
public class PickBankActivity extends BaseActivity<PickBankActivity>{

    @ViewInject(R.id.list)
    ListView listView;

    private JSONArray banks;
    private ArrayAdapter<String> adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable bg = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(bg);
        actionBar.setTitle("选择银行");
    }

    @Override
    protected void initUI() {
        banks = globalData.banks;
        // Copying into a String[] requires every element of the JSONArray to be a String;
        // otherwise toArray throws ArrayStoreException.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, banks.toArray(new String[0]));
        listView.setAdapter(adapter);
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
        // The position indexes banks directly, because the adapter was built from the same array
        // in the same order.
        String bank = banks.getString(position);
        Intent intent = new Intent();
        intent.putExtra("bank", bank);
        // Result code 0 equals Activity.RESULT_CANCELED, so callers must look for the "bank" extra
        // rather than check for RESULT_OK.
        setResult(0, intent);
        finish();
    }
}

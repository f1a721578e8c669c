/*
 * Shows a donation screen whose content comes entirely from the activity_credit_donate layout,
 * under a back-enabled action bar; the up arrow finishes it and other menu items go to the base
 * class.
 */
package com.raltetor.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import me.xiaonian.android.ioc.ContentView;

@ContentView(R.layout.activity_credit_donate)
public class CreditDonateActivity extends BaseActivity<CreditDonateActivity> {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("捐款");
    }


}

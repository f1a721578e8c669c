/*
 * Edits the current user's tags. handleIntent puts the tags passed in as a string array into
 * AddTagsView, and each result arriving for request code 34944 adds one more tag. The complete
 * menu item joins the view's tags with "/" and sends them through UserService, showing the loading
 * dialog while the request runs. On success the activity returns the tags as a string array with
 * result code 0 and finishes.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.service.UserService;
import com.raltetor.view.AddTagsView;

import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

@ContentView(R.layout.activity_edit_tag)
public class EditTagActivity extends BaseActivity<EditTagActivity> {

    public final static int REQUEST_CODE_FOR_PICK_TAG = 2098;

    private UserService userService = new UserService(this);

    @ViewInject(R.id.add_tag_view)
    AddTagsView addTagsView;

    /**
     * Created in initUI, so saveTags can only be used after initUI has run.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 34944 that carry a data Intent add a tag; any other result
        // is ignored.
        if (requestCode == 34944 && data != null) {
            String tag = data.getStringExtra("tag");
            addTagsView.addTag(tag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_tag, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            case android.R.id.home: finish(); break;
            case R.id.menu_complete: saveTags(); break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A null or empty extra adds nothing. addTagsView must already be injected when this runs.
        String[] oldTags = intent.getStringArrayExtra("tags");
        if (oldTags != null && oldTags.length > 0) {
            for (String tag : oldTags) {
                addTagsView.addTag(tag);
            }
        }
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("编辑标签");
    }

    @Override
    protected void initUI() {
        loadingDialog = new LoadingDialog(this);
    }

    private void saveTags() {
        // Puts "/" between tags, so [a, b, c] gives "a/b/c" and an empty list gives the empty
        // string.
        String tags = "";
        List<String> tagArray = addTagsView.getTags();
        for (int i = 0; i < tagArray.size(); i++) {
            if (i > 0) {
                tags += "/";
            }
            tags += tagArray.get(i);
        }

        // A final copy, so the anonymous listener can capture it.
        final String newTags = tags;
        int userId = globalData.user.getInteger("id");
        userService.updateUserTags(userId, newTags, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                loadingDialog.done();

                String[] tagsArray = new String[]{};
                // The length check matters because "".split("/") returns one empty element.
                // Without it, an empty tag list would come back as one blank tag.
                if (newTags.length() > 0) {
                    tagsArray = newTags.split("/");
                }
                Intent dataIntent = new Intent();
                dataIntent.putExtra("tags", tagsArray);
                setResult(0, dataIntent);
                finish();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String message) {
                loadingDialog.done();
                super.onResultError(requestOK, json, message);
            }
        });
        // Shown after the request is issued. Either callback calls done().
        loadingDialog.loading("正在提交...");

    }
}

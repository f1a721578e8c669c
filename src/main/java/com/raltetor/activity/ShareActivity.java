package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.raltetor.R;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.umeng.socialize.ShareAction;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * Shares a page (extras url, title, content, shareImage: a drawable id or an image url) to WeChat
 * or QQ through the share SDK, or a text (extra smsContent, else title and url) by SMS.
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity<ShareActivity> {

    private String url;
    private String title;
    private String content;
    private String smsContent;
    private Object shareImage;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        smsContent = intent.getStringExtra("smsContent");
        shareImage = intent.getExtras().get("shareImage");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("分享");
    }

    /**
     * Each platform button carries its platform name as its tag.
     */
    @OnClick({R.id.share_weixin, R.id.share_weixin_circle, R.id.share_qq, R.id.share_qzone})
    public void share(View view) {
        new ShareAction(this).setPlatform((String) view.getTag())
                .withTitle(title).withText(content).withTargetUrl(url).withMedia(shareImage)
                .share(new ShareAction.ShareListener() {
                    @Override
                    public void onResult(String platform) {
                        Alert.info("分享成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        Alert.info("分享失败");
                    }
                });
    }

    @OnClick(R.id.share_sms)
    public void shareBySms(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", smsContent != null ? smsContent : title + " " + url);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.cancel)
    public void cancel(View view) {
        finish();
    }
}

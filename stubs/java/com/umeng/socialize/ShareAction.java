/*
 * Stand-in for the share call of the Umeng social-share SDK (not served by any registry), with
 * only what ShareActivity uses. It reaches no other app: share() answers the listener at once as
 * if the chosen platform had taken the share.
 */
package com.umeng.socialize;

import android.app.Activity;

public class ShareAction {

    public interface ShareListener {
        void onResult(String platform);

        void onError(String platform, Throwable throwable);
    }

    private String platform;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    /** A drawable id or an image url. */
    public ShareAction withMedia(Object image) {
        return this;
    }

    public void share(ShareListener listener) {
        listener.onResult(platform);
    }
}

/*
 * Toggles a fan of four buttons around i_want_button: one click slides them out to fixed offsets
 * and shows them, and the next slides them back and hides them. isSpread records which state the
 * fan is in. animTranslate builds each 300 ms slide and, when it ends, moves the view for real by
 * setting its margins.
 */
package com.raltetor.activity;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_path)
public class PathActivity extends BaseActivity<PathActivity>{

    @ViewInject(R.id.apprentice_button)
    View apprenticeButton;

    @ViewInject(R.id.master_button)
    View masterButton;

    @ViewInject(R.id.invite_button)
    View inviteButton;

    @ViewInject(R.id.talk_button)
    View talkButton;

    @ViewInject(R.id.i_want_button)
    View iWantButton;

    private boolean isSpread = false;

    @OnClick(R.id.i_want_button)
    public void iWant(View v) {
        // The anchor is the button's top-left corner plus a tenth of its width, with the width
        // used for both axes. The offsets below are raw pixels; for example, the master button
        // ends at (rx, ry - 180).
        int rx = (int)iWantButton.getX() + (iWantButton.getWidth() / 10);
        int ry = (int)iWantButton.getY() + (iWantButton.getWidth() / 10);
        if (!isSpread) {
            isSpread = true;
            masterButton.setVisibility(View.VISIBLE);
            masterButton.startAnimation(animTranslate(0, -80 - 100, rx, ry - 80 - 100, masterButton));
            apprenticeButton.setVisibility(View.VISIBLE);
            apprenticeButton.startAnimation(animTranslate(-26 - 130, -90, rx - 26 - 130, ry - 90, apprenticeButton));
            inviteButton.setVisibility(View.VISIBLE);
            inviteButton.startAnimation(animTranslate(-26 - 130, 90, rx - 26 - 130, ry + 90, inviteButton));
            talkButton.setVisibility(View.VISIBLE);
            talkButton.startAnimation(animTranslate(0, 80 + 100, rx, ry + 80 + 100, talkButton));
        } else {
            // Each reverse slide is the negation of its spread offset, and the final margins
            // return every button to the anchor, where onAnimationEnd hides it.
            isSpread = false;
            masterButton.startAnimation(animTranslate(0, 80 + 100, rx, ry, masterButton));
            apprenticeButton.startAnimation(animTranslate(26 + 130, 90, rx, ry, apprenticeButton));
            inviteButton.startAnimation(animTranslate(26 + 130, -90, rx, ry, inviteButton));
            talkButton.startAnimation(animTranslate(0, -80 - 100, rx, ry, talkButton));
        }
    }

    /**
     * toX and toY are relative pixel deltas for the slide; fX and fY are the left and top margins
     * the view keeps afterwards.
     */
    protected Animation animTranslate(float toX, float toY, final int fX, final int fY, final View view) {
        Animation animationTranslate;
        animationTranslate = new TranslateAnimation(0, toX, 0, toY);
        animationTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new RelativeLayout params carry only the size and margins, dropping any
                // layout rules. clearAnimation removes the transform so the view is not shifted
                // twice.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
                layoutParams.setMargins(fX, fY, 0, 0);
                view.setLayoutParams(layoutParams);
                view.clearAnimation();
                // isSpread is read only when the animation ends, so a second click before then
                // changes whether the view gets hidden.
                if (!isSpread) {
                    view.setVisibility(View.GONE);
                }
            }
        });

        animationTranslate.setDuration(300);
        return animationTranslate;
    }


}

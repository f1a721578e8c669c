/*
 * Stand-in for the ViewPager subclass of the photo-browsing code the app was written against (not
 * served by any registry): a plain ViewPager.
 */
package com.king.photo.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.raltetor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of banner images. Each page is the ImageView itself.
 */
public class BannerViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<ImageView> views = new ArrayList<>();

    public BannerViewPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the pages with the given list (kept, not copied) and refreshes the pager.
     */
    public void addView(ArrayList<ImageView> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on a change, since the same views may move to other positions.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = views.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

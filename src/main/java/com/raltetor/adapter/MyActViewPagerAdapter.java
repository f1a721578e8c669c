package com.raltetor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the "my activities" screen, served from the caller's own fragment list: fragments the
 * caller adds show after notifyDataSetChanged.
 */
public class MyActViewPagerAdapter extends ViewPagerAdapter {

    public MyActViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        setData(fragments);
    }
}

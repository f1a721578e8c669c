/*
 * Supplies a ViewPager with fragments registered in display order, each paired with a
 * caller-chosen integer id and a title. Three parallel lists are kept aligned by index, so
 * position i refers to the same entry in all three.
 */
package com.raltetor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<Integer> fragmentIds = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to all three lists together, which keeps their indices aligned; the new entry's
     * position is the old count.
     */
    public void addFragment(int id, String title, Fragment fragment) {
        fragments.add(fragment);
        fragmentIds.add(id);
        titles.add(title);
    }

    /**
     * A linear scan returns the first position whose id matches, or -1 if none does. Unboxing the
     * stored Integer makes == compare values.
     */
    public int findPositionById(int id) {
        int position = -1;
        for (int i = 0; i < fragmentIds.size(); i++) {
            if (fragmentIds.get(i) == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    public int getItemId(int position) {
        return fragmentIds.get(position);
    }

    public String getItemTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

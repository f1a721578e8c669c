/*
 * Backs a ViewPager with a list of ready-made fragments and an optional array of page titles, and
 * FragmentStatePagerAdapter asks getItem for each fragment by index. Callers change the pages
 * through setData, addFragment or removeFragment. They then need notifyDataSetChanged for the
 * pager to pick up the new count and pages.
 */
package com.raltetor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> ftLists = new ArrayList<>();//存储Fragment实例的list。
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ftLists.get(position);
    }

    @Override
    public int getCount() {
        return ftLists.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so removed or moved fragments are not kept.
        return POSITION_NONE;
    }

    /**
     * Stores the caller's list itself, so later addFragment and removeFragment calls change that
     * same list.
     */
    public void setData(List<Fragment> ftLists){
        this.ftLists = ftLists;
    }

    public void setTitles(String[] titles){
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional and need not match the page count. A missing or out-of-range title
        // gives null.
        if (titles != null && position >= 0 && position < titles.length){
            return titles[position];
        }
        return null;
    }

    public void addFragment(Fragment fragment) {
        // Null fragments are skipped, so getItem never hands the pager a null page.
        if (fragment != null) {
            ftLists.add(fragment);
        }
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            ftLists.remove(fragment);
        }
    }
}

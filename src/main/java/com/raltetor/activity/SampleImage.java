/*
 * Full-screen, swipeable image preview. handleIntent builds every page up front as a PhotoView.
 * With type "url" it builds one page from the "url" extra. Otherwise it builds one page per entry
 * of the "imageFiles" array inside the "activityJSON" extra, each loaded from a fixed base URL
 * plus the entry's "url". The pager opens on the entry whose "url" equals the "url" extra.
 * MyPageAdapter only adds and removes these prebuilt views.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.king.photo.zoom.PhotoView;
import com.king.photo.zoom.ViewPagerFixed;
import com.raltetor.R;
import com.raltetor.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

@ContentView(R.layout.activity_samole)
public class SampleImage extends BaseActivity<SampleImage> {
    /**
     * Intent keys and values callers use to pick between single-URL mode and JSON-array mode.
     */
    public static final String DATA_TYPE = "type";

    public static final String DATA_TYPE_JSON = "json";

    public static final String DATA_TYPE_URL = "url";

    @ViewInject(R.id.image)
    ImageView image;

    @ViewInject(R.id.gallery01)
    ViewPagerFixed pager;

    private MyPageAdapter adapter;
    /**
     * Created on first use by initListViews; if no page is built it stays null, and the adapter
     * then reports zero pages.
     */
    private ArrayList<View> listViews = null;
    /**
     * Starts at 0, so the first image is shown when no entry matches; the page listener keeps it
     * updated afterwards.
     */
    private int location = 0;
    private List<JSONObject> imagejson = new ArrayList<>();
    private JSONArray imageJsonArray;
    private String dataType;
    private JSONObject ImageJson;
    private  JSONObject activityJSON;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("预览");
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The "activityJSON" extra is parsed in both modes, before the type is checked.
        String activityjosn = intent.getStringExtra("activityJSON");
        dataType = intent.getStringExtra("type");
        activityJSON = JSON.parseObject(activityjosn);
        // Comparing on the constant handles a missing "type" extra, which then falls into array
        // mode.
        if (DATA_TYPE_URL.equals(dataType)) {
            PhotoView img = new PhotoView(this);
            Glide.with(this).load(intent.getStringExtra("url")).into(img);
            initListViews(img);
        } else {
            // The array is copied into imagejson first, then one page is built per copied entry.
            imageJsonArray = activityJSON.getJSONArray("imageFiles");
            for (int i = 0; i < imageJsonArray.size(); i++){
                imagejson.add(imageJsonArray.getJSONObject(i));
            }
            for (int i = 0; i < imagejson.size(); i++) {
                PhotoView img = new PhotoView(this);
                // The stored "url" is a path relative to the base URL, while the match below
                // compares it with the "url" extra unprefixed.
                Glide.with(this).load("http://oss.example/" +imagejson.get(i).getString("url")).into(img);
                initListViews(img);
                // The pager opens on the image the caller names in "url".
                if (imagejson.get(i).getString("url").equals(intent.getStringExtra("url"))) {
                    location = i;
                }
            }
        }

        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        // Runs after the adapter is set so the pager can jump to the matched page.
        pager.setCurrentItem(location);
    }

    /**
     * Pages fill the pager in both directions and are appended in build order, which sets their
     * positions.
     */
    private void initListViews(ImageView image) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listViews.add(image);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        //当当前页面被滑动时调用
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        //当新的页面被选中时调用
        public void onPageSelected(int position) {
            location = position;

        }

        //当滑动状态改变时调用
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initUI() {
        super.initUI();
    }

    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            // The count is cached when the adapter is built, so changing the list later needs
            // setListViews to refresh it.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
            return POSITION_NONE;
        }

        /**
         * Positions wrap by modulo: with 3 images, position 4 maps to index 1.
         */
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPagerFixed) arg0).removeView(listViews.get(arg1 % size));
        }

        public void finishUpdate(View arg0) {
        }

        public Object instantiateItem(View arg0, int arg1) {
            // An exception from addView is swallowed, and the view is still returned as the page
            // object.
            try {
                ((ViewPagerFixed) arg0).addView(listViews.get(arg1 % size), 0);
            } catch (Exception e) {
            }
            return listViews.get(arg1 % size);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own view, so identity comparison is enough.
            return arg0 == arg1;
        }
    }
}

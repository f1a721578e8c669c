/*
 * Shows a paging banner of four bundled images, with dot indicators and a timed auto-advance, and
 * each image opens its own target when tapped. onCreateView builds the images and the adapter,
 * then updatePagerData pads the list with a blank page at each end, builds one dot per real image
 * and starts a Timer. Each timer tick posts to a Handler, which advances the pager on the thread
 * that created it. The page listener turns the padding pages into a jump to the opposite end, and
 * a drag pauses auto-advance until the pager is idle again. onDestroy cancels the timer and clears
 * the images.
 */
package com.raltetor.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltetor.R;
import com.raltetor.activity.CourseCaseActivity;
import com.raltetor.activity.FakeMainActivity;
import com.raltetor.activity.WebViewActivity;
import com.raltetor.adapter.BannerViewPagerAdapter;
import com.raltetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页的广告banner
 */
public class BannerFragment extends Fragment {

    private static final String TAG = BannerFragment.class.getSimpleName();

    /**
     * Auto-advance interval in milliseconds, used as the Timer period.
     */
    private static final int DEFAULT_MOVE_PERIOD = 6000;
    private LinearLayout mBannerDotLayout;
    private BannerViewPagerAdapter mBannerAdpater;
    private ArrayList<ImageView> mImageViewList;
    private ViewPager mViewPager;
    private Timer mTimer;
    private Handler mHandler;
    /**
     * True while the user is dragging the pager, so the handler skips auto-advance until the
     * scroll state returns to idle.
     */
    private boolean cancelAdBannerAutoScroll = false;
    /**
     * Holds one dot per real image, which is the list size minus the two padding pages.
     */
    private ImageView[] tips;//轮播小圆点

    /**
     * Banner images in display order; each index matches a case in the click switch of
     * setDefaultView.
     */
    int[] drawableIdsActivity = {
            R.drawable.banner_01,
            R.drawable.banner_02,
            R.drawable.banner_03,
            R.drawable.banner_04
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_banner, null);
        mViewPager = (ViewPager) view.findViewById(R.id.banner_pager);
        mBannerDotLayout = (LinearLayout) view.findViewById(R.id.banner_dot);
        // Must run before updatePagerData, which reads the list and the adapter created here.
        initAdapter();
        //一开始播放，6秒换一次
        updatePagerData(DEFAULT_MOVE_PERIOD);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initAdapter() {
        mImageViewList = new ArrayList<>();
        setDefaultView();
        mBannerAdpater = new BannerViewPagerAdapter(getActivity());
        mBannerAdpater.addView(mImageViewList);
        mViewPager.setAdapter(mBannerAdpater);
    }

    /**
     * 设置默认页
     */
    private void setDefaultView() {
        // Fixed at four, which is the length of drawableIdsActivity.
        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableIdsActivity[i]);
            ImageView imageView = createImageView();
            // Passes the screen width so displayImg can size the height to the bitmap's aspect
            // ratio.
            displayImg(imageView, bitmap, DisplayUtils.getScreenSize(getActivity())[0]);
            final int pos = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (pos) {
                        case 0:
                            startActivity(WebViewActivity.makeIntent(getActivity(), "http://mp.weixin.qq.com/s?__biz=MzI4ODEzNjYxMg==&mid=505136526&idx=1&sn=2b7278efa26eeb1e07f49cc573dffe53#rd",""));
                            break;
                        case 1:
                            startActivity(WebViewActivity.makeIntent(getActivity(), "http://mp.weixin.qq.com/s?__biz=MzI4ODEzNjYxMg==&mid=2652620150&idx=1&sn=151ab25489cc06500b2601ffd6c540ec#rd",""));
                            break;
                        case 2:
                            // Inside FakeMainActivity this image leads to login instead of the
                            // course case screen.
                            if (getActivity() instanceof FakeMainActivity) {
                                ((FakeMainActivity) getActivity()).goLogin();
                            } else {
                                startActivity(CourseCaseActivity.makeIntent(getActivity(),114));
                            }
                            break;
                        case 3:
                            startActivity(WebViewActivity.makeIntent(getActivity(), "http://mp.weixin.qq.com/s?__biz=MzI4ODEzNjYxMg==&mid=505136517&idx=1&sn=5b175fbc76d78282a5924d50482d47db#rd",""));
                            break;
                        default:
                            break;
                    }
                }
            });
            mImageViewList.add(imageView);
        }
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    /**
     * 更新数据
     */
    private void updatePagerData(int period) {
        // Clears old dots so that repeated calls do not stack them.
        mBannerDotLayout.removeAllViews();

        // An empty list is refilled with the defaults. A list of more than one image gets a blank
        // page at both ends, so four images become six: blank, b1, b2, b3, b4, blank.
        if (mImageViewList.isEmpty()) {
            setDefaultView();
        } else if (mImageViewList.size() > 1) {
            mImageViewList.add(0, new ImageView(getActivity()));
            mImageViewList.add(new ImageView(getActivity()));
        }

        mBannerAdpater.addView(mImageViewList);
        // Index 0 is padding, so the pager starts on the first real image.
        mViewPager.setCurrentItem(1);
        // Dots and auto-advance appear only with more than three entries; four padded images give
        // size 6 and therefore 4 dots.
        if (mImageViewList.size() > 3) {
            int size = mImageViewList.size() - 2;
            tips = new ImageView[size];
            for (int i = 0; i<size; i++){
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new AbsListView.LayoutParams(10,10));
                tips[i] = imageView;



                if (i == 0) {
                    tips[i].setBackgroundResource(R.drawable.red_dot);
                } else {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
                // Each dot is added with these wrap-content params and 5px side margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new
                        ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                lp.leftMargin = 5;
                lp.rightMargin = 5;
                mBannerDotLayout.addView(imageView,lp);

            }


            // Cancels any earlier timer so that only one keeps ticking.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            // The task only posts a message and does not touch the pager from the timer thread.
            // The first tick comes at delay 0, possibly before startDynamicImageMove creates
            // mHandler, which is why run checks it for null.
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }, 0, period);

            startDynamicImageMove();

        }


        // 设置选中的page的监听器
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            public void onPageScrollStateChanged(int arg0) {
                if (mImageViewList != null && mImageViewList.size() > 1) {
                    // 停止滚动时重置自动滚动,手指滑动viewpager后继续自动滚动播放
                    if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                        cancelAdBannerAutoScroll = false;
                    } else {
                        cancelAdBannerAutoScroll = true;
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Turns the padding pages into a jump to the other end; with size 6, position 0 goes
            // to 4 and position 5 goes to 1. The dot index is the position minus one, so position
            // 3 lights dot 2.
            public void onPageSelected(int postion) {

                if (mImageViewList.size() > 2) {
                    if (postion < 1) {
                        postion = mImageViewList.size() - 2;
                    } else if (postion > mImageViewList.size() - 2) {
                        postion = 1;
                    }
                    mViewPager.setCurrentItem(postion);
                    setImageBackground(postion-1) ;
                }else {
                    // Without padding, the page position and the dot index are the same.
                    setImageBackground(postion) ;
                }
            }
        });


    }

    /**
     * 在首页动态修改小圆点的颜色，实现指示效果
     */
    private void setImageBackground(int selectItems){
        // With fewer than two dots there is no indicator to update.
        if(tips!=null&&tips.length>1) {
            for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
    }

    /**
     * 首頁滾動刷新機制
     */
    private void startDynamicImageMove() {
        // Created on the calling thread, so handleMessage runs there and can move the pager.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int count = mImageViewList.size();
                // Advances only when padding exists and no drag is in progress. With count 6, page
                // 4 moves to 5, and onPageSelected then sends 5 back to 1.
                if (count > 3 && !cancelAdBannerAutoScroll) {
                    int current = mViewPager.getCurrentItem();
                    if (current <= 0) {
                        current = count - 2;
                    } else if (current >= count -1) {
                        current = 1;
                    } else {
                        current++;
                    }
                    mViewPager.setCurrentItem(current, true);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the auto-scroll timer's thread.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Detaches the bitmaps from the views before dropping the list.
        if (mImageViewList != null && !mImageViewList.isEmpty()) {
            for (ImageView iv : mImageViewList) {
                if (iv != null && iv.getDrawable() != null) {
                    iv.setImageDrawable(null);
                }
            }
            mImageViewList.clear();
        }
    }

    /**
     * Sets the view to the given width and scales its height by the bitmap's ratio; a 750x300
     * bitmap at width 1080 gets a height of 432. Returns without change if the view or the bitmap
     * is null.
     */
    public static void displayImg(ImageView imgView, Bitmap bitmap, int ImageW) {
        if (imgView == null || bitmap == null) {
            return;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        ViewPager.LayoutParams vp = new ViewPager.LayoutParams();
        vp.width = ImageW;
        vp.height = (int)(ImageW * ((float)h/w));
        imgView.setLayoutParams(vp);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setImageBitmap(bitmap);
    }
}

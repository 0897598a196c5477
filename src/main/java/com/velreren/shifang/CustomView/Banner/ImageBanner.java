/*
 * A ViewPager showing one centre-cropped ImageView per BannerImage, loaded with Glide, that can
 * turn its own pages. setSource stores the list and installs a new adapter over it. startScroll
 * posts a runnable that moves to the next page every SCROLL_TIME and reposts itself, wrapping from
 * the last page to the first. Detaching from the window removes that runnable, so after the view
 * is attached again scrolling resumes only when startScroll is called again.
 */
package com.velreren.shifang.CustomView.Banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velreren.shifang.Bean.BannerImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:轮播图
 */
public class ImageBanner extends ViewPager {

    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int SCROLL_TIME = 5000;

    private List<BannerImage> mList = new ArrayList<>();

    private Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            // With zero or one image there is no other page, but the runnable still reposts.
            // Scrolling therefore starts on its own once a longer list is set.
            if (mList.size() > 1) {
                // For 3 images the index runs 0, 1, 2, then (2 + 1) % 3 = 0, back to the first
                // page.
                setCurrentItem((getCurrentItem() + 1) % mList.size());
            }
            postDelayed(this, SCROLL_TIME);
        }
    };

    public ImageBanner(Context context) {
        super(context);
    }

    public ImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBanner setSource(List<BannerImage> list) {
        // The list is kept by reference. PagerAdapter needs notifyDataSetChanged when its count
        // changes, so a changed list needs another setSource call.
        mList = list;
        setAdapter(new BannerAdapter());
        return this;
    }

    //开始自动轮播
    public void startScroll() {
        // Removing first stops repeated startScroll calls from queuing several runnables that
        // would turn pages more often than once per interval.
        removeCallbacks(mScroll);
        postDelayed(mScroll, SCROLL_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScroll);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // position always falls inside mList because getCount reports its size. Glide fills
            // the view asynchronously after it has been added.
            Glide.with(getContext()).load(mList.get(position).getImg()).into(iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned; that view is also the key
            // isViewFromObject compares against.
            container.removeView((View) object);
        }
    }
}

/*
 * Shows a three-page image guide in a ViewPager and closes when the login button is tapped.
 * initView creates one ImageView per drawable and feeds them to a small adapter. A page listener
 * keeps the button visible only while the last page is the leftmost page on screen.
 */
package com.velreren.shifang.Activity.Guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velreren.shifang.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener{

    private ViewPager vp_scroll;//引导页
    private Button btn_login;//立即登录

    /**
     * The loop in initView runs exactly three times, so this array must have at least three
     * entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private int[] picArr = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private List<ImageView> mViewList = new ArrayList<>();
    private MyViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_guide);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Closing the activity is the button's only action; the system then returns to
                // whatever screen lies beneath this one.
                finish();
                break;
        }
    }

    private void initView() {
        vp_scroll = (ViewPager) findViewById(R.id.vp_scroll);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        //viewPager排版
        for (int i = 0; i < 3; i++) {
            // Each image fills the pager and is stretched with FIT_XY, so the drawable's aspect
            // ratio is not kept.
            ImageView iv_pic = new ImageView(this);
            iv_pic.setLayoutParams(new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_pic.setImageResource(picArr[i]);
            mViewList.add(iv_pic);
        }
        viewPagerAdapter = new MyViewPagerAdapter();
        vp_scroll.setAdapter(viewPagerAdapter);
        vp_scroll.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page. Dragging from page 1 toward page 2 keeps
                // position at 1, so the button stays hidden until page 2 is fully in place.
                // Dragging back from page 2 drops position to 1 at once, which hides the button.
                if(position==2){
                    btn_login.setVisibility(View.VISIBLE);
                }else{
                    btn_login.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The adapter reuses the same ImageView objects rather than creating new ones. Each page's key
     * object is the view itself, which is why isViewFromObject can use an identity test.
     */
    private class MyViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view must be detached here. Otherwise re-adding the same ImageView in
            // instantiateItem would fail, because a view can have only one parent.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position), 0);
            return mViewList.get(position);
        }
    }
}

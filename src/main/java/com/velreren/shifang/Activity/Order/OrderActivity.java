/*
 * Shows the user's orders in two tabs, "已完成" and "未完成", each a fragment in a ViewPager, under a
 * toolbar whose action bar is replaced by a custom view with a back button and a title. The
 * activity adds itself to InterFaceManager's finish list in onCreate and removes itself in
 * onDestroy, so GameOver can close it from elsewhere. initView must install the toolbar before
 * initCustomActionBar runs, because that method reads getSupportActionBar().
 */
package com.velreren.shifang.Activity.Order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityFinishListener lets InterFaceManager close this screen through GameOver.
 */
public class OrderActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    private Toolbar tb_toolbar;
    private TabLayout tl_tab;
    private ViewPager vp_order;
    private ViewPagerAdapter mVpAdapter;


    //自定义Toolbar
    private ImageView ab_back;
    private TextView ab_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // Registration is paired with the removal in onDestroy; keep both together if the
        // lifecycle handling changes.
        InterFaceManager.addToFinishList(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // ab_back gets this listener in initCustomActionBar; tapping it closes the screen.
            case R.id.ab_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void GameOver() {
        finish();
    }

    //初始化控件
    private void initView() {
        tb_toolbar = findViewById(R.id.tb_toolbar);
        tl_tab = findViewById(R.id.tl_tab);

        // initCustomActionBar calls getSupportActionBar(), so the toolbar must be set as the
        // action bar before that call.
        setSupportActionBar(tb_toolbar);

        initCustomActionBar();
        vp_order = findViewById(R.id.vp_order);
        mVpAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of addFragment calls fixes the tab order: position 0 is the completed list and
        // position 1 is the uncompleted list, and each title is paired with its fragment by index.
        mVpAdapter.addFragment(OrderOffFragment.newInstance(), "已完成");
        mVpAdapter.addFragment(OrderOnFragment.newInstance(), "未完成");
        vp_order.setAdapter(mVpAdapter);

        tl_tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_tabbar_click));
        // Unselected tab text is black; the selected tab text and the indicator use
        // main_tabbar_click.
        tl_tab.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.main_tabbar_click));
        // Called after setAdapter so the tabs are built from the adapter's getPageTitle values.
        tl_tab.setupWithViewPager(vp_order);
    }

    //初始化自定义Actionbar
    private void initCustomActionBar() {
        ActionBar ab = getSupportActionBar();
        // setDisplayOptions(int) replaces every display flag, so only the custom view is shown and
        // the default title and home button are turned off.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = ab.getCustomView().findViewById(R.id.ab_title);
        // The title is set in code, so the shared view_actionbar layout can be reused with other
        // text.
        ab_title.setText("查询");
    }


    //ViewPage的Adapter
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragList and mFragmentTitles are parallel lists kept the same length by addFragment, so
         * a page index picks both a fragment and its title.
         */
        private List<Fragment> fragList = new ArrayList<>();
        private List<String> mFragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public void addFragment(Fragment fragment, String title) {
            fragList.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragList.get(position);
        }

        @Override
        public int getCount() {
            return fragList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}

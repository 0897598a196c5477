/*
 * Shows a two-page pager (home and personal center) under a bottom bar with three clickable areas,
 * and keeps the selected page and the bar's highlight in step through changeTabbarBg. The home and
 * personal-center areas switch pages. The order area never switches pages; it opens the order
 * screen or the login screen, depending on the login flag at click time. On first run the guide
 * screen is started before the views are built.
 */
package com.velreren.shifang.Activity.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.shifang.Activity.Guide.GuideActivity;
import com.velreren.shifang.Activity.HomePage.HomePageFragment;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Order.OrderActivity;
import com.velreren.shifang.Activity.PersonalCenter.PersonalCenterFragment;
import com.velreren.shifang.CustomView.CustomViewPager;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Page indexes follow the adapter's list order: 0 is the home fragment and 1 is the personal
     * center fragment.
     */
    private CustomViewPager vp_main;
    private ViewPagerAdapter mVpAdapter;
    /**
     * Clickable tab area; its text and icon, tv_main and iv_main, are the views recolored by
     * changeTabbarBg.
     */
    private PercentRelativeLayout prl_homepage;
    private TextView tv_main;
    private ImageView iv_main;
    /**
     * The order area has no text or icon fields here, so it is never highlighted and only launches
     * another activity.
     */
    private PercentRelativeLayout prl_order;

    private PercentRelativeLayout prl_personalcenter;
    private TextView tv_personalcenter;
    private ImageView iv_personalcenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // startActivity does not stop this method, so initView still runs and this activity stays
        // beneath the guide screen.
        if(SPManager.getFirstInApp()){
            //第一次进入启动引导页
            startActivity(new Intent(MainActivity.this, GuideActivity.class));
        }

        initView();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // All three bar areas share this listener, registered in initView; they are told apart by
        // view id.
        switch (view.getId()) {
            case R.id.prl_homepage: {
                // 0 is the position of HomePageFragment in ViewPagerAdapter.
                changeTabbarBg(0);
                break;
            }

            case R.id.prl_personalcenter: {
                // 1 is the position of PersonalCenterFragment.
                changeTabbarBg(1);
                break;
            }
            case R.id.prl_order: {
                // The login flag is read on each click, so logging in changes where the next click
                // goes.
                if(SPManager.isLogin()){
                    Intent intent = new Intent(MainActivity.this, OrderActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }


    //初始化控件
    private void initView() {
        vp_main = findViewById(R.id.vp_main);

        prl_homepage = findViewById(R.id.prl_homepage);
        tv_main = findViewById(R.id.tv_main);
        iv_main = findViewById(R.id.iv_main);

        prl_order = findViewById(R.id.prl_order);

        prl_personalcenter = findViewById(R.id.prl_personalcenter);
        tv_personalcenter = findViewById(R.id.tv_personalcenter);
        iv_personalcenter = findViewById(R.id.iv_personalcenter);

        prl_homepage.setOnClickListener(this);
        prl_order.setOnClickListener(this);
        prl_personalcenter.setOnClickListener(this);


        mVpAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vp_main.setAdapter(mVpAdapter);
        // Selects page 0 at start so the bar's colors match the page shown from the first frame.
        changeTabbarBg(0);

    }

    //改变底部导航栏背景
    private void changeTabbarBg(int item) {
        // The page is switched first. Only items 0 and 1 are recolored, so any other value changes
        // the page and leaves the colors as they were.
        vp_main.setCurrentItem(item);

        if (item == 0) {
            // The selected tab's text and icon tint get main_tabbar_click2 and the other tab gets
            // white; the branch below applies the reverse for item 1.
            tv_main.setTextColor(getResources().getColor(R.color.main_tabbar_click2));
            iv_main.setColorFilter(getResources().getColor(R.color.main_tabbar_click2));

            tv_personalcenter.setTextColor(getResources().getColor(R.color.white));
            iv_personalcenter.setColorFilter(getResources().getColor(R.color.white));
        }

        if (item == 1) {
            tv_main.setTextColor(getResources().getColor(R.color.white));
            iv_main.setColorFilter(getResources().getColor(R.color.white));

            tv_personalcenter.setTextColor(getResources().getColor(R.color.main_tabbar_click2));
            iv_personalcenter.setColorFilter(getResources().getColor(R.color.main_tabbar_click2));
        }

    }

    //ViewPager的adapter
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both fragments are created once in the constructor, and the order they are added fixes
         * their page index.
         */
        private List<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentList.add(HomePageFragment.newInstance());
            fragmentList.add(PersonalCenterFragment.newInstance());
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance for the position; the index must be 0 or 1, matching
            // getCount().
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


}

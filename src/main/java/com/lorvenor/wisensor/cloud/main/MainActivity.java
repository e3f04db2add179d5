/*
 * Main screen with three pages in a ViewPager, kept in step with three radio buttons. Tapping a
 * button moves the pager, and selecting a page checks the matching button. onCreate also runs an
 * update check and starts the notification service when the saved user has push turned on.
 * onLoginOut, which the config page calls, opens the login screen, logs out, stops that service
 * and finishes this activity.
 */
package com.lorvenor.wisensor.cloud.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.animator.DepthPageTransformer;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.login.LoginActivity;
import com.lorvenor.wisensor.cloud.service.NotificationService;
import com.lorvenor.wisensor.cloud.update.UpdateChecker;

public class MainActivity extends AppCompatActivity
        implements MainMessageFragment.OnFragmentInteractionListener,
        MainConfigFragment.OnFragmentInteractionListener,
        ViewPager.OnPageChangeListener {
    /**
     * These indices must match the cases in the adapter's getItem, onViewClicked and
     * onPageSelected. PAGE_MAX is the page count.
     */
    private static final int PAGE_DETAIL = 0;
    private static final int PAGE_MESSAGE = 1;
    private static final int PAGE_CONFIG = 2;

    private static final int PAGE_MAX = 3;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.detailButton)
    RadioButton detailButton;
    @Bind(R.id.messageButton)
    RadioButton messageButton;
    @Bind(R.id.configButton)
    RadioButton configButton;

    PreferenceController mPreferenceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mPreferenceController = PreferenceController.getInstance(this);

        UpdateChecker.checkForDialog(this, false);

        viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 with only 3 pages keeps every page's fragment alive once created, so
        // swiping away does not destroy it.
        viewPager.setOffscreenPageLimit(PAGE_MAX);
        // Opens page 0 by the same path as a tap on the detail button, so the pager and the button
        // start in step.
        detailButton.performClick();
        // The service starts only when push is enabled. onLoginOut stops it again.
        if (mPreferenceController.getUserBean().isPush())
            startService(new Intent(this, NotificationService.class));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @OnClick({R.id.detailButton, R.id.messageButton, R.id.configButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.detailButton:
                viewPager.setCurrentItem(PAGE_DETAIL, true);
                break;
            case R.id.messageButton:
                viewPager.setCurrentItem(PAGE_MESSAGE, true);
                break;
            case R.id.configButton:
                viewPager.setCurrentItem(PAGE_CONFIG, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This also runs after a swipe, so the checked button follows the page. Positions outside
        // the three cases are ignored.
        switch (position) {
            case PAGE_DETAIL:
                detailButton.setChecked(true);
                break;
            case PAGE_MESSAGE:
                messageButton.setChecked(true);
                break;
            case PAGE_CONFIG:
                configButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLoginOut() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Logs out before stopping the service and finishing this activity, which drops the main
        // screen from the back stack.
        mPreferenceController.logout();
        stopService(new Intent(this, NotificationService.class));
        finish();
    }


    /**
     * Creates a new fragment for each requested position. The count is fixed at PAGE_MAX, so
     * getItem should only see positions 0 to 2.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case PAGE_DETAIL:
                    fragment = new MainDetailFragment();
                    break;
                case PAGE_MESSAGE:
                    fragment = new MainMessageFragment();
                    break;
                case PAGE_CONFIG:
                    fragment = new MainConfigFragment();
                    break;
                default:
                    // Any position outside 0 to 2 fails fast here instead of returning a null
                    // fragment.
                    throw new RuntimeException("Position out of range:" + position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_MAX;
        }
    }


}

/*
 * The contact and about screen that MainActivity's menu opens: two tabs, the contact form
 * (ContactFragment) and the about page (AboutFragment), under a top bar in the channel's colour
 * whose back button closes the screen.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.fragments.AboutFragment;
import com.belroto.partnertaylankayaofficial.fragments.ContactFragment;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.comscore.analytics.comScore;

public class ContactAboutActivity extends AppCompatActivity {

    Utils utils;
    LocalStorage localStorage;
    RelativeLayout layoutTopToolbar;
    PagerSlidingTabStrip tabs;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_about);
        // The application context must be PartnerApplication for these casts to hold.
        utils = ((PartnerApplication) getApplicationContext()).getUtils();
        localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();

        layoutTopToolbar = (RelativeLayout) findViewById(R.id.layoutTopToolbar);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must be set before tabs.setViewPager, which reads the pages and their titles
        // from it.
        viewPager.setAdapter(new ContactAboutPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(viewPager);
        // setShouldExpand spreads the two tabs evenly over the strip's width.
        tabs.setShouldExpand(true);
        // Uses the stored channel colour, or #EF5E24 when none is stored; a malformed stored
        // string makes Color.parseColor throw IllegalArgumentException.
        tabs.setIndicatorColor(Color.parseColor(localStorage.getString("color", "#EF5E24")));
        // The listener goes on the strip, which takes the pager's page changes for itself and
        // passes them on.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 reports contact and any other position reports about, matching the
                // adapter's order.
                utils.getGoogleAnalytics().sendScreenAnalyticsPage(position == 0 ? "contact" : "about");
            }
        });
        // onPageSelected does not fire for the page shown at start, so the contact page is
        // reported here once.
        utils.getGoogleAnalytics().sendScreenAnalyticsPage("contact");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each foreground entry here is paired with the exit in onPause.
        comScore.onEnterForeground();
        utils.getGemius().sendGemiusSecondTrack();
        // The channel's colour, once the theme has one
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        if (Theme.DARK_VIBRANT_BACKGROUND != 0) {
            layoutTopToolbar.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        }
    }

    @Override
    protected void onPause() {
        comScore.onExitForeground();
        super.onPause();
    }

    /**
     * The contact page first, then the about page.
     */
    class ContactAboutPagerAdapter extends FragmentPagerAdapter {

        ContactAboutPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Makes a new fragment on each call; FragmentPagerAdapter asks only when it holds no
            // fragment for that position.
            return position == 0 ? new ContactFragment() : new AboutFragment();
        }

        @Override
        public int getCount() {
            // Must match getItem and getPageTitle, which treat position 0 as contact and any other
            // position as about.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.contact_about_contact : R.string.contact_about_about);
        }
    }
}

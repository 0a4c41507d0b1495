/*
 * Builds a PagerModelManager with two fragments and their titles and checks that ModelPagerAdapter
 * takes its count, pages and titles from it.
 */
package com.belroto.core.multiplepanellib.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's tabs: the manager's fragments and titles feed the pager adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelPagerAdapterTest {

    @Test
    public void pagesAndTitlesComeFromTheManager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment list = new Fragment();
        Fragment video = new Fragment();
        PagerModelManager manager = new PagerModelManager();
        // Fragments and titles are parallel lists, matched by position.
        manager.addCommonFragment(Arrays.asList(list, video), Arrays.asList("liste", "video"));

        ModelPagerAdapter adapter = new ModelPagerAdapter(activity.getSupportFragmentManager(), manager);
        assertEquals(2, adapter.getCount());
        assertSame(video, adapter.getItem(1));
        // The expected title has the dotted capital İ, the Turkish upper case of i, so the
        // adapter's casing must follow Turkish rules rather than a default English locale.
        assertEquals("LİSTE", adapter.getPageTitle(0));
    }
}

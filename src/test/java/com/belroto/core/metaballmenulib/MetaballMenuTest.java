/*
 * Builds a MetaballMenu with two item views and a listener that records each tapped view. It
 * colours the second item, taps the first, and checks both the report and the reset colour.
 */
package com.belroto.core.metaballmenulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The social feed tabs: setItemColor colours the named item, a tap selects and reports its item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetaballMenuTest {

    @Test
    public void tapSelectsItemAndReachesListener() {
        Context context = RuntimeEnvironment.getApplication();
        MetaballMenu menu = new MetaballMenu(context, null);
        MetaballMenuImageView all = new MetaballMenuImageView(context, null);
        MetaballMenuImageView twitter = new MetaballMenuImageView(context, null);
        menu.addView(all);
        menu.addView(twitter);
        final List<View> tapped = new ArrayList<>();
        // The listener receives the tapped view itself.
        menu.setMenuClickListener(tapped::add);

        // The index, the item view and the name "twitter" are passed; the expected background is
        // the colour the menu gives that name.
        menu.setItemColor(1, twitter, "twitter");
        assertEquals(Color.parseColor("#0091FF"), ((ColorDrawable) twitter.getBackground()).getColor());
        all.performClick();
        assertSame(all, tapped.get(0));
        // Selecting another item clears the coloured one back to transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) twitter.getBackground()).getColor());
    }
}

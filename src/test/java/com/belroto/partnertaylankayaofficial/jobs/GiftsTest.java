package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.InAppPurchaseHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Gifts on the wall: the logged-in user opens the gift popup, buys a coin gift that carries a badge,
 * is refused the same gift when the gold runs short, and a gold pack for real money goes to the
 * billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
        System.clearProperty("stub.google.idToken");
    }

    @Test
    public void coinGiftIsBoughtThenRefusedAndRealMoneyStaysUnpaid() throws Exception {
        // the seed's Google user with 1200 gold
        System.setProperty("stub.google.idToken", "g-zeynep");
        final MainActivity activity = run.start();
        final LocalStorage storage = ((PartnerApplication) activity.getApplication()).getLocalStorage();
        MainActivity.viewPager.setCurrentItem(MainActivity.wallPositionMain);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.wallFragment != null && MainActivity.wallFragment.getView() != null
                        && MainActivity.channelItems.size() == 6;
            }
        });

        // the gift button asks for a login first; the Google account completes it
        MainActivity.wallFragment.getView().findViewById(R.id.clickVirtualLayout).performClick();
        UserSteps.dialogWith(R.id.imgGoogleLogin).findViewById(R.id.imgGoogleLogin).performClick();
        ShadowActivity.IntentForResult signIn = UserSteps.startedForResult(activity, 9001);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        final Dialog popup = waitForPopup(null);
        assertEquals("1.200", ((TextView) popup.findViewById(R.id.txtBalance)).getText().toString());

        // the badge gift: bought, the badge popup shows and the balance drops
        item(popup, "Altın Rozet").performClick();
        final Dialog badge = waitForPopup(popup);
        assertEquals("Artık Altın Rozet sahibisin!", ((TextView) badge.findViewById(R.id.txtMessage)).getText().toString());
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storage.getString("belroto_user_balance", "").equals("200");
            }
        });
        List<?> purchases = (List<?>) run.server.records().get("purchases");
        assertEquals(1, purchases.size());
        assertEquals("9003", ((Map<?, ?>) purchases.get(0)).get("item"));
        assertTrue(storage.getString("belroto_user_badge", "").endsWith("/media/img/rozet-altin.png"));

        // back to the gifts: the same gift now costs more than is left, and the code refuses it
        badge.findViewById(R.id.txtGoBack).performClick();
        Dialog again = waitForPopup(badge);
        assertEquals("200", ((TextView) again.findViewById(R.id.txtBalance)).getText().toString());
        item(again, "Altın Rozet").performClick();
        Dialog refusal = UserSteps.dialogWith(R.id.txtBlocked);
        assertTrue(((TextView) refusal.findViewById(R.id.txtBlocked)).getText().toString().contains("yeterli altının yok"));
        refusal.findViewById(R.id.txtClose).performClick();

        // a gold pack for real money: the billing stand-in sells nothing, so no buy screen opens
        item(again, "500 Altın").performClick();
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "9101".equals(InAppPurchaseHelper.currentItemName);
            }
        });
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(1001, started.requestCode);
        }
        assertEquals(1, ((List<?>) run.server.records().get("purchases")).size());
        assertEquals("200", storage.getString("belroto_user_balance", ""));
    }

    /** Waits for the gift popup (or the badge popup) that replaces the one given. */
    private static Dialog waitForPopup(final Dialog before) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = VirtualItemUserInterface.dialog;
                return d != null && d != before && d.isShowing();
            }
        });
        return VirtualItemUserInterface.dialog;
    }

    /** The tile of the named gift on the popup's first page, once laid out. */
    private static View item(Dialog popup, String name) throws Exception {
        return UserSteps.viewWithText(popup.getWindow().getDecorView(), R.id.mainLayout, R.id.txtItemName, name);
    }
}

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
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.InAppPurchaseHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: virtual gifts on the wall. The logged-in user buys a coin gift that carries a badge (saved,
 * the balance drops, the badge popup shows), is refused the same gift when the gold runs short, and
 * a gold pack for real money goes to the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty("stub.google.idToken");
    }

    @Test
    public void coinGiftIsBoughtThenRefusedAndRealMoneyStaysUnpaid() throws Exception {
        // the seed's Google user with 1200 gold; the gift button asks for the login first
        System.setProperty("stub.google.idToken", "g-zeynep");
        final MainActivity activity = run.start();
        final LocalStorage storage = MainActivity.localStorage;
        LoginTest.tapWall(R.id.clickVirtualLayout);
        LoginTest.tapLogin(R.id.imgGoogleLogin);
        LoginTest.answerLogin(activity, Activity.RESULT_OK);
        AppRun.waitUntil(() -> activity.menuPictureSet && VirtualItemUserInterface.dialog != null && VirtualItemUserInterface.dialog.isShowing());
        Dialog popup = VirtualItemUserInterface.dialog;
        assertEquals("1.200", ((TextView) popup.findViewById(R.id.txtBalance)).getText().toString());

        // the badge gift: saved, the balance drops and the badge popup shows
        item(popup, "Altın Rozet").performClick();
        AppRun.waitUntil(() -> VirtualItemUserInterface.dialog != popup && VirtualItemUserInterface.dialog.isShowing());
        Dialog badge = VirtualItemUserInterface.dialog;
        assertEquals("Artık Altın Rozet sahibisin!", ((TextView) badge.findViewById(R.id.txtMessage)).getText().toString());
        AppRun.waitUntil(() -> storage.getString("belroto_user_balance", "").equals("200") && !storage.getString("belroto_user_badge", "").isEmpty());
        List<?> purchases = (List<?>) run.server.records().get("purchases");
        assertEquals(1, purchases.size());
        assertEquals("9003", ((Map<?, ?>) purchases.get(0)).get("item"));
        assertTrue(storage.getString("belroto_user_badge", "").endsWith("/media/img/rozet-altin.png"));

        // back to the gifts: the same gift now costs more than is left, and the code refuses it
        badge.findViewById(R.id.txtGoBack).performClick();
        AppRun.waitUntil(() -> VirtualItemUserInterface.dialog != badge && VirtualItemUserInterface.dialog.isShowing());
        Dialog again = VirtualItemUserInterface.dialog;
        assertEquals("200", ((TextView) again.findViewById(R.id.txtBalance)).getText().toString());
        item(again, "Altın Rozet").performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtBlocked) != null);
        TextView refusal = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtBlocked);
        assertTrue(refusal.getText().toString().contains("yeterli altının yok"));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtClose).performClick();

        // a gold pack for real money: the billing stand-in sells nothing, so no buy screen opens
        item(again, "500 Altın").performClick();
        AppRun.waitUntil(() -> "9101".equals(InAppPurchaseHelper.currentItemName));
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(1001, started.requestCode);
        }
        assertEquals(1, ((List<?>) run.server.records().get("purchases")).size());
        assertEquals("200", storage.getString("belroto_user_balance", ""));
    }

    /** The tile of the named gift on the popup's first page, once laid out. */
    private static View item(Dialog popup, String name) throws Exception {
        return JobSteps.viewWithText(popup.getWindow().getDecorView(), R.id.mainLayout, R.id.txtItemName, name);
    }
}

/*
 * Starts the app under Robolectric with a fresh AppRun and its test server, then checks three
 * things: the web tab loads its page, the about fragment shows the channel text, and the contact
 * form sends a message, refuses bad input or reports a failure. The contact tests open
 * ContactAboutActivity through openContactAbout. It stores the built screen and its controller in
 * fields, and fragmentView and the last test read those fields, so openContactAbout must run
 * first. Sends are checked in two places: the server's "messages" record and the toasts that
 * ShadowToast caught.
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.ContactAboutActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.AboutFragment;
import com.belroto.partnertaylankayaofficial.fragments.ContactFragment;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The web page tab (WebViewFragment), and the contact and about screen (ContactAboutActivity) the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class WebAboutContactTest {

    /**
     * Pager position that is both selected and read back from the adapter, so the test needs the
     * web fragment to sit at this index.
     */
    private static final int WEB_PAGE = 11;

    /**
     * Created anew in setUp and stopped in tearDown, so no app state or server carries over from
     * one test to the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void webTabLoadsItsPageAboutShowsTheChannelAndContactSendsAMessage() throws Exception {
        run.start();
        JobSteps.settle();
        MainActivity.viewPager.setCurrentItem(WEB_PAGE);
        // Settling after the page change lets the fragment build its view and start loading before
        // web.getView() is read; without it the view can still be null.
        JobSteps.settle();
        Fragment web = ((FragmentStatePagerAdapter) MainActivity.viewPager.getAdapter()).getItem(WEB_PAGE);
        WebView webView = (WebView) web.getView().findViewById(R.id.webView);
        // The expected URL is built on run.server.url(), so this shows the page address was taken
        // from the server the app is pointed at.
        assertEquals(run.server.url() + "/media/page/hakkinda.html", shadowOf(webView).getLastLoadedUrl());

        // Opened before fragmentView is called, because fragmentView searches the screen field
        // that openContactAbout sets.
        View contact = openContactAbout(ContactFragment.class);
        View about = fragmentView(AboutFragment.class);
        assertEquals("Taylan Kaya'nın resmi uygulaması: klipler, canlı yayınlar, duvar ve daha fazlası.",
                ((TextView) about.findViewById(R.id.txtAboutUsMessage)).getText().toString());

        ((EditText) contact.findViewById(R.id.messageEmailEditText)).setText("ayse@ornek.example");
        ((EditText) contact.findViewById(R.id.messageEditText)).setText("Yeni klip ne zaman geliyor?");
        contact.findViewById(R.id.imgbtnSend).performClick();
        // The send is asynchronous, and waiting on the success toast makes sure the response has
        // arrived before the server records are read.
        AppRun.waitUntil(() -> ShadowToast.showedToast("Mesajın gönderildi, teşekkürler!"));

        // The server keeps each accepted message as a map with "email" and "message" keys, and a
        // size of exactly 1 means one tap made one send.
        List<?> messages = (List<?>) run.server.records().get("messages");
        assertEquals(1, messages.size());
        assertEquals("ayse@ornek.example", ((Map<?, ?>) messages.get(0)).get("email"));
        assertEquals("Yeni klip ne zaman geliyor?", ((Map<?, ?>) messages.get(0)).get("message"));
        assertEquals("", ((EditText) contact.findViewById(R.id.messageEditText)).getText().toString());
    }

    @Test
    public void contactRefusesAnInvalidAddressAndAShortMessage() throws Exception {
        run.start();
        JobSteps.settle();
        View contact = openContactAbout(ContactFragment.class);

        ((EditText) contact.findViewById(R.id.messageEmailEditText)).setText("ayse@");
        ((EditText) contact.findViewById(R.id.messageEditText)).setText("Selam!");
        contact.findViewById(R.id.imgbtnSend).performClick();
        JobSteps.settle();

        // One tap gives both toasts, so the address "ayse@" and the short "Selam!" are checked
        // separately; both fields also come back emptied.
        assertTrue(ShadowToast.showedToast("Lütfen geçerli bir e-posta adresi gir."));
        assertTrue(ShadowToast.showedToast("Lütfen geçerli bir mesaj yaz."));
        assertEquals("", ((EditText) contact.findViewById(R.id.messageEmailEditText)).getText().toString());
        assertEquals("", ((EditText) contact.findViewById(R.id.messageEditText)).getText().toString());

        // an invalid address with a long enough message: still nothing is sent
        ((EditText) contact.findViewById(R.id.messageEmailEditText)).setText("ayse@");
        ((EditText) contact.findViewById(R.id.messageEditText)).setText("Yeni klip ne zaman geliyor?");
        contact.findViewById(R.id.imgbtnSend).performClick();
        JobSteps.settle();
        // No failure toast means no request went out at all, because the address check alone
        // stopped the send, and the valid message stays in its field.
        assertFalse(ShadowToast.showedToast("Bir şeyler ters gitti, lütfen tekrar dene."));
        assertEquals("Yeni klip ne zaman geliyor?", ((EditText) contact.findViewById(R.id.messageEditText)).getText().toString());
        assertTrue(((List<?>) run.server.records().get("messages")).isEmpty());

        // a message the portal refuses (only spaces) is reported as failed, and the form is kept
        ((EditText) contact.findViewById(R.id.messageEmailEditText)).setText("ayse@ornek.example");
        ((EditText) contact.findViewById(R.id.messageEditText)).setText("            ");
        contact.findViewById(R.id.imgbtnSend).performClick();
        // Waits on the toast instead of settling, since the refusal only comes back with the
        // server's reply.
        AppRun.waitUntil(() -> ShadowToast.showedToast("Bir şeyler ters gitti, lütfen tekrar dene."));
        assertFalse(ShadowToast.showedToast("Mesajın gönderildi, teşekkürler!"));
        assertEquals("ayse@ornek.example", ((EditText) contact.findViewById(R.id.messageEmailEditText)).getText().toString());
        assertTrue(((List<?>) run.server.records().get("messages")).isEmpty());
    }

    @Test
    public void aSendThatFailsAfterTheScreenClosedShowsItsToast() throws Exception {
        run.start();
        JobSteps.settle();
        View contact = openContactAbout(ContactFragment.class);
        ((EditText) contact.findViewById(R.id.messageEmailEditText)).setText("ayse@ornek.example");
        ((EditText) contact.findViewById(R.id.messageEditText)).setText("Yeni klip ne zaman geliyor?");
        // the portal is out of reach, and the screen is closed before the failure is shown
        run.server.stop();
        // With the server stopped, the call fails with no response, and its failure is handed to
        // the main looper.
        contact.findViewById(R.id.imgbtnSend).performClick();
        // waited for without running the main looper, so the failure's task stays queued
        OkHttpClient client = ((PartnerApplication) RuntimeEnvironment.getApplication()).getClient();
        // Polls the dispatcher every 20 ms for at most 10000 ms; the assert below fails the test
        // if the call is still running after that, so it cannot hang.
        long end = System.currentTimeMillis() + 10000;
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, client.dispatcher().runningCallsCount());
        // The screen is destroyed before the looper runs, so the queued failure task runs only
        // after its activity is gone, and the toast must still appear.
        screenController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Bir şeyler ters gitti, lütfen tekrar dene."));
    }

    /**
     * Set by openContactAbout and null until it first runs; kept in fields so fragmentView and the
     * closing test can reach them.
     */
    private ContactAboutActivity screen;
    private ActivityController<ContactAboutActivity> screenController;

    /** Opens the screen from the main menu's about item; returns the view of one of its two fragments. */
    private View openContactAbout(Class<? extends Fragment> which) throws Exception {
        // Clears earlier started intents, so the next one read is the intent the about item
        // starts.
        shadowOf(run.activity).clearNextStartedActivities();
        // Calling the handler directly with a RoboMenuItem acts as a tap on the menu item.
        run.activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemAbout));
        Intent intent = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(ContactAboutActivity.class.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(ContactAboutActivity.class, intent).setup();
        screen = screenController.get();
        // The fragments may attach only after setup, so this waits until the wanted one has a
        // view.
        AppRun.waitUntil(() -> fragmentView(which) != null);
        return fragmentView(which);
    }

    /**
     * Returns the view of the first attached fragment of the given class. It returns null when
     * there is no such fragment or its view is not made yet.
     */
    private View fragmentView(Class<? extends Fragment> which) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (which.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }
}

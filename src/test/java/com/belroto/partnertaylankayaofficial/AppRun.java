package com.belroto.partnertaylankayaofficial;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.login.FacebookLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.login.TwitterLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.partnertaylankayaofficial.utils.rating.RatingPopupUserInterface;
import com.belroto.partnertaylankayaofficial.utils.share.ShareHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.InAppPurchaseHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;
import com.belroto.standin.StandInServer;
import com.facebook.AccessToken;
import com.twitter.sdk.android.Twitter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric: the stand-in server on a free port, the setting pointing the
 * app at it, then the manifest's application and its launcher MainActivity, run until the start-up
 * chain is through. Tests of the jobs begin here.
 */
public class AppRun {

    public final StandInServer server = new StandInServer();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppRun() throws Exception {
        newProcess();
        server.start(0);
        System.setProperty(HostOverride.SETTING, server.url());
        // a device has an id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The static state a new process starts with. MainActivity ends its process when it is
     * destroyed, but Robolectric keeps the app's classes loaded from test to test: MainActivity's
     * statics go back to their initial values, the helpers let go of the last app's storage, utils and
     * gift popup, the billing connection is unbound, and the sign-in stand-ins forget the last login
     * (their data is wiped with the app's). The process's timers end with it.
     */
    public static void newProcess() throws Exception {
        endTimers();
        for (Field f : MainActivity.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
            }
        }
        MainActivity.webFragments = new ArrayList<>();
        MainActivity.channelItems = new ArrayList<>();
        MainActivity.requestUrl = "";
        MainActivity.currentPath = "";
        MainActivity.currentAddedPostId = "";
        MainActivity.currentWallText = "";
        MainActivity.blogPositionMain = -100;
        MainActivity.draggableViewGone = true;
        FacebookLoginHelper.localStorage = null;
        FacebookLoginHelper.utils = null;
        TwitterLoginHelper.localStorage = null;
        TwitterLoginHelper.utils = null;
        VirtualItemUserInterface.localStorage = null;
        VirtualItemUserInterface.utils = null;
        VirtualItemUserInterface.dialog = null;
        InAppPurchaseHelper.serviceConnection = null;
        InAppPurchaseHelper.iInAppBillingService = null;
        ShareHelper.localStorage = null;
        ShareHelper.utils = null;
        RatingPopupUserInterface.localStorage = null;
        RatingPopupUserInterface.utils = null;
        AccessToken.setCurrentAccessToken(null);
        Twitter.getSessionManager().setActiveSession(null);
    }

    /** Launches MainActivity as the launcher does and waits until the tab pager shows and the splash is gone. */
    public MainActivity start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.viewPager != null && MainActivity.viewPager.getAdapter() != null
                        && MainActivity.layoutSplash.getVisibility() != View.VISIBLE;
            }

            @Override
            public String toString() {
                return "the start (pager " + MainActivity.viewPager + ", splash visible "
                        + (MainActivity.layoutSplash.getVisibility() == View.VISIBLE) + ")";
            }
        });
        return activity;
    }

    /** Runs the main looper (and its clock, in small steps) until the condition holds; fails after 60 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder dump = new StringBuilder();
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    dump.append("\nTHREAD ").append(e.getKey().getName());
                    for (StackTraceElement el : e.getValue()) dump.append("\n   ").append(el);
                }
                // the threads at the time, to tell a stuck chain from a slow one
                System.out.println("AppRun timed out; main looper next task at " + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime() + dump);
                throw new AssertionError("timed out waiting: " + condition);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Ends every java.util.Timer of the process, as the process's end does: MainActivity's, its
     * fragments' and those the app replaced and lost track of. A task still running finishes first;
     * what it posted goes with the main looper's queue, which Robolectric empties between tests.
     */
    private static void endTimers() throws Exception {
        Class<?> timerThread = Class.forName("java.util.TimerThread");
        Field queueField = timerThread.getDeclaredField("queue");
        Field mayScheduleField = timerThread.getDeclaredField("newTasksMayBeScheduled");
        queueField.setAccessible(true);
        mayScheduleField.setAccessible(true);
        List<Thread> ended = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (timerThread.isInstance(thread)) {
                Object queue = queueField.get(thread);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (queue) {
                    mayScheduleField.setBoolean(thread, false);
                    clear.invoke(queue);
                    queue.notify();
                }
                ended.add(thread);
            }
        }
        for (Thread thread : ended) {
            thread.join(5000);
        }
    }

    public void stop() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            endTimers();
        }
        server.stop();
        System.clearProperty(HostOverride.SETTING);
    }
}

package com.belroto.partnertaylankayaofficial;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.standin.StandInServer;

import java.time.Duration;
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
        server.start(0);
        System.setProperty(HostOverride.SETTING, server.url());
        // a new process: MainActivity keeps the first of these helpers in static fields for as long
        // as the process lives, and Robolectric keeps static fields from one test to the next
        MainActivity.localStorage = null;
        MainActivity.utils = null;
        MainActivity.requestHelper = null;
        MainActivity.adManager = null;
        // a device has an id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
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

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty(HostOverride.SETTING);
    }
}

package com.belroto.partnertaylankayaofficial.jobs;

import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.login.FacebookLoginHelper;
import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The static state a new process starts with. MainActivity ends its process when it is destroyed
 * (killProcess), which Robolectric does not do: the app's classes stay loaded from test to test,
 * and a second MainActivity would find the first one's request helper (with that activity's
 * listener) and never ask for the channel, and the last one's timers would post to the next test.
 * The tests here call this before a start and after a stop (with the stopped activity), so that no
 * other test finds their state. (Belongs in AppRun once it does this itself.)
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static void reset(MainActivity stopped) throws Exception {
        for (Field f : MainActivity.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // the process's timers end with it
            if (f.getType() == Timer.class && (Modifier.isStatic(m) || stopped != null)) {
                f.setAccessible(true);
                Timer timer = (Timer) f.get(Modifier.isStatic(m) ? null : stopped);
                if (timer != null) {
                    timer.cancel();
                }
            }
            if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
            }
        }
        // the initial values MainActivity gives its statics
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
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * Gives Nstat hand-built event templates and a video's parameter map, then checks the URL that
 * getEventUrl returns and the bucket that EventsSet writes. templates() gives play a g value and r
 * and o key lists, and gives launch a null g, an empty r and a u list, so both the keyed case and
 * the fallback case are exercised.
 */
package com.belroto.partnertaylankayaofficial.utils.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belroto.core.models.Events;
import com.belroto.core.models.Item;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nstat builds the event URLs that the analytics job sends, from the server's event templates. */
@RunWith(RobolectricTestRunner.class)
public class NstatTest {

    private static Events templates() {
        Events events = new Events();
        events.baseUrl = "http://stats.example/e";
        events.g.put("play", "u1");
        events.r.put("play", new ArrayList<>(Arrays.asList("cat")));
        events.o.put("play", new ArrayList<>(Arrays.asList("virgulid", "len")));
        events.g.put("launch", null);
        events.r.put("launch", new ArrayList<String>());
        events.u.put("launch", new ArrayList<>(Arrays.asList("x")));
        return events;
    }

    @Test
    public void videoEventCarriesCategoriesRelatedValuesAndAgent() {
        Nstat nstat = new Nstat("pb/", "7", "sec");
        Item.Video video = new Item.Video();
        video.paramsObject.put("cat", "music");
        video.paramsObject.put("virgulid", "");
        video.paramsObject.put("len", "120");
        video.paramsObject.put("wVID", "null");
        String url = nstat.getEventUrl("v9", "play", video, templates());
        // Trace: r is the prefix pb/, then the id v9, then a colon and the value of cat. o joins
        // the values of virgulid (empty) and len with a colon, giving :120. The string null stored
        // under wVID comes out as undefined.
        assertEquals("http://stats.example/e?m=play&g=u1&r=pb/v9:music&o=:120&wVID=undefined&info=null", url);
        assertEquals(true, video.paramsObject.containsKey("agent"));
    }

    @Test
    public void launchEventWithoutLoginSendsDeviceId() {
        Nstat nstat = new Nstat("pb/", "7", "sec");
        // With a null g, the expected URL carries g=d and sets u to the constructor's third
        // argument. With no templates at all, getEventUrl returns null.
        assertEquals("http://stats.example/e?m=launch&g=d&u=sec", nstat.getEventUrl("v9", "launch", null, templates()));
        assertNull(nstat.getEventUrl("v9", "launch", null, null));
    }

    @Test
    public void timingsFallIntoHundredMillisecondBuckets() {
        Item.Video video = new Item.Video();
        new Nstat("pb/", "7", "sec").EventsSet("starttime", video, 1234);
        // 1234 falls between 1200 and 1300, so the stored bucket is 1200-1300.
        assertEquals("1200-1300", video.paramsObject.get("starttime"));
    }
}

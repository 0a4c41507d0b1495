package com.belroto.partnertaylankayaofficial.utils.network.wallvideo;

import android.app.Activity;

import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;

/**
 * Sends the watch tracking of a wall video that has started playing: the time it took to start
 * goes into the video's "starttime", then the statistics "start" event is requested, and for a
 * signed-in user the leaderboard "lbWatch" event as well, as for the player's videos. Nothing is
 * sent before the event templates have arrived.
 */
public class SendVideoRequestsTask {

    private Item.Video video;
    private long total;
    private Activity activity;
    private Utils utils;

    public SendVideoRequestsTask(Item.Video video, long total, Activity activity, Utils utils) {
        this.video = video;
        this.total = total;
        this.activity = activity;
        this.utils = utils;
    }

    public void execute() {
        PartnerApplication application = (PartnerApplication) activity.getApplicationContext();
        Events events = application.getEvents();
        if (events == null || video == null) {
            return;
        }
        String channelId = activity.getResources().getString(R.string.channel_id);
        utils.getNstat().EventsSet("starttime", video, total);
        send(channelId, "start", events);
        if (!application.getLocalStorage().getString("belroto_user_id", "").equals("")) {
            send(channelId, "lbWatch", events);
        }
    }

    private void send(String channelId, String type, Events events) {
        try {
            String url = utils.getNstat().getEventUrl(channelId, type, video, events);
            if (url != null) {
                new SingleRequestClient(activity).execute(url);
            }
        } catch (Exception e) {
            // an event the templates do not describe is not sent
            e.printStackTrace();
        }
    }
}

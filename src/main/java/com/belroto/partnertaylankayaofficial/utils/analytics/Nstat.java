/*
 * Builds event-tracking URLs of the form base?m=type&g=login, followed by &r=, &u= or &o= parts
 * chosen by whether the per-type lists in an Events object are empty. getEventUrl sends launch,
 * lb-prefixed and all other types to makeLaunchUrl, makeLeaderboardUrl and makeUrl respectively,
 * while getLiveEventUrl builds live URLs directly. makeUrl reads values from the video's
 * paramsObject and also writes into it, as EventsSet does with 100 ms timing buckets, so that map
 * is state shared between calls.
 */
package com.belroto.partnertaylankayaofficial.utils.analytics;

import android.os.Build;

import com.belroto.core.models.Events;
import com.belroto.core.models.Item;

import java.util.ArrayList;

public class Nstat {

    String PLAYER_BASE;
    String BASE;
    String userId;
    String androidSecureId;

    public Nstat(String playerBase, String userId, String androidSecureId){
        this.PLAYER_BASE = playerBase;
        this.userId = userId;
        this.androidSecureId = androidSecureId;
    }

    /**
     * Returns null when events is null. Each branch reads its maps with typeName as the key and
     * uses the lists without null checks, so those maps need an entry for the type; the g entry is
     * passed in as the login.
     */
    public String getEventUrl(String videoId, String typeName, Item.Video video, Events events){
        String eventName;
        if(events != null) {
            BASE = events.baseUrl;
            eventName =  BASE + "?m=" + typeName + "&g=";
            // launch and lb types end with &u= plus androidSecureId or userId respectively; every
            // other type needs a non-null video because makeUrl writes into its params.
            if(typeName.equals("launch"))
                eventName = makeLaunchUrl(videoId, eventName, events.r.get(typeName),
                        events.u.get(typeName), events.g.get(typeName));
            else if(typeName.startsWith("lb"))
                eventName = makeLeaderboardUrl(videoId, eventName, events.r.get(typeName),
                        events.u.get(typeName), events.g.get(typeName), userId);
            else
                eventName = makeUrl(videoId, eventName, events.r.get(typeName),
                        events.o.get(typeName), events.g.get(typeName), video);
        }else
            eventName = null;
        return eventName;
    }

    public String getLiveEventUrl(Events events, String videoId, int event_id, ArrayList categories,
                              String login){
        String eventName;
        if(events != null) {
            BASE = events.baseUrl;
            eventName = BASE + "?m=live&g=";
            // This login rule is shared by every builder: null appends d, the literal text null
            // appends nothing, and any other value is appended as is, e.g. 42 gives &g=42.
            if(login != null){
                if(!login.equals("null"))
                    eventName += login;
            }else
                eventName += "d";

            if(categories.size() != 0){
                eventName += "&r=" +PLAYER_BASE + videoId;
            }
            // The event id always closes the URL, e.g. base B, null login, non-empty categories,
            // PLAYER_BASE P, video v and id 7 give B?m=live&g=d&r=Pv:7.
            eventName += ":" + event_id;
        }else {
            eventName = null;
        }
        return eventName;

    }

    public String makeLaunchUrl(String videoId, String eventName, ArrayList categories,
                                ArrayList relatedLists, String login){
        // Only the sizes of the two lists are checked; their elements are never read.
        String id = this.androidSecureId;
        if(login != null){
            if(!login.equals("null"))
                eventName += login;
        }else
            eventName += "d";

        if(categories.size() != 0){
            eventName += "&r=" +PLAYER_BASE + videoId;
        }
        if(relatedLists.size() != 0){
            eventName += "&u=" + id;
        }

        return eventName;
    }

    public String makeLeaderboardUrl(String videoId, String eventName, ArrayList categories,
                                     ArrayList lb_params, String login, String id){
        if(login != null){
            if(!login.equals("null"))
                eventName += login;
        }else
            eventName += "d";

        if(categories.size() != 0){
            eventName += "&r=" +PLAYER_BASE + videoId;
        }
        if(lb_params.size() != 0){
            eventName += "&u=" + id;
        }

        return eventName;
    }

    public String makeUrl(String videoId, String eventName, ArrayList categories,ArrayList relatedLists,
                          String login,Item.Video video) {
        int j;
        int key;
        // Builds manufacturer_model_release with spaces removed and stores it under agent, so the
        // category and related lists can select it like any other param.
        String agent = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
        agent = agent.replace(" ","");
        video.paramsObject.put("agent",agent);
        if(login != null){
            if(!login.equals("null"))
                eventName += login;
        }else
            eventName += "d";

        key = 0;
        // key tracks separators. A value of 0 means an &r= part was written, and 1 means an &o=
        // part already holds PLAYER_BASE plus videoId, so later values need a colon. Category
        // values are appended after colons, and missing or empty ones are skipped.
        if(categories.size() != 0) {

            eventName += "&r=" + PLAYER_BASE + videoId;
            for (j = 0; j < categories.size(); j++) {

                if (video.paramsObject.get(categories.get(j).toString()) != null) {
                    if (!video.paramsObject.get(categories.get(j).toString()).isEmpty()) {
                        eventName += ":" + video.paramsObject.get(categories.get(j).toString());
                    }
                }

            }
        }else{
            eventName += "&o=" + PLAYER_BASE + videoId;
            key= 1;
        }
        // Example with PLAYER_BASE P, video v and params a=x, b=y: categories [a] with related [b]
        // give &r=Pv:x&o=y, and no categories with related [a,b] give &o=Pv:x:y. An empty virgulid
        // entry adds a bare colon without changing key.
        if(relatedLists.size() != 0){

            // key 2 marks the first value after a fresh "&o=", which gets no separator
            if( key == 0){
                eventName += "&o=";
                key = 2;
            }
            for (j = 0; j < relatedLists.size(); j++) {
                if (video.paramsObject.get(relatedLists.get(j).toString()) != null) {
                    if (!video.paramsObject.get(relatedLists.get(j).toString()).isEmpty()) {
                        if (key >= 3 || key == 1)
                            eventName += ":";
                        if(key == 2){
                            eventName += video.paramsObject.get(relatedLists.get(j).toString());
                            key = 3;
                        }else
                            eventName += video.paramsObject.get(relatedLists.get(j).toString());
                    } else if (relatedLists.get(j).toString().equals("virgulid")) {
                        eventName += ":";
                    }
                }
            }

        }

        // The map entries are rewritten in place, so the caller's video keeps undefined
        // afterwards; an absent key is concatenated as the text null.
        if(video.paramsObject.get("wVID") != null){
            if(video.paramsObject.get("wVID").equals("null"))
                video.paramsObject.put("wVID", "undefined");
        }
        if(video.paramsObject.get("info") != null){
            if(video.paramsObject.get("info").equals("null"))
                video.paramsObject.put("info", "undefined");
        }

        eventName += "&wVID=" + video.paramsObject.get("wVID") +
                "&info=" + video.paramsObject.get("info");
        return eventName;
    }

    /**
     * ms is cast to int before dividing, so it is cut down to a 100 ms bucket, e.g. 1234 gives
     * 1200-1300 and 99 gives 0-100. Any type other than the two named cases is stored as loadtime.
     */
    public void EventsSet(String type, Item.Video video, long ms){
        if(video == null)
            video = new Item.Video();
        int rounded = (int) ms / 100 * 100;String range = rounded + "-" + (rounded + 100);
        switch (type){
            case "initbuffertime":
                video.paramsObject.put("initbuffertime", range);
                break;
            case "starttime":
                video.paramsObject.put("starttime", range);
                break;
            default:
                video.paramsObject.put("loadtime", range);
                break;
        }
    }
}

/*
 * Groups public data holders for videos, masthead and banner ads, live and survey banners and
 * playlists. Most are bare field bags with no behaviour; Video keeps its data in three
 * string-to-string maps. Playlist alone has logic: it holds an untyped object list that can be
 * replaced wholesale or extended with Video entries.
 */
package com.belroto.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Item {
    
    public static class Video {
    	
        public HashMap<String, String>  videoObjectsString = new HashMap<String, String>();
        public HashMap<String, String> userObject = new HashMap<String, String>();
        public HashMap<String, String> paramsObject = new HashMap<String, String>();
        
    }
    
    public static class AdMasthead {
    	
        public String count;
        public String view;
        public String click;
        public String title;
        public String thumbnail;
        public String account;
        public String link;
        public String video_id;
        public String vast;
        public String hashtag;
        public String duration;
    }
    
    public static class AdBanner {

        public String banner;
        public String click;
        public String impression;
        public String code;
        public String view;
        public String url;
        public String type;
        public String redirection;
        public boolean isGoogleAd = false;
        public boolean isClicked = false;

        /**
         * Only type, click and redirection start as empty strings, so callers can compare them
         * without a null check. Every other string field stays null until assigned, and both flags
         * start false.
         */
        public AdBanner() {

            this.type = "";
            this.click = "";
            this.redirection = "";
        }
    }
    
    public static class LiveBanner {

        public String avatar;
        public String name;
        public String viewers;
        public String message;
        public String url;
        public String color;
    }
    
    public static class SurveyBanner {

        public String name;
        public String startedAt;
        public String color;
        public String viewers;
        public String message;
        public String avatar;
    }

    public static class Playlist implements Serializable{
    	
        public HashMap<String, String> playlistObjects = new HashMap<String, String>();
        /**
         * Declared with Object elements, so the list can hold Video entries from copyList next to
         * any other kind of entry.
         */
        public ArrayList<Object> objects = new ArrayList<>();
        public boolean isUserList;

        public ArrayList<Object> getObjects() {

            return objects;
        }

        /**
         * Swaps in the caller's list reference, so later copyList calls append to that same list.
         */
        public void setObjects(ArrayList<Object> objects) {

            this.objects = objects;
        }


        /**
         * Appends the given videos in order after any existing entries, keeping duplicates. A null
         * list adds nothing. For example, two existing entries plus three videos gives five.
         */
        public void copyList(ArrayList<Video> temp) {

            for(int i= 0; temp != null && i<temp.size();i++) {
                objects.add(temp.get(i));
            }
        }
    }
}

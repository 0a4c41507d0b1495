/*
 * Turns the application's menu description into fragments and titles, and later refreshes those
 * fragments. The menu is a map of parallel lists keyed menuTypes, menuIDs and menuTitles, where
 * index i describes one entry. getFragments walks menuTypes, builds the matching fragment and
 * fills its argument Bundle from LocalStorage settings and live banner details, while
 * getFragmentTitles copies menuTitles in the same order. A fixed About/Contact pair is built
 * separately, and reloadAllFragments reloads each known fragment type and then tells the optional
 * Listener that the pass has finished.
 */
package com.belroto.partnertaylankayaofficial.utils.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.fragments.AboutFragment;
import com.belroto.partnertaylankayaofficial.fragments.ContactFragment;
import com.belroto.partnertaylankayaofficial.fragments.CrossPromotionFragment;
import com.belroto.partnertaylankayaofficial.fragments.EventTimelineFragment;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.fragments.WebViewFragment;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;

public class FragmentHelper {

    Context context;
    /**
     * Optional: it is set through setListener and checked for null before use, so leaving it unset
     * just skips the refresh callback.
     */
    Listener listener;
    LocalStorage localStorage;

    public FragmentHelper(Context context, LocalStorage localStorage){
        this.context = context;
        this.localStorage = localStorage;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Requires a menuTitles entry. Each element is converted with toString, so titles keep menu
     * order and an empty menu gives an empty list.
     */
    public List<String> getFragmentTitles(HashMap<String, ArrayList> menuDetails){
        List<String> titles = new ArrayList<String>();

        for(int i = 0; i < menuDetails.get("menuTitles").size(); i ++){
            titles.add(menuDetails.get("menuTitles").get(i).toString());
        }

        return  titles;

    }

    /**
     * Titles are ordered About then Contact to match getContactAboutFragments. For language fr,
     * the about header has 'APPLICATION appended directly, with no space.
     */
    public List<String> getContactAboutTitles(){
        List<String> titles = new ArrayList<>();
        if(context.getResources().getString(R.string.language).equals("fr"))
            titles.add(context.getResources().getString(R.string.about_us_header) + "'APPLICATION");
        else
            titles.add(context.getResources().getString(R.string.about_us_header));
        titles.add(context.getResources().getString(R.string.contact_us_header));
        return titles;
    }

    /**
     * Returns new instances on every call, in About then Contact order to line up with
     * getContactAboutTitles.
     */
    public List<Fragment> getContactAboutFragments(){
        List<Fragment> fragments = new ArrayList<>();

        ContactFragment contactFragment = new ContactFragment();

        AboutFragment aboutFragment = new AboutFragment();
        fragments.add(aboutFragment);
        fragments.add(contactFragment);

        return fragments;
    }

    public List<Fragment> getFragments(String bannerAvatar, LiveDetails details){
        List<Fragment> fragments = new ArrayList<>();

        // The menu comes from the application object, not from a parameter, so the context's
        // application must be a PartnerApplication or the cast throws ClassCastException.
        PartnerApplication partnerApplication = (PartnerApplication)context.getApplicationContext();

        HashMap<String, ArrayList> menuDetails = partnerApplication.getMenuDetailsObject();

        // A type that matches no branch, or socialFeed while settings.socialFeed is not true, adds
        // nothing. In that case the fragment list is shorter than menuTypes, and its indexes stop
        // lining up with getFragmentTitles.
        for(int i = 0; i < menuDetails.get("menuTypes").size(); i++){
            if(menuDetails.get("menuTypes").get(i).equals("leaderboard")){
                LeaderboardFragment leaderboardFragment = new LeaderboardFragment();
                Bundle leaderboardBundle = new Bundle();
                // Leaderboard texts come from stored settings with empty defaults, and the colour
                // falls back to a fixed hex value when none is stored.
                leaderboardBundle.putString("shareText",
                        localStorage.getString("settings.leaderboard.shareText", ""));
                leaderboardBundle.putString("collectPointsButtonText",
                        localStorage.getString("settings.leaderboard.collectPointsButtonText", ""));
                leaderboardBundle.putString("loginTitle",
                        localStorage.getString("settings.leaderboard.loginTitle", ""));
                leaderboardBundle.putString("pointsTableTitleOne",
                        localStorage.getString("settings.leaderboard.pointsTableTitleOne", ""));
                leaderboardBundle.putString("pointsTableTitleTwo",
                        localStorage.getString("settings.leaderboard.pointsTableTitleTwo", ""));
                leaderboardBundle.putString("color", localStorage.getString("color", "#EF5E24"));
                leaderboardFragment.setArguments(leaderboardBundle);
                fragments.add(leaderboardFragment);
            }else if(menuDetails.get("menuTypes").get(i).equals("poll")){
                fragments.add(new SurveyFragment());
            }else if(menuDetails.get("menuTypes").get(i).equals("web")){
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle webViewBundle = new Bundle();
                // The URL is stored under web_ plus the menu index (e.g. web_3 for the fourth
                // entry) and removed once read, so a later call finds nothing stored and passes an
                // empty string.
                String urlName = "web_" + i;
                String url = localStorage.getString(urlName,"");
                localStorage.remove(urlName);
                webViewBundle.putString("url", url);
                webViewFragment.setArguments(webViewBundle);
                fragments.add(webViewFragment);
            }else if(menuDetails.get("menuTypes").get(i).equals("recommendedApps")){
                fragments.add(new CrossPromotionFragment());
            }else if(menuDetails.get("menuTypes").get(i).equals("calendar")){
                fragments.add(new EventTimelineFragment());
            }else if(menuDetails.get("menuTypes").get(i).equals("wall")){
                fragments.add(new WallFragment());
            }else if(menuDetails.get("menuTypes").get(i).equals("blog")){
                SocialFeedFragment socialFeedFragment_b = new SocialFeedFragment();
                // blog reuses SocialFeedFragment, switched by setBlog before the fragment is
                // added.
                socialFeedFragment_b.setBlog(true);
                fragments.add(socialFeedFragment_b);
            }else if(menuDetails.get("menuTypes").get(i).equals("socialFeed") &&
                    localStorage.getString("settings.socialFeed", "false").equals("true")){
                fragments.add(new SocialFeedFragment());
            }else if(menuDetails.get("menuTypes").get(i).equals("anasayfa")){
                ListViewFragment listViewFragment_home = new ListViewFragment();
                Bundle bundle_home = new Bundle();
                // Homepage banner rules: no details gives none, a null area leaves bannerArea
                // unset, and any other area, including home, is passed through.
                if(details != null){
                    if(details.getBannerValues().get("area") != null){
                        if(!details.getBannerValues().get("area").equals("none"))
                            bundle_home.putString("bannerArea", details.getBannerValues().get("area"));
                        else
                            bundle_home.putString("bannerArea", "none");
                    }
                }else
                    bundle_home.putString("bannerArea", "none");
                // anasayfa is the value reloadHomepageFragment compares getHomepage against; the
                // id and title here are fixed rather than taken from the menu lists.
                bundle_home.putString("homepage", "anasayfa");
                bundle_home.putString("menuType", "videosWidget");
                bundle_home.putString("id", "-id");
                bundle_home.putString("title", "Tüm Videolar");
                bundle_home.putString("bannerName",context.getResources().getString(R.string.app_name));
                bundle_home.putString("bannerAvatar",bannerAvatar);
                bundle_home.putString("pollId", localStorage.getString("settings.poll.id", ""));
                bundle_home.putString("adCategory", "anasayfa");
                listViewFragment_home.setArguments(bundle_home);
                fragments.add(listViewFragment_home);
            }else if(menuDetails.get("menuTypes").get(i).equals("videosWidget")){
                Fragment listViewFragment_ugc_playList = new ListViewFragment();
                Bundle bundle_ugc_playList = new Bundle();
                if(details != null){
                    // Unlike the homepage, list entries also map an area of home to none, so only
                    // the homepage entry is ever given home; a null area again leaves bannerArea
                    // unset.
                    if(details.getBannerValues().get("area") != null){
                        if(!details.getBannerValues().get("area").equals("none") &&
                                !details.getBannerValues().get("area").equals("home"))
                            bundle_ugc_playList.putString("bannerArea", details.getBannerValues().get("area"));
                        else
                            bundle_ugc_playList.putString("bannerArea", "none");
                    }
                }else
                    bundle_ugc_playList.putString("bannerArea", "none");
                // menuType, id and title come from index i of the parallel lists, so menuIDs and
                // menuTitles must be at least as long as menuTypes.
                bundle_ugc_playList.putString("menuType", menuDetails.get("menuTypes").get(i).toString());
                bundle_ugc_playList.putString("id",menuDetails.get("menuIDs").get(i).toString());
                bundle_ugc_playList.putString("title",menuDetails.get("menuTitles").get(i).toString());
                bundle_ugc_playList.putString("bannerName", context.getResources().getString(R.string.app_name));
                bundle_ugc_playList.putString("bannerAvatar",bannerAvatar);
                bundle_ugc_playList.putString("adCategory", "belroto_ugc_playlist");
                listViewFragment_ugc_playList.setArguments(bundle_ugc_playList);
                fragments.add(listViewFragment_ugc_playList);
            }else if(menuDetails.get("menuTypes").get(i).equals("mostWatchedWeeklyVideosWidget")){
                    // Built the same way as videosWidget; only the menuType stored in the bundle
                    // differs.
                    Fragment listViewFragment_ugc_weekly = new ListViewFragment();
                    Bundle bundle_ugc_weekly = new Bundle();
                    if(details != null){
                        if(details.getBannerValues().get("area") != null){
                            if(!details.getBannerValues().get("area").equals("none") &&
                                    !details.getBannerValues().get("area").equals("home"))
                                bundle_ugc_weekly.putString("bannerArea", details.getBannerValues().get("area"));
                            else
                                bundle_ugc_weekly.putString("bannerArea", "none");
                        }
                    }else
                        bundle_ugc_weekly.putString("bannerArea", "none");
                    bundle_ugc_weekly.putString("menuType", menuDetails.get("menuTypes").get(i).toString());
                    bundle_ugc_weekly.putString("id",menuDetails.get("menuIDs").get(i).toString());
                    bundle_ugc_weekly.putString("title",menuDetails.get("menuTitles").get(i).toString());
                    bundle_ugc_weekly.putString("bannerName", context.getResources().getString(R.string.app_name));
                    bundle_ugc_weekly.putString("bannerAvatar",bannerAvatar);
                    bundle_ugc_weekly.putString("adCategory", "belroto_ugc_playlist");
                    listViewFragment_ugc_weekly.setArguments(bundle_ugc_weekly);
                    fragments.add(listViewFragment_ugc_weekly);
            }else if(menuDetails.get("menuTypes").get(i).equals("playlist")){
                // Built the same way as videosWidget, including the shared ad category.
                Fragment listViewFragment_playList= new ListViewFragment();
                Bundle bundl_playList= new Bundle();
                if(details != null){
                    if(details.getBannerValues().get("area") != null){
                        if(!details.getBannerValues().get("area").equals("none") &&
                                !details.getBannerValues().get("area").equals("home"))
                            bundl_playList.putString("bannerArea", details.getBannerValues().get("area"));
                        else
                            bundl_playList.putString("bannerArea", "none");
                    }
                }else
                    bundl_playList.putString("bannerArea", "none");
                bundl_playList.putString("menuType", menuDetails.get("menuTypes").get(i).toString());
                bundl_playList.putString("id",menuDetails.get("menuIDs").get(i).toString());
                bundl_playList.putString("title",menuDetails.get("menuTitles").get(i).toString());
                bundl_playList.putString("bannerName", context.getResources().getString(R.string.app_name));
                bundl_playList.putString("bannerAvatar",bannerAvatar);
                bundl_playList.putString("adCategory", "belroto_ugc_playlist");
                listViewFragment_playList.setArguments(bundl_playList);
                fragments.add(listViewFragment_playList);
            }
        }

        return fragments;
    }

    /**
     * Only ListViewFragments whose getHomepage returns anasayfa lose their survey banner; other
     * fragments, and those with a null homepage, are left alone.
     */
    public void reloadHomepageFragment(List<Fragment> fragments){
        for(int i = 0; i < fragments.size(); i++){
            if(fragments.get(i) instanceof ListViewFragment){
                ListViewFragment fragment = (ListViewFragment)fragments.get(i);
                if(fragment.getHomepage() != null){
                    if(fragment.getHomepage().equals("anasayfa"))
                        fragment.removeSurveyBanner();
                }
            }
        }
    }

    /**
     * A null list does nothing. Each reload runs in its own try block, so one failing fragment
     * does not stop the rest; failures are logged and sent to ACRA only when the crash-reporting
     * setting is all.
     */
    public void reloadAllFragments(List<Fragment> fragments){
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                try {
                    // Fragments matching none of these checks are not reloaded. Social feed and
                    // wall reloads are passed true, while the others take no argument.
                    if (fragments.get(i) instanceof LeaderboardFragment) {
                        LeaderboardFragment fragment = (LeaderboardFragment) fragments.get(i);
                        fragment.reload();
                    } else if (fragments.get(i) instanceof SocialFeedFragment) {
                        SocialFeedFragment fragment = (SocialFeedFragment) fragments.get(i);
                        fragment.reload(true);
                    } else if (fragments.get(i) instanceof ListViewFragment) {
                        ListViewFragment fragment = (ListViewFragment) fragments.get(i);
                        fragment.reload();
                    }else if(fragments.get(i) instanceof WallFragment){
                        WallFragment fragment = (WallFragment)fragments.get(i);
                        fragment.reload(true);
                    }else if(fragments.get(i) instanceof EventTimelineFragment){
                        EventTimelineFragment fragment = (EventTimelineFragment)fragments.get(i);
                        fragment.reload();
                    }else if(fragments.get(i) instanceof WebViewFragment){
                        WebViewFragment fragment = (WebViewFragment)fragments.get(i);
                        fragment.reload();
                    }
                }catch (Exception e){
                    Log.e("FragmentHelper", "Fragment reload failed", e);
                    if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                        if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                            ACRA.getErrorReporter().handleException(e);
                    }
                }
                // The listener fires once, right after the last index is processed, even if that
                // reload failed; an empty list never triggers it.
                if ((i + 1) == fragments.size()) {
                    if(listener != null)
                        listener.onRefreshDone();
                }
            }
        }
    }

    /**
     * Listener to notify that all pages has been re-loaded.
     */
    public interface Listener{
        /**
         * Called from reloadAllFragments on the caller's thread, right after the last fragment's
         * reload call returns or fails.
         */
        void onRefreshDone();
    }

}

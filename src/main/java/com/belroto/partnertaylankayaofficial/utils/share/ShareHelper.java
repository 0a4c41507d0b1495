/*
 * Builds share intents for a video or a plain URL and starts them from the given activity. show
 * and showText open a system chooser whose base is an email intent. They add extra labeled entries
 * for installed plain-text senders whose package names contain one of a fixed set of substrings.
 * showTargeted sends straight to one chosen package. Both video paths call initialize and then
 * initializeLinks, because the links are read from localStorage, which initialize sets; the links
 * and currentSocial stay in static fields shared across calls.
 */
package com.belroto.partnertaylankayaofficial.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Share logic, kept in one place
 */
public class ShareHelper {
    /**
     * Recreated on every initialize call, replacing any earlier instance.
     */
    public static CallbackManager callbackmanager;
    public static String app_share_email = "";
    public static String app_share_facebook = "";
    public static String app_share_facebook_messenger = "";
    public static String app_share_gmail = "";
    public static String app_share_sms = "";
    public static String app_share_twitter = "";
    public static String app_share_whatsapp = "";
    /**
     * Target key for showTargeted. It persists between calls, so when type is neither constant
     * (for example null) the previous value is reused.
     */
    public static String currentSocial = "";

    public static LocalStorage localStorage;
    public static Utils utils;

    /**
     * Selects where showTargeted takes its target key: TARGETED reads the stored "shareButton"
     * setting, and PLAYER uses the social argument.
     */
    public enum Type {
        TARGETED,
        PLAYER
    }

    /**
     * Fills localStorage and utils only while they are null, from the application context, which
     * must be a PartnerApplication or the cast fails.
     */
    public static void initialize(Activity activity) {
        callbackmanager = CallbackManager.Factory.create();
        if (localStorage == null) {
            localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
        }
        if (utils == null) {
            utils = ((PartnerApplication) activity.getApplicationContext()).getUtils();
        }
    }

    public static void initializeLinks() {
        app_share_email = localStorage.getString("app_share_email", "");
        app_share_facebook = localStorage.getString("app_share_facebook", "");
        app_share_facebook_messenger = localStorage.getString("app_share_facebook_messenger", "");
        app_share_gmail = localStorage.getString("app_share_gmail", "");
        app_share_sms = localStorage.getString("app_share_sms", "");
        app_share_twitter = localStorage.getString("app_share_twitter", "");
        app_share_whatsapp = localStorage.getString("app_share_whatsapp", "");
    }


    /**
     * Opens a chooser for sharing the video. The chooser's base intent is a message/rfc822 email
     * intent. Plain-text senders are found by querying the package manager and added as initial
     * entries, each with a message suited to its package. The message text is built from the
     * video's title and id entries in videoObjectsString.
     */
    public static void show(Activity activity, Item.Video video) {
        initialize(activity);
        initializeLinks();

        utils.getGoogleAnalytics().sendEventAnalytics("share", "universal_click");

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                " - https://izl.sn/" + video.videoObjectsString.get("id") +
                " - " + activity.getResources().getString(R.string.app_name) + " Uygulamasını Indir: " + "https://" + app_share_email);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, video.videoObjectsString.get("title"));
        emailIntent.setType("message/rfc822");

        PackageManager pm = activity.getPackageManager();
        // Used only as a query template to find every activity that accepts plain-text sends; it
        // is never started itself.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, video.videoObjectsString.get("title") +
                " - https://izl.sn/" + video.videoObjectsString.get("id"));
        // Flag 0 omits MATCH_DEFAULT_ONLY, so activities without the default category are listed
        // too.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each matching target in a LabeledIntent with its label
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // An email app gets no entry of its own; instead the base email intent is pinned to
            // its package. When several packages match, the last one wins.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                Intent intent = new Intent();

                // Setting the component targets the exact activity that was found, not just its
                // package.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The inner checks run in this order, so a package containing both "twitter" and
                // another of the words gets the twitter text. A "facebook" package that is neither
                // the orca nor the katana package falls through the remaining checks and gets an
                // entry with no text.
                if (packageName.contains("twitter")) {
                    // A stored handle is used only when it is at least 5 characters long. The part
                    // after its last slash becomes a mention, so a value ending in "/name" adds
                    // "@name".
                    if (localStorage.getString("social_twitter", null) != null && localStorage.getString("social_twitter", "").length() >= 5) {
                        String twitterName = localStorage.getString("social_twitter", "");
                        if (twitterName != null && twitterName.length() > 0) {
                            int index = twitterName.lastIndexOf("/");

                            if (index != -1) {
                                twitterName = twitterName.substring(index + 1, twitterName.length());

                                intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                                        " - izl.sn/" + video.videoObjectsString.get("id") +
                                        " - Uygulamayı Indir: " + app_share_twitter + " @" + twitterName + " @belroto");
                            }
                        }
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                                " - " + "izl.sn/" + video.videoObjectsString.get("id") +
                                " - Uygulamayı Indir: " + app_share_twitter + " @belroto");
                    }

                } else if (packageName.contains("com.facebook.orca")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "https://izl.sn/" + video.videoObjectsString.get("id"));

                } else if (packageName.contains("com.facebook.katana")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "https://izl.sn/" + video.videoObjectsString.get("id"));

                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                            " - https://izl.sn/" + video.videoObjectsString.get("id") +
                            " - " + activity.getResources().getString(R.string.app_name) + " Uygulamasını Indir: " + "https://" + app_share_sms);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                            " - https://izl.sn/" + video.videoObjectsString.get("id") +
                            " - " + activity.getResources().getString(R.string.app_name) + " Uygulamasını Indir: " + "https://" + app_share_gmail);
                    intent.putExtra(Intent.EXTRA_SUBJECT, video.videoObjectsString.get("title"));
                    // The android.gm target also gets a subject and the email MIME type, while the
                    // other targets keep text/plain.
                    intent.setType("message/rfc822");
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                            " - https://izl.sn/" + video.videoObjectsString.get("id") +
                            " - " + activity.getResources().getString(R.string.app_name) + " Uygulamasını Indir: " + "https://" + app_share_whatsapp);
                }
                // The label and icon come from the resolved activity, so the chooser shows each
                // entry under that app's own name.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // These entries are listed in the chooser alongside the targets that match the email base
        // intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        activity.startActivity(openInChooser);
    }


    /**
     * Sends the video to one app without a chooser. The target key comes from storage or from
     * social, depending on type. An unknown or empty key reaches the default case, and nothing is
     * sent or logged.
     */
    public static void showTargeted(Activity activity, Item.Video video, String social, Type type) {
        initialize(activity);
        initializeLinks();

        if (type == Type.TARGETED) {
            currentSocial = localStorage.getString("shareButton", "");
        }

        if (type == Type.PLAYER) {
            currentSocial = social;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        // A switch on a null String throws NullPointerException, so social must not be null when
        // type is PLAYER.
        switch (currentSocial) {
            case "whatsapp":
                utils.getGoogleAnalytics().sendEventAnalytics("share", "direct_whatsapp_click");
                intent.setType("text/plain");
                intent.setPackage("com.whatsapp");

                intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                        " - https://izl.sn/" + video.videoObjectsString.get("id") +
                        " " + activity.getResources().getString(R.string.app_name) + " Uygulamasını Indir: " + "https://" + app_share_whatsapp);
                // startActivity throws ActivityNotFoundException when the pinned package is not
                // installed. The catch turns that into a long toast instead of a crash.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "Whatsapp bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }

                break;

            case "facebook":
                intent.setType("text/plain");
                intent.setPackage("com.facebook.katana");
                utils.getGoogleAnalytics().sendEventAnalytics("share", "direct_facebook_click");

                intent.putExtra(Intent.EXTRA_TEXT, "https://izl.sn/" + video.videoObjectsString.get("id"));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "Facebook bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }

                break;

            case "twitter":
                utils.getGoogleAnalytics().sendEventAnalytics("share", "direct_twitter_click");
                intent.setType("text/plain");
                intent.setPackage("com.twitter.android");
                // Same handle rule as in show: a stored value of 5 or more characters contributes
                // the text after its last slash as an @ mention.
                if (localStorage.getString("social_twitter", null) != null && localStorage.getString("social_twitter", "").length() >= 5) {
                    String twitterName = localStorage.getString("social_twitter", "");
                    if (twitterName != null && twitterName.length() > 0) {
                        int index = twitterName.lastIndexOf("/");

                        if (index != -1) {
                            twitterName = twitterName.substring(index + 1, twitterName.length());

                            intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                                    " - izl.sn/" + video.videoObjectsString.get("id") +
                                    " Uygulamayı Indir: " + app_share_twitter + " @" + twitterName + " @belroto");
                        }
                    }
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                            " - izl.sn/" + video.videoObjectsString.get("id") +
                            " Uygulamayı Indir: " + app_share_twitter + " @belroto");
                }


                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "Twitter bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }

                break;

            case "fbmessenger":
                utils.getGoogleAnalytics().sendEventAnalytics("share", "direct_facebook_messenger_click");
                intent.setType("text/plain");
                intent.setPackage("com.facebook.orca");
                intent.putExtra(Intent.EXTRA_TEXT, "https://izl.sn/" + video.videoObjectsString.get("id"));

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "Facebook Messenger bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }

                break;

            // This case builds its own intent rather than the one created above the switch, and it
            // logs a player-specific event key.
            case "mms":
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                utils.getGoogleAnalytics().sendEventAnalytics("share", "player_mms_fullscreen_click");
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.android.mms");

                sendIntent.putExtra(Intent.EXTRA_TEXT, video.videoObjectsString.get("title") +
                        " - https://izl.sn/" + video.videoObjectsString.get("id") +
                        " - " + activity.getResources().getString(R.string.app_name) + " Uygulamasını Indir: " + "https://" + app_share_sms);
                try {
                    activity.startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "SMS bu cihazda aktif değil.", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Shares a bare URL through the same chooser construction as show. The URL is the text for
     * every target and also the subject for email targets. It needs no initialize call because it
     * reads no static state. Any exception is caught and only printed, so the caller gets no
     * signal of failure.
     */
    public static void showText(Activity activity, String url) {
        try {
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_TEXT, url);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, url);
            emailIntent.setType("message/rfc822");

            PackageManager pm = activity.getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            Intent openInChooser = Intent.createChooser(emailIntent, url);

            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage each matching target in a LabeledIntent with its label
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // As in show, an email app only pins the base intent's package and adds no entry.
                if (packageName.contains("android.email")) {
                    emailIntent.setPackage(packageName);
                } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                    Intent intent = new Intent();

                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    if (packageName.contains("twitter")) {
                        intent.putExtra(Intent.EXTRA_TEXT, url);

                    } else if (packageName.contains("com.facebook.orca")) {
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                    } else if (packageName.contains("com.facebook.katana")) {
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                    } else if (packageName.contains("mms")) {
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                    } else if (packageName.contains("android.gm")) {
                        // The android.gm target also gets the URL as its subject and the rfc822
                        // type.
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.putExtra(Intent.EXTRA_SUBJECT, url);
                        intent.setType("message/rfc822");
                    } else if (packageName.contains("whatsapp")) {
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                    }
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            // convert intentList to array
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            activity.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

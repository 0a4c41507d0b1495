/*
 * Turns a push-message Bundle into a system notification on a background thread. doInBackground
 * reads the payload's string keys and picks the first matching content key. That key decides which
 * extras the MainActivity intent carries and which impression URL is sent through
 * executeOnMainThread. It then takes an incrementing id kept in LocalStorage and posts either a
 * big-picture or a big-text notification. The Context and Bundle given to the constructor are the
 * only state the task reads. Any caught exception is printed and, when the crash-reporting setting
 * is "all", passed to ACRA.
 */
package com.belroto.partnertaylankayaofficial.utils.gcmnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;

import org.acra.ACRA;

/**
 * Each instance handles one message; the context must belong to an application whose object is a
 * PartnerApplication, and the bundle holds the message's values as strings.
 */
public class CreateNotification extends AsyncTask<String,String,String> {
    private Context context ;
    private Bundle data;

    public CreateNotification(Context context, Bundle data) {
        this.context = context ;
        this.data = data;
    }

    @Override
    protected String doInBackground(String... params) {
        // Both helpers come from the application object; these two lines sit outside the try
        // blocks, so a failed cast propagates out of doInBackground instead of being reported.
        LocalStorage localStorage = ((PartnerApplication) context.getApplicationContext()).getLocalStorage();
        Utils utils = ((PartnerApplication) context.getApplicationContext()).getUtils();
        try {
            // Every key is read with getString, so a value stored under another type reads as null
            // and counts as absent.
            String web = data.getString("web");
            String home = data.getString("home");
            String message = data.getString("message");
            String channel = data.getString("channel");
            String playlist = data.getString("playlist");
            String video = data.getString("video");
            String ts = data.getString("ts");
            String live = data.getString("live");
            String service = data.getString("service");
            String custom =  data.getString("custom");
            String socialfeed = data.getString("socialfeed");
            String leaderboard =  data.getString("leaderboard");
            String id = data.getString("id");
            String image  = data.getString("image");
            String poll = data.getString("poll");
            String wall = data.getString("wall");
            String calendar= data.getString("calendar");
            String adId = data.getString("adId");
            String comment =data.getString("comment");
            String postType =data.getString("postType");
            String blog =data.getString("blog");

            // Messages without a channel key produce no notification and no impression request.
            if (channel == null ){
                return "Finish";
            }
            try {
                // MainActivity receives the timestamp and message id on every path; which other
                // extras it gets depends on the first matching branch below.
                Intent intent = new Intent(context, MainActivity.class);
                String logUrl = null;
                intent.putExtra("date", ts);
                intent.putExtra("notificationId", id);
                // Only the first non-null key in this chain is handled, in the order home, video,
                // comment, playlist, live, socialfeed, leaderboard, wall, calendar, poll, web,
                // blog; for example a payload carrying both video and web gets only the videoId
                // extra and the video impression tag.
                if (home != null) {
                    // Each impression URL joins the player base, the channel_id string, a tag and
                    // the message id; home sends its URL at once, unlike video and playlist.
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":home:" + id + ":impression";
                    intent.putExtra("home", home);
                    executeOnMainThread(logUrl);
                } else if (video != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":video" + ":" + id + ":impression";
                    intent.putExtra("videoId", video);
                } else if (comment != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":comment" + ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("postType", postType);
                    intent.putExtra("comment", comment);
                }
                else if (playlist	 != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":playlist:" + id + ":impression";
                    intent.putExtra("playlistId", playlist);
                }
                else if (live != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":live:" + id + ":impression";
                    executeOnMainThread(logUrl);
                    // The live extra is the constant "live", not the payload value.
                    intent.putExtra("live", "live");
                }

                else if (socialfeed != null) {
                    // The tag appends the service value after a hyphen, so the request names the
                    // feed service along with the socialFeed tag.
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":socialFeed" + "-" + service + ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("socialFeed", socialfeed);
                    intent.putExtra("service", service);
                }
                else if (leaderboard != null) {
                    // The leaderboard tag carries the leaderboard value itself after a hyphen, in
                    // the same way as the social feed tag.
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":leaderboard" + "-" + leaderboard + ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("leaderboard", leaderboard);

                }
                else if (wall != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":wall" + ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("wall", wall);
                } else if (calendar != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":calendar" + ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("calendar", calendar);

                }
                else if (poll != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":poll" + ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("poll", poll);

                }
                else if (web != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":web" +  ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("web", web);

                }
                else if (blog != null) {
                    logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":blog" +  ":" + id + ":impression";
                    executeOnMainThread(logUrl);
                    intent.putExtra("blog", blog);

                }
                // Reached only when the chain chose home, video, playlist or nothing, the paths
                // whose impression has not yet been sent, apart from home.
                if (live == null && socialfeed== null && leaderboard == null && poll == null && wall == null && comment == null && web == null && calendar == null && blog == null){
                    // Without custom, the deferred video or playlist URL built in the chain is
                    // sent now; home is skipped because its branch already sent it.
                    if (custom == null){
                        if (home == null) {
                            executeOnMainThread(logUrl);
                        }
                    }
                    else {
                        // When "custom" is set, the log tag becomes custom-video or
                        // custom-playlist. For home, the URL was already sent once and is not sent
                        // again here.
                        if (video != null){
                            logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":custom-video" + ":" + id + ":impression";
                        }
                        else if (playlist != null){
                            logUrl = "http://logger.metrics.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + context.getResources().getString(R.string.channel_id) + ":custom-playlist" + ":" + id + ":impression";
                        }
                        if (home == null) {
                            executeOnMainThread(logUrl);
                        }
                        intent.putExtra("custom", custom);
                    }
                }
                // An ad id adds a separate impression request to the ads endpoint, whichever
                // branch ran, carrying the value stored under VIRGUL_ID or an empty string, and
                // passes the id on to MainActivity.
                if (adId != null){
                    String adPositionLink = "https://ads.metrics.example/tck/imp/"+adId+"?r=52420@app_pi_android_anasayfa@vendor_pi_android:anasayfa&l=&t=special&userId="+localStorage.getString("VIRGUL_ID", "") +"&pi="+context.getResources().getString(R.string.channel_id);
                    intent.putExtra("adId",adId);
                    executeOnMainThread(adPositionLink);
                }
                int notificationId ;
                // -5 marks an unset counter: the first notification gets id 1, and later ones read
                // the stored value and add one, so a stored 3 yields and saves 4.
                if (localStorage.getInt("notification.id.counter", -5) == -5){
                    notificationId = 1;
                    localStorage.save("notification.id.counter",1);
                }
                else {
                    notificationId = localStorage.getInt("notification.id.counter", 1);
                    notificationId++;
                    localStorage.save("notification.id.counter",notificationId);
                }
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TOP clears activities above an existing MainActivity instead of stacking
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Using the notification id as request code keeps each PendingIntent distinct, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications still
                // shown.
                PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (image != null) {
                    // The bitmap is fetched synchronously on this background thread, so the
                    // notification appears only after the download returns.
                    Bitmap remote_picture = utils.getBitmapFromUrl(image);

                    // The image path uses the framework builder with BigPictureStyle and sets no
                    // sound or vibration, unlike the text path below.
                    Notification.Builder notificaBuild = new Notification.Builder(context);
                    notificaBuild.setSmallIcon(R.drawable.ic_launcher);
                    notificaBuild.setContentTitle(context.getResources().getString(R.string.app_name));
                    notificaBuild.setContentText(message);
                    notificaBuild.setLargeIcon(remote_picture); // bildirim çekmecesindeki büyük küçük resim
                    notificaBuild.setAutoCancel(true);
                    notificaBuild.setContentIntent(pIntent);
                    notificaBuild.setStyle(new Notification.BigPictureStyle() // aşağı çekince açılan bildirim tarzını yaptık, büyük resim için
                            .bigPicture(remote_picture) // açılan büyük resmin ta kendisi
                            .setSummaryText(message)// resmin altıdna çıkan küçük yazı
                            .bigLargeIcon(remote_picture)// küçük resim orjinali bozmadan en sağdaki yuvarlak ufak resmi koyar.
                            .setBigContentTitle(context.getResources().getString(R.string.app_name)));
                    Notification noti = notificaBuild.build();
                    noti.flags |= Notification.FLAG_AUTO_CANCEL;

                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(notificationId, notificaBuild.build());

                } else {
                    // Text-only messages use the compat builder with BigTextStyle so long text can
                    // expand, plus the default notification sound and a pattern that waits 300 ms,
                    // then alternates 300 ms of vibration and 300 ms of pause.
                    NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(context)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setColor(0x00000000)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setContentIntent(pIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setVibrate(new long[]{300, 300, 300, 300, 300});
                    Notification noti1 = mBuilder.build();

                    noti1.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.notify(notificationId, mBuilder.build());
                }
            }
            catch (Exception e){
                e.printStackTrace();
                if (localStorage != null && !localStorage.getString("settings.crashReporting.url","").equals("") && localStorage.getString("settings.crashReporting.url","").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
            if (localStorage != null && !localStorage.getString("settings.crashReporting.url","").equals("") && localStorage.getString("settings.crashReporting.url","").equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        // Both exits return the same constant, which the caller does not use.
        return "Finish";
    }
    /**
     * Posts the request to the main looper, so each SingleRequestClient is created and executed on
     * the main thread even when called from doInBackground; the call returns at once and does not
     * wait for the result.
     */
    private void executeOnMainThread(final String url) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SingleRequestClient singleRequestClient = new SingleRequestClient(context);
                singleRequestClient.execute(url);
            }
        });
    }
    /**
     * Left empty because the notification is already posted inside doInBackground.
     */
    @Override
    protected void onPostExecute(String s) {}
}

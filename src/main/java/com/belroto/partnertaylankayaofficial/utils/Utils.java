package com.belroto.partnertaylankayaofficial.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.ads.AdWebViewLoader;
import com.belroto.partnertaylankayaofficial.utils.analytics.ComScore;
import com.belroto.partnertaylankayaofficial.utils.analytics.Gemius;
import com.belroto.partnertaylankayaofficial.utils.analytics.GoogleAnalytics;
import com.belroto.partnertaylankayaofficial.utils.analytics.Nstat;
import com.belroto.partnertaylankayaofficial.utils.fragment.FragmentHelper;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared helpers of the app: the analytics and ad helpers (each made once), device and network
 * facts the API calls send, bitmaps, the camera's image file, theme colours and small text rules.
 */
public class Utils {

    Context context;
    LocalStorage localStorage;
    OkHttpClient okHttpClient;
    Tracker tracker, secondTracker;
    Listener listener;

    GoogleAnalytics googleAnalytics;
    Nstat nstat;
    String nstatUserId;
    Gemius gemius;
    ComScore comScore;
    AdWebViewLoader adWebViewLoader;
    FragmentHelper fragmentHelper;

    // The photo the camera writes to, kept here until its result comes back
    Uri currentImageUri;
    String currentImagePath;

    public Utils(Context context, LocalStorage localStorage, OkHttpClient okHttpClient, Tracker tracker, Tracker secondTracker) {
        this.context = context;
        this.localStorage = localStorage;
        this.okHttpClient = okHttpClient;
        this.tracker = tracker;
        this.secondTracker = secondTracker;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public GoogleAnalytics getGoogleAnalytics() {
        if (googleAnalytics == null) {
            googleAnalytics = new GoogleAnalytics(context, localStorage, tracker, secondTracker, getAppVersion());
        }
        return googleAnalytics;
    }

    /**
     * Made again only when the signed-in user changed, since the user id goes into the
     * leaderboard events.
     */
    public Nstat getNstat() {
        String userId = localStorage.getString("belroto_user_id", "");
        if (nstat == null || !userId.equals(nstatUserId)) {
            nstat = new Nstat(getPlayerBase(), userId, getAndroidSecureId());
            nstatUserId = userId;
        }
        return nstat;
    }

    public Gemius getGemius() {
        if (gemius == null) {
            gemius = new Gemius(localStorage, context);
        }
        return gemius;
    }

    public ComScore getComScore() {
        if (comScore == null) {
            comScore = new ComScore(context);
        }
        return comScore;
    }

    public AdWebViewLoader getAdWebViewLoader() {
        if (adWebViewLoader == null) {
            adWebViewLoader = new AdWebViewLoader();
        }
        return adWebViewLoader;
    }

    /**
     * The fragment helper's "all pages reloaded" is passed on to this class's listener.
     */
    public FragmentHelper getFragmentHelper() {
        if (fragmentHelper == null) {
            fragmentHelper = new FragmentHelper(context, localStorage);
            fragmentHelper.setListener(new FragmentHelper.Listener() {
                @Override
                public void onRefreshDone() {
                    if (listener != null) {
                        listener.onRefreshDone();
                    }
                }
            });
        }
        return fragmentHelper;
    }

    /**
     * Prefix of the "r" value of the statistics events, before the channel or video id.
     */
    public String getPlayerBase() {
        return context.getResources().getString(R.string.player_base);
    }

    /**
     * The device's ANDROID_ID; "" where the system has none, since the API forms need a value.
     */
    @SuppressLint("HardwareIds")
    public String getAndroidSecureId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceType() {
        return isTablet(context) ? "tablet" : "phone";
    }

    public String getFullDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * "wifi", "mobile" or "none", as the wall and blog calls send it.
     */
    public String getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Wall videos play in a VideoView, which takes a plain mp4 everywhere.
     */
    public String getWallVideoStreamType() {
        return "mp4";
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * Downloads and decodes an image; null when the url is empty, the call fails or the data is
     * no image.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                InputStream in = response.body().byteStream();
                return BitmapFactory.decodeStream(in);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts the middle square of the bitmap to a circle.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = side / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }

    /**
     * Draws a white ring along the edge of a round bitmap.
     */
    public Bitmap drawCircle(Bitmap bitmap) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        float stroke = Math.max(1f, Math.min(output.getWidth(), output.getHeight()) / 20f);
        paint.setStrokeWidth(stroke);
        float r = Math.min(output.getWidth(), output.getHeight()) / 2f;
        canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f, r - stroke / 2, paint);
        return output;
    }

    /**
     * Decodes an image file, scaled down by powers of two to at most 1024 px on its longer side.
     */
    public Bitmap getBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1024) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Makes an empty jpg file for the camera in the app's pictures folder and keeps its path.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        currentImagePath = image.getAbsolutePath();
        return image;
    }

    public Uri getCurrentImageUri() {
        return currentImageUri;
    }

    public void setCurrentImageUri(Uri currentImageUri) {
        this.currentImageUri = currentImageUri;
    }

    public String getCurrentImagePath() {
        return currentImagePath;
    }

    /**
     * Asks the media scanner to add the file (a "file:" uri) to the gallery.
     */
    public void addToGallery(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.parse(path));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The channel colour on the status bar, as outside the player.
     */
    public void colorComponentsNormal(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(Theme.DARK_VIBRANT_BACKGROUND);
        }
    }

    /**
     * A black status bar while the player fills the screen.
     */
    public void colorComponentsDark(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Black text on a light background, white text on a dark one.
     */
    public int determineTextColor(int backgroundColor) {
        double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * The 32-character lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text in lower case, url-encoded, as analytics labels take it.
     */
    public String lowerCaseEncode(String text) {
        try {
            return URLEncoder.encode(text.toLowerCase(Locale.getDefault()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Yesterday in the "dd/MM" form the leaderboard popup date is stored in.
     */
    public String getYesterdayDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("dd/MM", Locale.UK).format(calendar.getTime());
    }

    /**
     * Opens the url in the app's own browser screen.
     */
    public void openWebView(String url, Activity activity) {
        Intent intent = new Intent(activity, AdBrowserActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public void showConnectionErrorToast(Activity activity) {
        Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_LONG).show();
    }

    /**
     * The app indexing "view" action for a page of the app, by its title and web address.
     */
    public Action getAppIndexingAction(String title, String description, String url) {
        return Action.newAction(Action.TYPE_VIEW, title, Uri.parse(url));
    }

    public float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Whole numbers get a "." between thousands, as in Turkish: "1234567" gives "1.234.567".
     * Text that is no whole number comes back as it is (null as "").
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return "";
        }
        try {
            long value = Long.parseLong(number.trim());
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setGroupingSeparator('.');
            return new DecimalFormat("#,##0", symbols).format(value);
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Told when every page of the menu has been reloaded.
     */
    public interface Listener {
        void onRefreshDone();
    }
}

/*
 * Collects the device facts an ad request needs by asking Android on every call; the only state
 * kept is the Context. Battery readings come from the sticky battery broadcast, the carrier and
 * network from system services, and storage sizes from StatFs. Storage has two sets of getters:
 * the plain ones use int block counts widened to long, and the 18 variants use long counts that
 * exist only from API 18, so the caller picks the set by SDK level. External storage reports 0
 * unless its state is mounted.
 */
package com.belroto.core.adlib.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * The device facts the ad request carries: carrier, battery level and charging, internal and
 * external storage (total and free, in bytes), the network class and the device's make and model.
 * Each getter reads the device when it is called.
 */
public class AdvertisementInfo {

    /**
     * Used for system services and for reading the battery broadcast.
     */
    private Context context;

    public AdvertisementInfo(Context context) {
        this.context = context;
    }

    private Intent batteryStatus() {
        // A null receiver on the sticky ACTION_BATTERY_CHANGED broadcast returns the last battery
        // intent without subscribing, so nothing has to be unregistered; the result can be null.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * True while the device is on a charger, USB or wireless power.
     */
    public boolean isPluggedIn() {
        Intent battery = batteryStatus();
        // EXTRA_PLUGGED is 0 on battery and a nonzero plug type otherwise; the default of 0 makes
        // a missing extra read as unplugged.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * Battery level in percent, or -1 when the device reports none.
     */
    public float getBatteryLevel() {
        Intent battery = batteryStatus();
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A scale of 0 or less would divide by zero, so it reports -1 like a missing level.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Level and scale are scaled to percent, for example a level of 45 on a scale of 50 gives
        // 90.0.
        return level * 100f / scale;
    }

    /**
     * The mobile network operator's name, "" without a SIM or phone.
     */
    public String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null || manager.getNetworkOperatorName() == null) {
            return "";
        }
        return manager.getNetworkOperatorName();
    }

    /**
     * "WIFI", "2G", "3G", "4G", or "Unknown" when there is no connection or its kind is not known.
     */
    public String getNetworkClass() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager leaves info null, which the next check turns into
        // "Unknown".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "Unknown";
        }
        // Wi-Fi is checked first because the subtype only names a mobile radio technology.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any mobile subtype not listed below falls through to "Unknown".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }

    public String getFullDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    private boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only, removed or shared also
        // makes the external getters return 0.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Before API 18 StatFs counts blocks in ints

    @SuppressWarnings("deprecation")
    private static long total(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Widening to long before multiplying keeps large disks from overflowing int, for example
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000, above the int maximum.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    @SuppressWarnings("deprecation")
    private static long available(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Available blocks are those free to apps, which can be fewer than all free blocks.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * The Long StatFs methods exist only from API 18, so this and every 18 getter need
     * Build.VERSION.SDK_INT of 18 or more.
     */
    @TargetApi(18)
    private static long total18(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    @TargetApi(18)
    private static long available18(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public long getTotalInternalStorage() {
        // The data directory sits on the internal storage partition.
        return total(Environment.getDataDirectory());
    }

    public long getAvailableInternalStorage() {
        return available(Environment.getDataDirectory());
    }

    public long getTotalExternalStorage() {
        // Without mounted external storage this reports 0 instead of touching StatFs.
        return hasExternalStorage() ? total(Environment.getExternalStorageDirectory()) : 0;
    }

    public long getAvailableExternalStorage() {
        return hasExternalStorage() ? available(Environment.getExternalStorageDirectory()) : 0;
    }

    public long getTotalInternalStorage18() {
        return total18(Environment.getDataDirectory());
    }

    public long getAvailableInternalStorage18() {
        return available18(Environment.getDataDirectory());
    }

    public long getTotalExternalStorage18() {
        return hasExternalStorage() ? total18(Environment.getExternalStorageDirectory()) : 0;
    }

    public long getAvailableExternalStorage18() {
        return hasExternalStorage() ? available18(Environment.getExternalStorageDirectory()) : 0;
    }
}

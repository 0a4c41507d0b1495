// Stands in for com.afollestad.materialcamera.MaterialCamera (the MaterialCamera library, not served
// by any registry). The camera is a device: this stand-in records nothing and hands back a video
// file named by a setting, as a finished recording would.
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builder for a video recording. The recording settings have no effect here. start(requestCode)
 * delivers, on the main thread, a result to the activity's onActivityResult under that request code:
 * RESULT_OK with the file's path as the intent's data when the system property
 * "partner.camera.video" names an existing file, else RESULT_CANCELED with no data, as when the
 * user closes the camera.
 */
public class MaterialCamera {

    public static final String SETTING = "partner.camera.video";

    private final Activity activity;

    public MaterialCamera(Activity activity) {
        this.activity = activity;
    }

    public MaterialCamera allowRetry(boolean allowRetry) {
        return this;
    }

    public MaterialCamera retryExits(boolean retryExits) {
        return this;
    }

    public MaterialCamera autoSubmit(boolean autoSubmit) {
        return this;
    }

    public MaterialCamera saveDir(File saveDir) {
        return this;
    }

    public MaterialCamera videoEncodingBitRate(int rate) {
        return this;
    }

    public MaterialCamera audioEncodingBitRate(int rate) {
        return this;
    }

    public MaterialCamera videoFrameRate(int rate) {
        return this;
    }

    public MaterialCamera showPortraitWarning(boolean show) {
        return this;
    }

    public MaterialCamera countdownImmediately(boolean immediately) {
        return this;
    }

    public MaterialCamera countdownSeconds(float seconds) {
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        return this;
    }

    public MaterialCamera primaryColor(int color) {
        return this;
    }

    public void start(final int requestCode) {
        String path = System.getProperty(SETTING);
        final Intent data;
        final int resultCode;
        if (path != null && new File(path).isFile()) {
            // The activities read the path with data.getDataString().
            data = new Intent().setDataAndType(Uri.parse(path), "video/mp4");
            resultCode = Activity.RESULT_OK;
        } else {
            data = null;
            resultCode = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(requestCode, resultCode, data);
            }
        });
    }

    // onActivityResult is protected in Activity; the stand-in has no capture screen to return from,
    // so it calls the activity's own override directly.
    private void deliver(int requestCode, int resultCode, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

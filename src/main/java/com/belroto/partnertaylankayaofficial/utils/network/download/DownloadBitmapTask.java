package com.belroto.partnertaylankayaofficial.utils.network.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image and decodes it, on the thread that runs it (callers start it on a new
 * Thread); the callback hears the bitmap, or the error when the address is bad, the server answers
 * with an error or the data is no image. The callback runs on that same thread.
 */
public class DownloadBitmapTask implements Runnable {

    public interface Callback {
        void onFinish(Bitmap bitmap);

        void onError(Throwable e);
    }

    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();

    private String url;
    private Callback callback;

    public DownloadBitmapTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response.code() + " for " + url);
                }
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            } finally {
                response.close();
            }
            if (bitmap == null) {
                throw new IOException("No image at " + url);
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onFinish(bitmap);
    }
}

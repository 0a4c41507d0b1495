// Stands in for the retrofit2.Call that Twitter Kit's services return: enqueue runs the call off
// the main thread and hands its result or failure to the callback on the main thread.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

import java.util.concurrent.Callable;

public class Call<T> {

    private final Callable<T> work;

    Call(Callable<T> work) {
        this.work = work;
    }

    public void enqueue(final Callback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler main = new Handler(Looper.getMainLooper());
                try {
                    final T value = work.call();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(new Result<T>(value));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(e instanceof TwitterException ? (TwitterException) e
                                    : new TwitterException(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        }).start();
    }
}

/*
 * Wraps one HttpCallback and posts each event as a Runnable onto the main Looper. Worker threads
 * can report failure, progress, response and cookie, while the callback methods run on the main
 * thread.
 */
package com.c3733.sdk.update.http;

import android.os.Handler;
import android.os.Looper;

// 将回调切换到主线程执行
public final class CallbackDispatcher extends Handler {
	HttpCallback callback;
	
	public CallbackDispatcher(HttpCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
	}
	
	public final void dispatchFailure(int code, String message) {
        // With a null callback, every event is dropped instead of posted.
        if (this.callback != null) {
        	post(new FailureRunnable(this, code, message));
        }
    }

    public final void dispatchProgress(long current, long total) {
        if (this.callback != null) {
        	post(new ProgressRunnable(this, current, total));
        }
    }

    public final void dispatchResponse(ApiResponse response) {
        if (this.callback != null) {
        	post(new ResponseRunnable(this, response));
        }
    }

    public final void dispatchCookie(String cookie) {
        if (this.callback != null) {
        	post(new CookieRunnable(this, cookie));
        }
    }
}

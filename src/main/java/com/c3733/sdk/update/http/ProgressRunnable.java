/*
 * Delivers one progress snapshot to the callback's onProgress on the main thread. The byte counts
 * are captured when the event is posted, so later downloading does not change them.
 */
package com.c3733.sdk.update.http;

final class ProgressRunnable implements Runnable {
    private final long downloaded;
    private final long total;
    private CallbackDispatcher dispatcher;

    ProgressRunnable(CallbackDispatcher callbackDispatcher, long current, long total) {
    	this.dispatcher = callbackDispatcher;
        this.downloaded = current;
        this.total = total;
    }

    @Override
    public final void run() {
    	this.dispatcher.callback.onProgress(this.downloaded, this.total);
    }
}

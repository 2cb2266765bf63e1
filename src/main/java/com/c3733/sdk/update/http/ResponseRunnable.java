/*
 * Delivers a reply to onResponse on the main thread; the response may be null, because
 * FileDownloader posts null on success.
 */
package com.c3733.sdk.update.http;

final class ResponseRunnable implements Runnable {
    private final ApiResponse response;
    private CallbackDispatcher dispatcher;

    ResponseRunnable(CallbackDispatcher callbackDispatcher, ApiResponse response) {
    	this.dispatcher = callbackDispatcher;
        this.response = response;
    }

    @Override
    public final void run() {
    	this.dispatcher.callback.onResponse(this.response);
    }
}

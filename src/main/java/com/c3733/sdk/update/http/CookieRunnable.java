/*
 * Carries a Set-Cookie header value from dispatchCookie to the main thread; its run method calls
 * nothing on the callback.
 */
package com.c3733.sdk.update.http;

final class CookieRunnable implements Runnable {
    private final String cookie;
    private CallbackDispatcher dispatcher;

    CookieRunnable(CallbackDispatcher callbackDispatcher, String cookie) {
    	this.dispatcher = callbackDispatcher;
        this.cookie = cookie;
    }

    @Override
    public final void run() {
    }
}

/*
 * Delivers a failure to the callback on the main thread. The HTTP code and message it holds are
 * not passed on, since onFailure takes no arguments.
 */
package com.c3733.sdk.update.http;

final class FailureRunnable implements Runnable {
    private final int code;
    private final String message;
    private CallbackDispatcher dispatcher;
    
    FailureRunnable(CallbackDispatcher callbackDispatcher, int code, String message) {
    	this.dispatcher = callbackDispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
    	this.dispatcher.callback.onFailure();
    }
}

/*
 * Callback contract for the HTTP tasks; onProgress is optional and does nothing unless overridden.
 */
package com.c3733.sdk.update.http;

public abstract class HttpCallback {
	public abstract void onFailure();

    public void onProgress(long current, long total) {
    }

    public abstract void onResponse(ApiResponse response);
}

/*
 * Receives the core library download's outcome on the main thread and ends the update with message
 * 2, whether the download failed or finished. Progress is only logged, and the null response that
 * FileDownloader passes is never read.
 */
package com.c3733.sdk.update;

import android.util.Log;

import com.c3733.sdk.update.http.ApiResponse;
import com.c3733.sdk.update.http.HttpCallback;

final class DownloadCallback extends HttpCallback{
	
	private Update update;
	
	DownloadCallback(Update update){
		this.update = update;
	}
	
	@Override
	public final void onFailure() {
		this.update.handler.sendEmptyMessage(2);
	}

	@Override
	public final void onProgress(long downloaded, long total) {
		Log.i("SdkUpdate", "updating:" + downloaded + "/" + total);
	}

	@Override
	public final void onResponse(ApiResponse response) {
		this.update.handler.sendEmptyMessage(2);
	}

}

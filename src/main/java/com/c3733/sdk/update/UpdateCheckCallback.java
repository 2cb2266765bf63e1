/*
 * Handles the update check's reply on the main thread. A failure retries on the next host, and a
 * successful reply with a jar_url starts the core library download. Any other outcome ends the
 * update at once.
 */
package com.c3733.sdk.update;

import android.text.TextUtils;
import android.util.Log;

import com.c3733.sdk.update.http.ApiResponse;
import com.c3733.sdk.update.http.FileDownloader;
import com.c3733.sdk.update.http.HttpCallback;
import com.c3733.sdk.utils.DexLoader;

//升级
final class UpdateCheckCallback extends HttpCallback {
	
	private Update update;
	
	UpdateCheckCallback(Update update){
		this.update = update;
	}

	// 请求失败时换下一个地址重试
	@Override
	public final void onFailure() {
		// Once the timeout has set done, failures stop retrying.
		if(!this.update.done){
			if (Update.hostIndex < Update.hosts.size()) {
				this.update.checkUpdate();
			}
		}
	}

	@Override
	public final void onResponse(ApiResponse response) {
		if(this.update.done){
			Log.i("SdkUpdate", "check sdk update time out");
		}else{
			// Cancels the pending timeout, so from here the download's own callback is what ends
			// the update.
			update.handler.removeMessages(2);
			if(!response.isSuccess()
					|| !response.hasData()){
				this.update.handler.sendEmptyMessage(2);
			}else{
				try{
					String jarUrl = response.optValue("jar_url");
					if(!TextUtils.isEmpty(jarUrl)){
			    		FileDownloader download = new FileDownloader(jarUrl, DexLoader.getLibsDir(update.context) + "/core.jar", new DownloadCallback(this.update));
			    		download.start();
					}else{
						this.update.handler.sendEmptyMessage(2);
					}
				}catch(Exception e){
					e.printStackTrace();
					this.update.handler.sendEmptyMessage(2);
				}
			}
		}
	}
}

/*
 * Starts the SDK core library update check and bounds it in time. The constructor arms a
 * five-second message 2 on its handler and sends the first check. UpdateCheckCallback calls
 * checkUpdate again on each failure, moving through the static host list. The timeout, a reply or
 * the download's outcome then posts message 2, after which UpdateHandler sets done and reports the
 * update finished.
 */
package com.c3733.sdk.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.entity.Version;
import com.c3733.sdk.update.http.JsonPostTask;
import com.c3733.sdk.utils.SDKActivityUtil;
import com.c3733.sdk.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Update {
	static List<String> hosts;
	/**
	 * This index is static, so every Update instance shares it: once all nine hosts have been
	 * tried, later checks send nothing.
	 */
	static int hostIndex;
	Context context;
	@SuppressLint("HandlerLeak")
	Handler handler;
	private Version coreVersion;
	volatile boolean done = false;
	
	static{
		hosts = new ArrayList<String>();
		hosts.add("http://sdk.update1.example");
		hosts.add("http://sdk.update2.example:81");
		hosts.add("http://sdk.update3.example:81");
		hosts.add("http://sdk.update4.example:81");
		hosts.add("http://sdk.update5.example:81");
		hosts.add("http://sdk.update6.example:81");
		hosts.add("http://sdk.update7.example:81");
		hosts.add("http://sdk.update8.example:81");
		hosts.add("http://sdk.update9.example:81");
		
		hostIndex = 0;
	}
	
	public Update(Context context){
		// The handler binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one.
		handler = new UpdateHandler(this);
		this.context = context;
		coreVersion = SDKUtil.getCoreLibVersion(context);
		// 5秒后无论检测结果如何都视为更新结束
		Message m = this.handler.obtainMessage();
		m.what = 2;
		this.handler.sendMessageDelayed(m, 5000);
		checkUpdate();
	}
	
	//检测SDK更新
	final void checkUpdate(){
		// When the host list is exhausted no request goes out, and only the pending timeout ends
		// the update.
		if(hostIndex < hosts.size()){
			JSONObject reqData = new JSONObject();
			
			try {
				reqData.put("a", GameSDK.defaultSDK().getMetaData().appid);
				reqData.put("sv", coreVersion == null ? 0 : coreVersion.versionCode);// 核心库版本号
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        String body = reqData.toString();
	        
	        Log.i("SdkUpdate", "sdk version:" + (coreVersion == null ? 0 : coreVersion.versionCode));
	        
	        // The post-increment picks the current host and advances the index, so the next retry
	        // after a failure uses the following host.
	        String url = hosts.get(hostIndex++) + "/sdk/update.php";
	        Log.i("check SDK update", url);
	    	JsonPostTask task = new JsonPostTask(url, body, true, true, new UpdateCheckCallback(this));
	        task.execute();
		}
	}

	public void showSplash() {
		if(!(this.context instanceof Activity)) {
			SDKActivityUtil.showSplashActivity(this.context);
		}
	}
}

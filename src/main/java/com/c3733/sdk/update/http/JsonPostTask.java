/*
 * Sends one JSON body as a POST on its own thread and hands the reply back through a
 * CallbackDispatcher. The body goes through PayloadCodec.encode before it is written. A 200 reply
 * is read fully, decoded with PayloadCodec.decode and wrapped in an ApiResponse. Other statuses
 * and I/O errors become failures carrying the HTTP code and message.
 */
package com.c3733.sdk.update.http;

import android.util.Log;

import com.c3733.sdk.update.codec.PayloadCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class JsonPostTask extends Thread {
	private String url;
	private String body;
	private String method = "POST";
	private boolean encrypt;
	private boolean sign;
	private CallbackDispatcher dispatcher;
	
	public JsonPostTask(String url, String body, boolean encrypt, boolean sign, HttpCallback callback){
		this.url = url;
		this.body = body;
		this.encrypt = true;
		this.sign = true;
		this.dispatcher = new CallbackDispatcher(callback);
	}
	
	/**
	 * Each instance can run only once, since starting a Thread a second time throws
	 * IllegalThreadStateException.
	 */
	public final void execute(){
		this.method = "POST";
		this.start();
	}
	
	@Override
	public final void run() {
		HttpURLConnection conn = null;
		InputStream ips = null;
		int responseCode = -1;
		String responseMessage = "请求失败";
		
		
		try {
			conn = (HttpURLConnection) new URL(this.url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.addRequestProperty("Charset", "UTF-8");
			conn.addRequestProperty("content-type", "application/json");
			conn.setRequestMethod(this.method);
			conn.connect();
			
			// A null body sends no payload at all; otherwise the encoded bytes use the same
			// encrypt and sign flags that decode uses below.
			if(this.body != null){
				//加密
				byte[] validCompressData = PayloadCodec.encode(this.body, this.encrypt, this.sign);
				
				OutputStream ops = conn.getOutputStream();
				ops.write(validCompressData);
				ops.flush();
			}
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ips = conn.getInputStream();
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	byte[] bt = new byte[1024];
	        	int len = -1;
	        	while((len = ips.read(bt)) != -1){
	        		baos.write(bt, 0, len);
	        	}
	        	
	        	ips.close();
	        	
	        	byte[] data = baos.toByteArray();
	        	baos.close();
	        	
	        	// The reply is buffered in memory before decoding, so decode gets a complete
	        	// stream rather than a live network one.
	        	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        	
	            String setCookie = conn.getHeaderField("Set-Cookie");
	            // The cookie is posted before the response, and both go through the same main
	            // Looper, so cookie handling runs first.
	            this.dispatcher.dispatchCookie(setCookie);
	            
				String result = PayloadCodec.decode(bais, this.encrypt, this.sign);
				Log.e("SdkUpdate", this.url);
				Log.e("SdkUpdate", result);
				this.dispatcher.dispatchResponse(new ApiResponse(result));  
	        }else {
	        	responseCode = conn.getResponseCode();
				responseMessage = conn.getResponseMessage();
				Log.e("SdkUpdate", this.url);
				Log.e("SdkUpdate", "code:" + responseCode + ";msg:" + responseMessage);
				this.dispatcher.dispatchFailure(responseCode, responseMessage);
	        }
		}catch(MalformedURLException e){
			// Failures thrown before the status is read keep code -1 and the default failure
			// message.
			this.dispatcher.dispatchFailure(responseCode, responseMessage);
			e.printStackTrace();
		}catch(IOException e){
			this.dispatcher.dispatchFailure(responseCode, responseMessage);
			e.printStackTrace();
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}

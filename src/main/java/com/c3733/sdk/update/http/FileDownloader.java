/*
 * Downloads one URL to a file on its own thread and reports through a CallbackDispatcher, so
 * callbacks run on the main thread. Bytes go to a .tmp sibling first and replace the target only
 * after the stream ends, so a download that breaks off leaves any existing target in place.
 * Throttled progress reports come before the final failure or response.
 */
package com.c3733.sdk.update.http;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileDownloader extends Thread {
	private String url;
	private String savePath;
	private String tempPath;
	private long downloaded;
	private CallbackDispatcher dispatcher;
	private long startTime;
	
	public FileDownloader(String url, String savePath, HttpCallback callback){
		this.url = url;
		this.savePath = savePath;
		this.tempPath = savePath + ".tmp";
		this.dispatcher = new CallbackDispatcher(callback);
	}
	
	@Override
	public final void run() {
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		String responseMessage = "请求失败";
		int responseCode = -1;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				responseCode = conn.getResponseCode();
				responseMessage = conn.getResponseMessage();
				Log.e("SdkUpdate", url);
				Log.e("SdkUpdate", "code:" + responseCode + ";msg:" + responseMessage);
				this.dispatcher.dispatchFailure(responseCode, responseMessage);
				return;
			}
			
			// getContentLength gives -1 when the server sends no length, so total can be -1 in
			// progress reports.
			long totalSize = conn.getContentLength();
			
			is = conn.getInputStream();
			// 先写入临时文件，下载完成后再替换目标文件
			fos = new FileOutputStream(this.tempPath, false);
			
			byte[] bt = new byte[1024];
			int len = -1;
			this.startTime = System.currentTimeMillis();
			
			while(true){
				if( (len = is.read(bt)) != -1){
					this.downloaded += len;
					fos.write(bt, 0, len);
					// Progress is posted at most once per 12 ms of download time, which keeps the
					// main queue from getting a post for every 1024-byte chunk.
					if( (System.currentTimeMillis()-startTime) >= 12){
						this.dispatcher.dispatchProgress(this.downloaded, totalSize);
						startTime = System.currentTimeMillis();
					}
				}else{
					break;
				}
			}
			
			fos.flush();
			
			File tempFile = new File(tempPath);
			File saveFile = new File(savePath);
			
			// Any earlier target is removed before the completed temp file takes its name.
			if(saveFile.exists()) saveFile.delete();
			tempFile.renameTo(saveFile);
			
			Log.e("SdkUpdate", this.url);
			// Success carries no response object, so onResponse receives null here.
			this.dispatcher.dispatchResponse(null);
		}catch(MalformedURLException e){
			// Exceptions thrown before a status is read report code -1 with the default failure
			// message.
			this.dispatcher.dispatchFailure(responseCode, responseMessage);
			e.printStackTrace();
		}catch(IOException e){
			this.dispatcher.dispatchFailure(responseCode, responseMessage);
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
	}
	
	@Override
	public final synchronized void start(){
		super.start();
	}
}

/*
 * Parses a JSON reply holding a code and a data field, where data is itself JSON text that is
 * parsed again into the payload used by optValue. If the outer parse fails, it is only logged and
 * code stays 0 with data unset, so isSuccess and hasData both return false. readStream is a
 * separate helper that reads a whole stream into one string.
 */
package com.c3733.sdk.update.http;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ApiResponse {
	private String data;
    private int code;
    private String raw;
    private JSONObject payload;
    private JSONObject json;

	public ApiResponse(String result) {
		this.raw = result;
		
		try {
			this.json = new JSONObject(this.raw);
			// A missing or null code becomes 0, which isSuccess treats as failure.
			this.code = this.json.isNull("code") ? 0 : json.getInt("code");
			this.data = this.json.isNull("data") ? "" : json.getString("data");
			if (!TextUtils.isEmpty(this.data)) {
				this.payload = new JSONObject(this.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Joins all lines without their line breaks, so lines a and b come back as ab. Returns null
     * for a null stream, returns partial text if reading fails midway, and closes the stream it
     * reads.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = null;
        String info = null;
        String line = null;
        
        try {
        	if(in != null){
                reader = new BufferedReader(new InputStreamReader(in));
                sb = new StringBuilder();
                
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if(in != null)
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(sb == null){
        	info = null;
        }else{
        	info = sb.toString();
        }
        
        return info;
    }
    
    public final String optValue(String key) {
    	return this.payload.optString(key);
    }

	public final boolean hasData() {
		return !TextUtils.isEmpty(this.data);
	}
	
    public final boolean isSuccess() {
        return this.code == 1;
    }
}

/*
 * Starts SplashActivity from any Context; the NEW_TASK flag lets a non-Activity context such as
 * the Application launch it.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.c3733.sdk.activity.SplashActivity;

public class SDKActivityUtil {
	public static void showSplashActivity(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

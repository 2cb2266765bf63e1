/*
 * Shows a dark blue screen with a centered spinner and records itself in SDKUtil.splash so
 * SDKUtil.updateDone can close it.
 */
package com.c3733.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.c3733.sdk.utils.SDKUtil;

// 更新时的闪屏，更新结束后关闭
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An update that already ended would never close this splash, so it closes itself at once.
		if (SDKUtil.done) {
			finish();
			return;
		}
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
		ProgressBar progress = new ProgressBar(this);
		progress.setIndeterminate(true);
		layout.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		SDKUtil.splash = this;
	}

	@Override
	protected void onDestroy() {
		// Clear the reference only if it still points here, so a newer splash stays registered.
		if (SDKUtil.splash == this) {
			SDKUtil.splash = null;
		}
		super.onDestroy();
	}
}

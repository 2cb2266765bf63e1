/*
 * Shares update state with SplashActivity: updateDone sets the done flag and finishes whichever
 * splash registered itself, while the core jar's manifest supplies the installed version.
 */
package com.c3733.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.c3733.sdk.entity.Version;

import java.io.File;
import java.util.jar.JarFile;

public class SDKUtil {
	public static volatile boolean done = false;
	public static Activity splash;

	// 核心库自带的版本号(jar清单中的Version-Code)，没有核心库时为null
	public static Version getCoreLibVersion(Context context) {
		File jar = new File(DexLoader.getLibsDir(context), "core.jar");
		if (!jar.exists()) {
			return null;
		}
		try (JarFile jarFile = new JarFile(jar)) {
			Version version = new Version();
			// A missing manifest, a missing attribute or non-numeric text throws here and is
			// reported as null.
			version.versionCode = Integer.parseInt(jarFile.getManifest().getMainAttributes().getValue("Version-Code"));
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 更新结束，关闭闪屏
	public static void updateDone() {
		done = true;
		if (splash != null) {
			splash.finish();
			splash = null;
		}
	}
}

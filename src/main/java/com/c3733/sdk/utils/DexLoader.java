/*
 * Gives the absolute path of the directory that SDKUtil searches for core.jar.
 */
package com.c3733.sdk.utils;

import android.content.Context;

public class DexLoader {
	// SDK存放库文件的私有目录，不存在时创建
	public static String getLibsDir(Context context) {
		return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
	}
}

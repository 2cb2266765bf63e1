/*
 * Lazily creates one GameSDK per process; defaultSDK is synchronized so concurrent first callers
 * cannot end up with separate MetaData.
 */
package com.c3733.sdk;

import com.c3733.sdk.entity.MetaData;

// 进程内唯一的SDK对象，游戏在创建Update前设置appid
public class GameSDK {
	private static GameSDK sdk;
	private MetaData metaData = new MetaData();

	public static synchronized GameSDK defaultSDK() {
		if (sdk == null) {
			sdk = new GameSDK();
		}
		return sdk;
	}

	public MetaData getMetaData() {
		return this.metaData;
	}
}

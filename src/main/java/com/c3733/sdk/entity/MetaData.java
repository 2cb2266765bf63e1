/*
 * Holds the app id that update checks send as field "a".
 */
package com.c3733.sdk.entity;

public class MetaData {
	public String appid;
}

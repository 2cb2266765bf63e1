/*
 * Holds a version code, read by SDKUtil from the core jar's manifest.
 */
package com.c3733.sdk.entity;

public class Version {
	public int versionCode;
}

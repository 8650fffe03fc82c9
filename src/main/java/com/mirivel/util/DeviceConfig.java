package com.mirivel.util;

/**
 * The bound reader, as stored in the preferences: addresses and SDK type (-1: none).
 */
public class DeviceConfig {
	public static String ble2;
	public static String ble4;
	public static int sdkType = -1;
}

package com.mirivel.util;

/**
 * App-wide settings that the screens and readers share.
 */
public class AppConfig {
	public static boolean singleSdk;
	/** Reader type chosen on the device screen: 0-5. */
	public static int deviceType;
	/** Reader type the payment screen uses; follows the chosen or stored reader. */
	public static int state;
	public static int appType;
	public static boolean keepLogin;
	public static String token;
	public static String userId;
	public static int loginType = -1;
	/** Phone-number lookup, relative to the server address (see ApiClient). */
	public static String PHONE_QUERY_URL = "phone?num=";
	public static String savedBt2Address;
	public static String savedBt4Address;
	public static String selectedBt2Address;
	public static String selectedBt4Address;
	public static int cardType;
}

// Stand-in for the billing SDK (com.teltavik): the SDK's shared settings.
package com.teltavik.tools;

public class MultimodeConfig {
	/** Carrier pay address; no carrier exists behind the stand-in. */
	public static final String VAC_URL = "http://localhost/payviavac";

	private static String callbackUrl;
	private static String phone;
	private static String imsi;
	private static boolean otherpay;

	public static void setCallbackUrl(String url) { callbackUrl = url; }
	public static void setPhone(String number) { phone = number; }
	public static boolean getOtherpay() { return otherpay; }
	public static String getImsi() { return imsi; }
	public static void setImsi(String value) { imsi = value; }
}

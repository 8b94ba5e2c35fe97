/*
 * Holds shared static values: the server base URL, four in-app product IDs matched by number to
 * coin amounts stored as strings, and facebook_arg set to -1.
 */
package com.nornevik.android;

public class GlobalUrl {
	
	public static String globalurl = "http://app.shoeportal.example/kofapp/index.php/";
	public static String inapp_id_1 = "nornevik.product_1";
	public static String inapp_id_2 = "nornevik.product_2";
	public static String inapp_id_3 = "nornevik.product_3";
	public static String inapp_id_4 = "nornevik.product_4";
	public static int facebook_arg = -1;
	
	public static String
	inapp_id_1_coins="100",
	inapp_id_2_coins="400",
	inapp_id_3_coins="1000",
	inapp_id_4_coins="3000";
}

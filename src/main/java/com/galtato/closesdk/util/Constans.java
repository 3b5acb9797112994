/*
 * Static values shared across the SDK; CloseView reads mydialogContent.
 */
package com.galtato.closesdk.util;

public class Constans {

	public static float rate;
	
	public static String mydialogContent;
	
	public static int cancelBannerPoint;
}

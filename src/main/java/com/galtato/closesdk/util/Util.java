/*
 * Connectivity check: returns true only when an active network exists and reports itself
 * connected, and false when there is no active network.
 */
package com.galtato.closesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {


	public static boolean checkNetWorkInfo(Context context) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) { //连接可用
			flag = true;
		}
		return flag;
	}

}

package com.meltevia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class SansumgPhoneUnit {

	/**
	 * A Samsung phone, by the maker that Build names.
	 */
	public static boolean isSamungPhone() {
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("samsung");
	}

	/**
	 * Opens the display settings, where a Samsung phone picks its font.
	 */
	public static void goToSet(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
	}
}

package com.meltevia.util;

import android.content.SharedPreferences;

public class PreferencesHelper {
	private SharedPreferences preferences;

	public PreferencesHelper(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * Null when nothing is saved under the key.
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/**
	 * Saves a Boolean, an Integer or anything else as its string.
	 */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}
}

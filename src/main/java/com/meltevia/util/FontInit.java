package com.meltevia.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonParser;
import com.meltevia.activity.FontApplication;
import com.meltevia.activity.R;

import java.net.URL;

/**
 * Prepares the shared state at start: the local language list, the notification setting and the
 * adSwitch that the font server's app settings give. Runs its work in the constructor, off the UI
 * thread.
 */
public class FontInit {

	public FontInit(Context context, Handler handler) {
		FontApplication.getInstance().setLocalLanguageList(HelpUtil.readCategory(context, 1));
		FontApplication.getInstance().setNotifyClick(true);
		// Without network the saved adSwitch stays.
		if (HelpUtil.checkNetWorkInfo(context) != 0) {
			try {
				String json = IOUtil.InputStream2String(new URL(context
						.getString(R.string.server_url) + "settings").openStream());
				int adSwitch = JsonParser.parseString(json).getAsJsonObject().get("adSwitch").getAsInt();
				new PreferencesHelper(context.getSharedPreferences("con.font.galtato.run",
						Context.MODE_PRIVATE)).put("adSwitch", adSwitch);
			} catch (Exception e) {
				Log.w("FontInit", "no app settings: " + e);
			}
		}
	}
}

package com.meltevia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galtato.closesdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meltevia.activity.PreviewActivity;
import com.meltevia.model.Ad;
import com.meltevia.model.Download;
import com.meltevia.model.Font;
import com.meltevia.model.Language;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HelpUtil {
	private static final Gson gson = new Gson();
	private static ProgressDialog waitDialog;
	/** Font ids by download state, as the four lists below last read them. */
	private static List<Integer> downloadList = new ArrayList<Integer>(),
			downloadingList = new ArrayList<Integer>(),
			pauseList = new ArrayList<Integer>(),
			installList = new ArrayList<Integer>();

	public static List<Language> JsonToLanguageList(String json) {
		return gson.fromJson(json, new TypeToken<List<Language>>() {
		}.getType());
	}

	public static Object JsonToObject(String json, Class<?> cls) {
		return gson.fromJson(json, cls);
	}

	public static List<Ad> JsonToAdList(String json) {
		return gson.fromJson(json, new TypeToken<List<Ad>>() {
		}.getType());
	}

	/**
	 * The eight category groups in the order of R.array.ln.
	 */
	public static List<Language> loadCategoryInitData(Context context) {
		List<Language> list = new ArrayList<Language>();
		for (int i = 1; i <= 8; i++) {
			list.add(readCategory(context, i).get(0));
		}
		return list;
	}

	/**
	 * The languages of "category_preferences" + n: its saved "category" preference, or the bundled
	 * asset of that name when nothing readable is saved. n 1 holds a list, the others one language.
	 */
	public static List<Language> readCategory(Context context, int n) {
		String name = "category_preferences" + n;
		try {
			return parseCategory(new PreferencesHelper(context.getSharedPreferences(name,
					Context.MODE_PRIVATE)).getString("category"), n);
		} catch (RuntimeException e) {
			try {
				return parseCategory(IOUtil.InputStream2String(context.getAssets().open(name)), n);
			} catch (IOException e1) {
				throw new IllegalStateException(e1);
			}
		}
	}

	private static List<Language> parseCategory(String json, int n) {
		List<Language> list = n == 1 ? JsonToLanguageList(json) : Collections
				.singletonList((Language) JsonToObject(json, Language.class));
		if (list == null || list.isEmpty() || list.get(0) == null) {
			throw new JsonParseException("no category in: " + json);
		}
		return list;
	}

	/**
	 * 0 when no network is connected, else 1.
	 */
	public static int checkNetWorkInfo(Context context) {
		return Util.checkNetWorkInfo(context) ? 1 : 0;
	}

	/**
	 * Shows the one shared wait dialog; closeWaitDialog dismisses it.
	 */
	public static void buildWaitDialog(Context context) {
		closeWaitDialog();
		waitDialog = ProgressDialog.show(context, null, "...", true, false);
	}

	public static void closeWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		waitDialog = null;
	}

	/**
	 * Index 0 the screen's width in pixels, 1 its height, 2 its density.
	 */
	public static float getMobileParams(Context context, int index) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new float[] { dm.widthPixels, dm.heightPixels, dm.density }[index];
	}

	/**
	 * Copies of the languages that hold the given fonts, each with just those fonts. Flag 1 matches
	 * a font by its languageId; flag 2 takes the fonts as found apk paths and matches the file's
	 * name against the fontFile of a font of the language, whose details the copy takes with the
	 * found path.
	 */
	public static List<Language> findLocalDataByFlag(List<Language> languages, List<Font> fonts, int flag) {
		List<Language> result = new ArrayList<Language>();
		for (Language language : languages) {
			List<Font> children = new ArrayList<Font>();
			for (Font font : fonts) {
				if (flag == 1 && font.getLanguageId() == language.getLanguageId()) {
					children.add(font);
				} else if (flag == 2 && language.getLanguageChildList() != null) {
					for (Font known : language.getLanguageChildList()) {
						if (new File(font.getFontFile()).getName().equals(known.getFontFile())) {
							Font found = gson.fromJson(gson.toJson(known), Font.class);
							found.setFontFile(font.getFontFile());
							children.add(found);
						}
					}
				}
			}
			if (!children.isEmpty()) {
				Language copy = new Language();
				copy.setLanguageId(language.getLanguageId());
				copy.setLanguageName(language.getLanguageName());
				copy.setLanguageChildCount(children.size());
				copy.setLanguageChildList(children);
				result.add(copy);
			}
		}
		return result;
	}

	public static List<Integer> getDownloadList(Context context) {
		return downloadList = fontIDs(context, 3);
	}

	public static List<Integer> getDownloadingList(Context context) {
		return downloadingList = fontIDs(context, 1, 2);
	}

	public static List<Integer> getDownloadPauseList(Context context) {
		return pauseList = fontIDs(context, 5);
	}

	public static List<Integer> getDownloadInstallList(Context context) {
		return installList = fontIDs(context, 4);
	}

	private static List<Integer> fontIDs(Context context, Integer... states) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Download download : AppDBHelp.getInstance(context).getDownloadByFontID(null,
				Arrays.asList(states))) {
			ids.add(download.getFontID());
		}
		return ids;
	}

	/**
	 * The font's download state as the lists last read it: 3, 2 (waiting or downloading), 5, 4,
	 * else 0.
	 */
	public static int stateOf(Font font) {
		Integer id = font.getId();
		return downloadList.contains(id) ? 3 : downloadingList.contains(id) ? 2
				: pauseList.contains(id) ? 5 : installList.contains(id) ? 4 : 0;
	}

	/**
	 * Opens the preview of a font, with a Download whose Language holds it first; a font file on
	 * the card is passed as "local".
	 */
	public static void startPreview(Context context, Font font, String local) {
		Language one = new Language();
		one.setLanguageId(font.getLanguageId());
		one.setLanguageChildCount(1);
		one.setLanguageChildList(new ArrayList<Font>(Collections.singletonList(font)));
		Download download = new Download();
		download.setFontID(font.getId());
		download.setLanguage(one);
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("download", download);
		if (!TextUtils.isEmpty(local)) {
			intent.putExtra("local", local);
		}
		context.startActivity(intent);
	}

	/**
	 * A Xiaomi phone, by the maker that Build names.
	 */
	public static boolean isMI() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Opens MIUI's theme manager on its fonts.
	 */
	public static void jumpToMIUIFontSetting(Activity activity) {
		Intent intent = new Intent();
		intent.setClassName("com.android.thememanager",
				"com.android.thememanager.ThemeResourceTabActivity");
		intent.putExtra("EXTRA_TAB_ID", "font");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}

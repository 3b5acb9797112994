/*
 * Keeps one download record per font in SQLite behind a process-wide singleton, and every database
 * access runs inside a synchronized method of that one object. saveDownload alone writes the
 * language column; updateDownload and saveInStanllStateDownloadbyID change only counters or state
 * and keep whatever Language was saved, so a row must first exist from saveDownload before they
 * have any effect. Every read goes through getDownloadByFontID, which builds its WHERE clause with
 * in() and rebuilds Download objects from the cursor; findHistory, getTotalByteByID and the
 * installed check filter its result.
 */
package com.meltevia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.meltevia.model.Download;
import com.meltevia.model.Font;
import com.meltevia.model.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's one database: the download table, a row a font, with its Language as JSON.
 */
public class AppDBHelp extends SQLiteOpenHelper {
	/**
	 * Built on the first getInstance call and kept for the life of the process.
	 */
	private static AppDBHelp instance;
	private final Gson gson = new Gson();

	private AppDBHelp(Context context) {
		super(context, "font.db", null, 1);
	}

	public static synchronized AppDBHelp getInstance(Context context) {
		if (instance == null) {
			// The application context is held, so the singleton keeps no activity alive.
			instance = new AppDBHelp(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// As an INTEGER PRIMARY KEY, fontID is the table's rowid, so a second save of the same
		// font replaces its row.
		db.execSQL("CREATE TABLE download (fontID INTEGER PRIMARY KEY, totalByte INTEGER, "
				+ "currentByte INTEGER, progress INTEGER, state INTEGER, language TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Holds no language value, so an update built from it leaves the stored JSON as it is.
	 */
	private ContentValues values(Download download) {
		ContentValues values = new ContentValues();
		values.put("fontID", download.getFontID());
		values.put("totalByte", download.getTotalByte());
		values.put("currentByte", download.getCurrentByte());
		values.put("progress", download.getProgress());
		values.put("state", download.getDownload_state());
		return values;
	}

	/**
	 * Saves the download with its Language, replacing an earlier row of the same font.
	 */
	public synchronized void saveDownload(Download download) {
		ContentValues values = values(download);
		// A null Language is written as the JSON text null, which reads back as null.
		values.put("language", gson.toJson(download.getLanguage()));
		getWritableDatabase().insertWithOnConflict("download", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updateDownload(Download download) {
		// Matches by font id; with no saved row nothing changes.
		getWritableDatabase().update("download", values(download), "fontID = ?",
				new String[] { String.valueOf(download.getFontID()) });
	}

	public synchronized void deleteDownload(int fontID) {
		getWritableDatabase().delete("download", "fontID = ?",
				new String[] { String.valueOf(fontID) });
	}

	/**
	 * The saved downloads of these fonts in these states; null stands for any.
	 */
	public synchronized List<Download> getDownloadByFontID(List<Integer> fontIDs, List<Integer> states) {
		List<String> args = new ArrayList<String>();
		// Placeholders and args line up because the fontIDs values are added before the states
		// values; fontIDs [7, 9] and states null give "fontID IN (?, ?) AND 1" with args 7 and 9.
		String where = in("fontID", fontIDs, args) + " AND " + in("state", states, args);
		List<Download> list = new ArrayList<Download>();
		// Ordering by rowid is ordering by fontID here, so rows come back in ascending font id.
		Cursor c = getReadableDatabase().query("download", null, where,
				args.toArray(new String[0]), null, null, "rowid");
		while (c.moveToNext()) {
			Download download = new Download();
			download.setFontID(c.getInt(c.getColumnIndexOrThrow("fontID")));
			download.setTotalByte(c.getLong(c.getColumnIndexOrThrow("totalByte")));
			download.setCurrentByte(c.getLong(c.getColumnIndexOrThrow("currentByte")));
			download.setProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
			download.setDownload_state(c.getInt(c.getColumnIndexOrThrow("state")));
			download.setLanguage(gson.fromJson(c.getString(c.getColumnIndexOrThrow("language")),
					Language.class));
			list.add(download);
		}
		c.close();
		return list;
	}

	/** "column IN (?, ?)" with the values added to args, or "1" when values is null. */
	private static String in(String column, List<Integer> values, List<String> args) {
		if (values == null) {
			return "1";
		}
		StringBuilder sb = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < values.size(); i++) {
			sb.append(i == 0 ? "?" : ", ?");
			args.add(String.valueOf(values.get(i)));
		}
		return sb.append(")").toString();
	}

	/**
	 * The fonts saved with downloads, oldest first.
	 */
	public List<Font> findHistory() {
		List<Font> fonts = new ArrayList<Font>();
		for (Download download : getDownloadByFontID(null, null)) {
			if (download.getLanguage() != null) {
				// The first font of the saved Language is taken; a Download built by
				// HelpUtil.startPreview holds the chosen font as its only child.
				fonts.add(download.getLanguage().getLanguageChildList().get(0));
			}
		}
		return fonts;
	}

	public long getTotalByteByID(int fontID) {
		List<Download> list = getDownloadByFontID(Collections.singletonList(fontID), null);
		// At most one row can match, the font id being the key; none gives 0.
		return list.isEmpty() ? 0 : list.get(0).getTotalByte();
	}

	public synchronized void saveInStanllStateDownloadbyID(int fontID, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		getWritableDatabase().update("download", values, "fontID = ?",
				new String[] { String.valueOf(fontID) });
	}

	/**
	 * Whether the font's saved state is installed (4).
	 */
	public boolean getInStanllStateDownlaodByID(int fontID) {
		List<Download> list = getDownloadByFontID(Collections.singletonList(fontID), null);
		return !list.isEmpty() && list.get(0).getDownload_state() == 4;
	}
}

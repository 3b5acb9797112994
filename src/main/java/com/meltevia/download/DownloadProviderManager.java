/*
 * Singleton downloader. requestDownload starts one thread for each font id and records it in
 * taskMap. The thread's load() resumes the .tmp file with an HTTP Range request, copies bytes
 * while it is still the mapped thread for its font, and on completion renames the file to .apk and
 * extracts it. Progress and final state go to the database and, on the UI thread, to the
 * PreviewActivity set by setActivity. Removing a font from taskMap, by pausing, is how a running
 * thread is told to stop.
 */
package com.meltevia.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meltevia.activity.PreviewActivity;
import com.meltevia.activity.R;
import com.meltevia.model.Download;
import com.meltevia.util.AppDBHelp;
import com.meltevia.util.FileUtil;
import com.meltevia.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads font apks from the font server into the card's font folder, one thread a font,
 * resuming from the .tmp file already there, and extracts the .ttf files when an apk is complete.
 */
public class DownloadProviderManager {
	private static DownloadProviderManager instance;

	/** False only while a finished apk is being extracted. */
	public volatile boolean isTTFunZipComplete = true;

	private Context context;
	/**
	 * When null, reports are dropped.
	 */
	private PreviewActivity activity;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The thread of each running download, by font id; a paused one is taken out. */
	private Map<Integer, Thread> taskMap = new HashMap<Integer, Thread>();

	private DownloadProviderManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadProviderManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadProviderManager(context);
		}
		return instance;
	}

	public void setActivity(PreviewActivity activity) {
		this.activity = activity;
	}

	public synchronized void removeTaskMap(int fontID) {
		taskMap.remove(fontID);
	}

	private synchronized boolean isRunning(Download download) {
		// Only the thread the map still holds for this font counts as running, so after a pause or
		// a replacement request the old thread stops.
		return taskMap.get(download.getFontID()) == Thread.currentThread();
	}

	/**
	 * Stops the font's download; its .tmp file stays for a resume.
	 */
	public synchronized void pauseDownload(Download download) {
		taskMap.remove(download.getFontID());
	}

	public synchronized void requestDownload(final Download download) {
		// A font that already has a thread in the map is not started a second time.
		if (taskMap.containsKey(download.getFontID())) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				load(download);
			}
		};
		// Put in the map before start so the thread's first isRunning check finds itself.
		taskMap.put(download.getFontID(), thread);
		thread.start();
	}

	private void load(Download download) {
		String sd = FileUtil.getSDPath(context);
		File tmp = new File(sd + download.getTmpAPKPath());
		tmp.getParentFile().mkdirs();
		String apkName = download.getLanguage().getLanguageChildList().get(0).getFontFile();
		try {
			download.setDownload_state(2);
			// The bytes already on the card, or 0 when there is no .tmp file yet.
			long done = tmp.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.server_url)
					+ "font/" + apkName).openConnection();
			conn.setRequestProperty("Range", "bytes=" + done + "-");
			// Anything but 206 means the server sent the whole file, so counting restarts at 0 and
			// the stream at 727 truncates instead of appending.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			// For example, a 4000-byte .tmp with a 206 answer of 6000 bytes gives total 10000 and
			// current 4000.
			download.setTotalByte(done + conn.getContentLength());
			download.setCurrentByte(done);
			AppDBHelp.getInstance(context).updateDownload(download);
			report(download);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp, done > 0);
			byte[] buffer = new byte[8192];
			int len;
			try {
				// The running check comes before each read, so a pause stops the copy within one
				// 8192-byte buffer.
				while (isRunning(download) && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					download.setCurrentByte(download.getCurrentByte() + len);
					// For example, 2500 of 10000 bytes gives 25. Only a change below 100 is
					// reported; 100 is set after extraction.
					int progress = (int) (100 * download.getCurrentByte() / download.getTotalByte());
					if (progress != download.getProgress() && progress < 100) {
						download.setProgress(progress);
						report(download);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (download.getCurrentByte() < download.getTotalByte()) {
				if (!isRunning(download)) {
					// This return also skips the final database write and report below.
					return; // paused: the .tmp stays
				}
				// Caught below, so the download ends in state 5.
				throw new IOException("the answer ended early");
			}
			String apkPath = download.getTmpAPKPath().replace(".tmp", ".apk");
			File apk = new File(sd + apkPath);
			tmp.renameTo(apk);
			// The flag is false only while extraction runs. An extraction error is only logged,
			// and the download still moves to state 3.
			isTTFunZipComplete = false;
			try {
				ZipUtils.unZip(context, apkPath,
						"/galtato_font/font/", new String[] { "assets/fonts", "assets/font-en" });
			} catch (Exception e) {
				Log.w("DownloadProviderManager", "unzip " + apk + ": " + e);
			} finally {
				isTTFunZipComplete = true;
			}
			download.setDownload_state(3);
			download.setProgress(100);
		} catch (Exception e) {
			Log.w("DownloadProviderManager", apkName + ": " + e);
			download.setDownload_state(5);
		} finally {
			// The thread removes only its own entry, so the entry of a newer thread for the same
			// font stays.
			synchronized (this) {
				if (isRunning(download)) {
					taskMap.remove(download.getFontID());
				}
			}
		}
		// Reached after completion or failure; the state is stored and reported.
		AppDBHelp.getInstance(context).updateDownload(download);
		report(download);
	}

	/** Hands the download's state to the activity on the UI thread. */
	private void report(final Download download) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity != null) {
					activity.updateDownloadState(download);
				}
			}
		});
	}
}

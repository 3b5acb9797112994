/*
 * Sets up a fresh Robolectric phone for each test: FontServer answers on port 8642, the card at
 * /mnt/sdcard is emptied and mounted, and the app's singletons are cleared, while serverDown stops
 * the server after the test. The helpers drive the app from outside: waitFor steps the main looper
 * while the app's own threads run, page and preview build on it to reach a launcher page or a
 * fully built preview, and previewIntent captures the intent a catalogue tap sends instead of
 * starting it.
 */
package com.meltevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.meltevia.activity.FontApplication;
import com.meltevia.activity.MainActivity;
import com.meltevia.activity.PreviewActivity;
import com.meltevia.activity.R;
import com.meltevia.download.DownloadProviderManager;
import com.meltevia.model.Font;
import com.meltevia.util.AppDBHelp;
import com.meltevia.util.HelpUtil;

import com.sun.net.httpserver.HttpServer;

import fontserver.FontServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone with a mounted card at /mnt/sdcard, the font server's replacement on its port, and the
 * app's singletons new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String SD = "/mnt/sdcard";
	protected static final String FONTS = SD + "/galtato_font/font/";
	protected static HttpServer server;

	@Before
	public void phone() throws Exception {
		server = FontServer.start(8642);
		// The switch is static and so outlives a test; it is set back to 0 each time.
		FontServer.adSwitch = 0;
		// Files left by an earlier test are removed, so each test sees only what it copies in
		// itself.
		delete(new File(SD));
		delete(new File("target/system"));
		new File("target/su-deny").delete();
		new File(FONTS).mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the card mounted here, FileUtil.getSDPath gives /mnt/sdcard, so FONTS is the folder
		// the app reads its font files from.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SD));
		// AppDBHelp.getInstance builds a new object only while this field is null, so clearing it
		// ties the database helper to this test's application.
		ReflectionHelpers.setStaticField(AppDBHelp.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadProviderManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AppConnect.class, "instance", null);
	}

	@After
	public void serverDown() {
		if (server != null) {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
			server = null;
		}
	}

	static void delete(File file) {
		// Children go first because File.delete fails on a non-empty folder; listFiles gives null
		// for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Runs the UI thread and lets the app's threads work until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Twenty seconds in all before the wait fails.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the main-looper messages due within the next 20 ms of its clock before the
			// condition is checked; the sleep below gives background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The launcher's page, swiped to, once it is shown. */
	protected static View page(final MainActivity main, int index, final int id) throws Exception {
		// The pager's adapter arrives with the app's startup work, so the swipe waits for it.
		waitFor(() -> main.findViewById(R.id.above_pager) instanceof ViewPager
				&& ((ViewPager) main.findViewById(R.id.above_pager)).getAdapter() != null);
		((ViewPager) main.findViewById(R.id.above_pager)).setCurrentItem(index);
		waitFor(() -> main.findViewById(id) != null);
		return main.findViewById(id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The preview as a tap opens it, waited for until its page is built. */
	protected static ActivityController<PreviewActivity> preview(Intent intent) throws Exception {
		final ActivityController<PreviewActivity> controller = Robolectric.buildActivity(
				PreviewActivity.class, intent).setup();
		waitFor(() -> shown(controller.get(), R.id.layout_main));
		return controller;
	}

	/** The intent with which a tap on the catalogue's font, once the app has started, opens its preview. */
	protected static Intent previewIntent(int language, int index) throws Exception {
		MainActivity main = startMain();
		// The list is set by start-up work off the UI thread, so it must be waited for before it
		// is read.
		waitFor(() -> FontApplication.getInstance().getLocalLanguageList() != null);
		Font font = FontApplication.getInstance().getLocalLanguageList().get(language).getLanguageChildList().get(index);
		HelpUtil.startPreview(main, font, null);
		// The started activity is only recorded; clearing the record leaves getNextStartedActivity
		// to the test's own taps.
		Intent intent = shadowOf(main).getNextStartedActivity();
		shadowOf(main).clearNextStartedActivities();
		return intent;
	}

	protected static void copy(String from, String to) throws Exception {
		new File(to).getParentFile().mkdirs();
		Files.copy(Paths.get(from), Paths.get(to), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}

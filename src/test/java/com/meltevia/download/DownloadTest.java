/*
 * Drives font downloads through the preview screen's single button, whose label follows the state:
 * 下载 to start, 暂停 while running, 继续 when paused and 应用 once the font is in place. saved() stores a
 * Download row in a chosen state before the preview opens, so a test can begin mid-download or
 * after it ends. savedState reads the stored state back by font id: 2 runs, 3 is finished and 5 is
 * paused. Files land in FONTS, as NAME.tmp while loading and then as NAME.apk with the ttf files
 * taken from it.
 */
package com.meltevia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.meltevia.AppTestBase;
import com.meltevia.activity.MainActivity;
import com.meltevia.activity.PreviewActivity;
import com.meltevia.activity.R;
import com.meltevia.model.Download;
import com.meltevia.util.AppDBHelp;

import fontserver.FontServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class DownloadTest extends AppTestBase {

	private static String button(PreviewActivity preview) {
		return text(preview.getWindow().getDecorView(), R.id.tv_downloadOrapply);
	}

	private static int savedState(int fontID) {
		// get(0) throws when no row is stored for the id.
		return AppDBHelp.getInstance(RuntimeEnvironment.getApplication())
				.getDownloadByFontID(Collections.singletonList(fontID), null).get(0).getDownload_state();
	}

	/** Saves the download of the catalogue's font in this state, as a tap opens it. */
	private static Intent saved(int language, int index, int state, long totalByte) throws Exception {
		Intent intent = previewIntent(language, index);
		// The Download carried in the intent is changed and saved itself, so the stored row and
		// the intent the preview opens with agree.
		Download download = intent.getParcelableExtra("download");
		download.setDownload_state(state);
		download.setTotalByte(totalByte);
		AppDBHelp.getInstance(RuntimeEnvironment.getApplication()).saveDownload(download);
		return intent;
	}

	@Test
	public void aDownloadRunsToTheApplyButtonAndItsNotificationReopensThePreview() throws Exception {
		final PreviewActivity preview = preview(previewIntent(0, 0)).get();
		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		waitFor(() -> "应用".equals(button(preview)));
		assertTrue(new File(FONTS + "hei_round.ttf").exists());
		assertTrue(new File(FONTS + "hei_round_en.ttf").exists());
		assertFalse(new File(FONTS + "hei_round.tmp").exists());
		// Catalogue index 0 is Hei Round with id 101, and index 1 is Song Clear with id 102.
		assertEquals(3, savedState(101));

		Application app = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		// The reopening intent carries "ABC" set to "YES", and opening it shows 应用 at once.
		assertEquals("YES", reopen.getStringExtra("ABC"));
		ActivityController<PreviewActivity> again = preview(reopen);
		assertEquals("应用", button(again.get()));
		again.pause().stop().destroy();
		Intent main = shadowOf(again.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Masking checks only the REORDER_TO_FRONT bit, whatever other flags the intent has.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	@Test
	public void stopThenResumeContinuesFromTheTmpFile() throws Exception {
		// FontServer.apk sets each entry's time to 0, so every call gives the same bytes and the
		// saved half fits the rest the server sends.
		byte[] apk = FontServer.apk("song_clear");
		// The first half, with a byte of its local header's date changed: a download that starts
		// over would not keep it.
		byte[] half = Arrays.copyOf(apk, apk.length / 2);
		// ~ inverts every bit, so this byte surely differs from the server's.
		half[10] = (byte) ~half[10];
		Files.write(Paths.get(FONTS + "song_clear.tmp"), half);
		// State 2 with the full length as total opens a running download; for an apk of L bytes it
		// resumes at L/2, and sendRange answers "bytes=L/2-" with a 206 of the last L - L/2 bytes.
		final PreviewActivity preview = preview(saved(0, 1, 2, apk.length)).get();
		assertEquals("暂停", button(preview));

		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		assertEquals("继续", button(preview));
		assertEquals(5, savedState(102));
		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		waitFor(() -> "应用".equals(button(preview)));
		byte[] done = Files.readAllBytes(Paths.get(FONTS + "song_clear.apk"));
		// The changed byte shows the first half came from the tmp file, and the matching tail
		// shows the rest came from the server.
		assertEquals(half[10], done[10]);
		assertArrayEquals(Arrays.copyOfRange(apk, half.length, apk.length),
				Arrays.copyOfRange(done, half.length, done.length));
		assertTrue(new File(FONTS + "song_clear.ttf").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anApkWithoutItsTtfIsExtractedAgainAndABrokenOneIsRemoved() throws Exception {
		// A finished row with its apk on disk but no ttf: opening the preview extracts the ttf
		// again and shows 应用.
		Files.write(Paths.get(FONTS + "song_clear.apk"), FontServer.apk("song_clear"));
		assertEquals("应用", button(preview(saved(0, 1, 3, 1)).get()));
		assertTrue(new File(FONTS + "song_clear.ttf").exists());

		// An apk that is not a zip is deleted, its row for 101 is dropped, the button falls back
		// to 下载 and the progress bar is gone.
		Files.write(Paths.get(FONTS + "hei_round.apk"), "not a zip".getBytes());
		final PreviewActivity preview = preview(saved(0, 0, 3, 9)).get();
		assertFalse(new File(FONTS + "hei_round.apk").exists());
		assertTrue(AppDBHelp.getInstance(preview).getDownloadByFontID(Collections.singletonList(101), null).isEmpty());
		assertEquals("下载", button(preview));
		assertEquals(View.GONE, preview.findViewById(R.id.progressbar).getVisibility());
	}
}

/*
 * Exercises the launcher's four pages the way a user would: the category list with its floating
 * group header, the grid of fonts found on the card, the download history and the factory grid,
 * plus start-up without a card. Each test starts the app through AppTestBase, swipes with page,
 * waits for background loads with waitFor, then checks adapter rows and the intents that taps
 * send.
 */
package com.meltevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.meltevia.AppTestBase;
import com.meltevia.model.Download;
import com.meltevia.model.Font;
import com.meltevia.request.GetDownloadPicRequest;
import com.meltevia.util.AppDBHelp;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BrowseTest extends AppTestBase {
	/**
	 * A font file the host machine must have; tests copy it under both .apk and .ttf names.
	 */
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	private static Download downloadOf(Intent intent) {
		return intent.getParcelableExtra("download");
	}

	private static Font fontOf(Intent intent) {
		return downloadOf(intent).getLanguage().getLanguageChildList().get(0);
	}

	@Test
	public void aGroupOpensUnderTheFloatingHeaderAndItsFontOpensThePreview() throws Exception {
		final MainActivity main = startMain();
		final ExpandableListView list = (ExpandableListView) page(main, 0, R.id.expandlistview_category);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Flat position 0 is the first group's header, and a click on it toggles that group.
		list.performItemClick(null, 0, 0);
		final View header = main.findViewById(R.id.topGroup);
		waitFor(() -> list.isGroupExpanded(0) && header.getVisibility() == View.VISIBLE);
		// The floating header repeats the open group's name and its font count.
		assertEquals("简体中文", text(header, R.id.languge));
		assertEquals("3", text(header, R.id.count));

		// With group 0 open, flat position 1 is its first font and 2 its second, Song Clear.
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Song Clear", fontOf(intent).getFontName());

		list.performItemClick(null, 0, 0);
		waitFor(() -> !list.isGroupExpanded(0));
	}

	@Test
	public void unreadableSavedCategoriesFallBackToTheAssets() throws Exception {
		// Broken JSON in categories 1 and 2 makes readCategory's parse throw, so both fall back to
		// the bundled assets, which give group 1 two fonts and group 0 three.
		for (int n = 1; n <= 2; n++) {
			RuntimeEnvironment.getApplication().getSharedPreferences("category_preferences" + n,
					Context.MODE_PRIVATE).edit().putString("category", "{broken").commit();
		}
		final MainActivity main = startMain();
		final ExpandableListView list = (ExpandableListView) page(main, 0, R.id.expandlistview_category);
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.isGroupExpanded(0));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void fontsOnThePhoneShowTheApkUnderItsLanguageAndTheTtf() throws Exception {
		copy(DEJAVU, FONTS + "latin_sans.apk");
		copy(DEJAVU, SD + "/fonts/黑体.ttf");
		MainActivity main = startMain();
		final GridView grid = (GridView) page(main, 1, R.id.grid_local);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		Adapter adapter = grid.getAdapter();
		assertEquals("英文字体", text(adapter.getView(0, null, grid), R.id.languge));
		assertEquals("Latin Sans", text(adapter.getView(1, null, grid), R.id.tv_fontName));
		assertEquals("黑体", text(adapter.getView(2, null, grid), R.id.tv_fontName));

		adapter.getView(2, null, grid).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A file found on the card goes to the preview as its full path under "local".
		assertEquals(SD + "/fonts/黑体.ttf", intent.getStringExtra("local"));

		copy(DEJAVU, FONTS + "latin_serif.apk");
		main.findViewById(R.id.refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sleeps while the main looper has nothing queued, up to 500 times 20 ms, so the refresh's
		// background scan can post its result.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// The scan is done, its result not yet on the UI thread: the shown lists are unchanged.
		assertEquals("1", text(adapter.getView(0, null, grid), R.id.count));
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// Four cells now, and the adapter read before the refresh shows 2 under the English
		// header.
		assertEquals("2", text(adapter.getView(0, null, grid), R.id.count));
	}

	@Test
	public void historyShowsItsEmptyTextThenASavedDownload() throws Exception {
		View history = page(startMain(), 2, R.id.history_listview);
		final View page = (View) history.getParent();
		// A fresh install has no history, so only the empty text shows.
		waitFor(() -> page.findViewById(R.id.flag).getVisibility() == View.VISIBLE);
		assertEquals("暂无历史记录", text(page, R.id.flag));

		// previewIntent starts its own MainActivity; the Download its intent carries holds the
		// first catalogue font alone, and saving it before a second start lets that start read it.
		AppDBHelp.getInstance(RuntimeEnvironment.getApplication()).saveDownload(downloadOf(previewIntent(0, 0)));
		final ListView list = (ListView) page(startMain(), 2, R.id.history_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("简体中文", text(list.getAdapter().getView(0, null, list), R.id.languge));
		assertEquals("Hei Round", text(list.getAdapter().getView(1, null, list), R.id.tv_fontName));
	}

	@Test
	public void theFactoryGridFills() throws Exception {
		final GridView grid = (GridView) page(startMain(), 3, R.id.gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void withoutACardTheListsSayIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = startMain();
		waitFor(() -> "SD卡不存在，请插入SD卡".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.isFinishing());
		// With the card gone save throws IOException, and since concatenating null yields the text
		// null, the next check shows nothing was written under that name in the working folder.
		assertThrows(IOException.class, () -> new GetDownloadPicRequest(0, 1, "x.png", 1)
				.save(RuntimeEnvironment.getApplication(), new byte[1]));
		assertFalse(new File("null").exists());

		// A card put in later: the refresh scans it and a new history load runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		copy(DEJAVU, FONTS + "latin_sans.apk");
		final GridView grid = (GridView) page(main, 1, R.id.grid_local);
		main.findViewById(R.id.refresh).performClick();
		// Two cells: the English header and Latin Sans.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		((HistoryView) ReflectionHelpers.getField(main, "historyView")).loadView();
		final View page = (View) page(main, 2, R.id.history_listview).getParent();
		// No download was saved, so the new history load ends on the empty text.
		waitFor(() -> page.findViewById(R.id.flag).getVisibility() == View.VISIBLE);
	}
}

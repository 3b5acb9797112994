/*
 * Checks the font preview screen against the local font server. The catalogue's first font shows
 * its name, writes its thumbnail and preview pictures under galtato_font on the SD card, and opens
 * on the thumbnail page. Its rating dialog leads to the market, and the head layout closes it. The
 * recommendations the server sends are stored and later fill a 12-cell grid. With the server down,
 * the screen still shows the font's name and a download button.
 */
package com.meltevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevia.AppTestBase;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PreviewTest extends AppTestBase {

	@Test
	public void aFontsPreviewFetchesItsPicturesAndOpensOnTheThumbnail() throws Exception {
		final PreviewActivity preview = preview(previewIntent(0, 0)).get();
		assertEquals("Hei Round", text(preview.getWindow().getDecorView(), R.id.tv_fontName));
		waitFor(() -> shown(preview, R.id.thum_layout));
		// The thumbnail file must exist once its layout shows, while the preview picture gets a
		// wait of its own.
		assertTrue(new File(SD + "/galtato_font/thum/hei_round_t.png").exists());
		waitFor(() -> new File(SD + "/galtato_font/preview/hei_round_p.png").exists());
		assertEquals("galtato", text(preview.getWindow().getDecorView(), R.id.tv_uploadname1));
		// The pager opens on page 1, the second page, where the thumbnail is.
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.above_pager)).getCurrentItem());
		assertEquals(6, ((ListView) preview.findViewById(R.id.history_listview)).getAdapter().getCount());

		((android.view.View) preview.findViewById(R.id.thum_layout).getParent()).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button of the rating dialog is the one that opens this package's market
		// page.
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals("market://details?id=com.meltevia.activity",
				shadowOf(preview).getNextStartedActivity().getDataString());

		preview.findViewById(R.id.layout_head).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void theRecommendationsThatTheServerGivesAreKeptForTheGrid() throws Exception {
		preview(previewIntent(0, 0));
		// The first preview stores the server's list under searchrecommend; only then does a
		// second preview, of font index 1, show the grid.
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(
				"searchrecommend_preferences", Context.MODE_PRIVATE).contains("searchrecommend"));
		final PreviewActivity again = preview(previewIntent(0, 1)).get();
		waitFor(() -> shown(again, R.id.gridview));
		GridView grid = (GridView) again.findViewById(R.id.gridview);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("热门应用1", ((TextView) grid.getAdapter().getView(0, null, grid)).getText());
		grid.performItemClick(null, 0, 0);
		assertEquals("market://search?q=1", shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void withTheServerDownThePageStaysUsable() throws Exception {
		Intent intent = previewIntent(1, 0);
		serverDown();
		final PreviewActivity preview = preview(intent).get();
		waitFor(() -> shown(preview, R.id.thum_layout));
		// With the server down, no thumbnail file is written, yet the thumbnail layout still
		// shows.
		assertFalse(new File(SD + "/galtato_font/thum/ming_classic_t.png").exists());
		assertEquals("Ming Classic", text(preview.getWindow().getDecorView(), R.id.tv_fontName));
		assertEquals("下载", text(preview.getWindow().getDecorView(), R.id.tv_downloadOrapply));
	}
}

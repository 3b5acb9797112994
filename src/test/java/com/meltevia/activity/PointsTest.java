/*
 * Checks how the app's paid features follow two inputs: the server's adSwitch and the points
 * balance kept by AppConnect. These features are the banner, the close dialog leading to the
 * offers wall, the wall on every fifth group tap, the limit on free downloads and the first-start
 * info screen. The helpers read the "con.font.galtato.run" preferences, where the app keeps
 * adSwitch, hidebanner and downloadcount. Offers-wall openings are counted through
 * AppConnect.offersShown, which showOffers and showAppOffers each raise by one.
 */
package com.meltevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.galtato.closesdk.util.Constans;
import com.meltevia.AppTestBase;
import com.meltevia.util.AppDBHelp;

import fontserver.FontServer;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PointsTest extends AppTestBase {

	private static SharedPreferences run() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("con.font.galtato.run",
				Context.MODE_PRIVATE);
	}

	/**
	 * getInstance hands out a single instance, so the balance and offersShown seen by the activity
	 * are the ones the test sets and reads.
	 */
	private static AppConnect points() {
		return AppConnect.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The intent of a font's preview, once the app has saved the server's adSwitch. */
	private static Intent withAdSwitch(final int adSwitch) throws Exception {
		// FontServer answers /settings with this field, so it must be set before the preview
		// starts for the app to fetch the new value.
		FontServer.adSwitch = adSwitch;
		Intent intent = previewIntent(0, 0);
		// The default of -1 tells a stored 0 apart from nothing stored, so withAdSwitch(0) really
		// waits for the app to save the value.
		waitFor(() -> run().getInt("adSwitch", -1) == adSwitch);
		return intent;
	}

	/** The close dialog's text, after its "yes" is tapped. */
	private static String tapYes() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The info text is read before yes is clicked, so the returned text is the one the dialog
		// showed.
		String text = ((TextView) dialog.findViewById(R.id.info)).getText().toString();
		dialog.findViewById(R.id.yes).performClick();
		return text;
	}

	@Test
	public void theBannerFollowsTheServersAdSwitch() throws Exception {
		assertFalse(shown(preview(withAdSwitch(0)).get(), R.id.adLay));
		assertTrue(shown(preview(withAdSwitch(1)).get(), R.id.adLay));
	}

	@Test
	public void theCloseDialogLeadsToTheOffersWallThenHidesTheBannerForPoints() throws Exception {
		ActivityController<PreviewActivity> controller = preview(withAdSwitch(1));
		PreviewActivity preview = controller.get();
		preview.findViewById(R.id.closeView).performClick();
		// With the balance still 0, the dialog reports 0 points and yes opens the offers wall
		// exactly once.
		assertTrue(tapYes().startsWith("您现有0积分"));
		assertEquals(1, points().offersShown);

		points().setPoints(60);
		// Pausing and resuming lets the app read the new balance of 60, after which it has stored
		// hidebanner as true.
		controller.pause().resume();
		assertTrue(run().getBoolean("hidebanner", false));
		preview.findViewById(R.id.closeView).performClick();
		assertTrue(tapYes().startsWith("您现有60积分"));
		assertFalse(shown(preview, R.id.adLay));
		controller.pause();
		// Only spendPoints lowers the balance, so 60 turning into 10 means 50 points were spent
		// once the banner was hidden.
		assertTrue(Constans.mydialogContent.startsWith("您现有10积分"));
	}

	@Test
	public void everyFifthGroupTapOpensTheOffersWall() throws Exception {
		FontServer.adSwitch = 1;
		MainActivity main = startMain();
		waitFor(() -> run().getInt("adSwitch", 0) == 1);
		final ExpandableListView list = (ExpandableListView) page(main, 0, R.id.expandlistview_category);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// offersShown is still 0 before each of the five taps and is 1 after the fifth, so the
		// wall opens on tap 5 and not on tap 4 or 6.
		for (int i = 1; i <= 5; i++) {
			assertEquals(0, points().offersShown);
			list.performItemClick(null, 1, 1);
			waitFor(() -> true);
		}
		assertEquals(1, points().offersShown);
	}

	@Test
	public void theFourthDownloadIsRefusedWhileUnpaid() throws Exception {
		Intent intent = withAdSwitch(1);
		// commit writes synchronously, so the preview started next already sees three free
		// downloads used.
		run().edit().putInt("downloadcount", 3).commit();
		PreviewActivity preview = preview(intent).get();
		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		assertTrue(tapYes().startsWith("您已免费下载3款字体"));
		assertEquals(1, points().offersShown);
		// The refused fourth download leaves no stored row for font 101, and the button keeps its
		// 下载 label.
		assertTrue(AppDBHelp.getInstance(preview).getDownloadByFontID(Collections.singletonList(101), null).isEmpty());
		assertEquals("下载", text(preview.getWindow().getDecorView(), R.id.tv_downloadOrapply));
	}

	@Test
	public void theInfoScreenShowsOnTheFirstStartAndTellsItsListener() throws Exception {
		MainActivity main = startMain();
		// The first start opens InfoActivity; after the started list is cleared, a second start
		// opens nothing, so the info screen appears only once.
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(main).clearNextStartedActivities();
		assertNull(shadowOf(startMain()).getNextStartedActivity());

		// A one-element array lets the lambda count, since a local int cannot be changed from
		// inside a lambda.
		final int[] closed = { 0 };
		InfoActivity.setOnClickListener(() -> closed[0]++);
		// Built without an intent, the screen reports a back press to the listener once and
		// finishes.
		screen = Robolectric.buildActivity(InfoActivity.class).setup().get();
		screen.onBackPressed();
		assertEquals(1, closed[0]);
		assertTrue(screen.isFinishing());
	}
}

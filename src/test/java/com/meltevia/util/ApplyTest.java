/*
 * Checks what a tap on 应用 does with a downloaded font on different phones. With root, the ttf
 * files are copied into target/system/fonts; once target/su-deny exists, an alert asks for root
 * instead. A Samsung phone gets the apk installer and then the display settings, while a Xiaomi
 * phone gets an mtz theme package opened by the theme manager. applyDownloaded prepares a finished
 * download of Hei Round by hand and taps the button; confirm clicks a button of the latest alert
 * and returns that dialog.
 */
package com.meltevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meltevia.AppTestBase;
import com.meltevia.activity.PreviewActivity;
import com.meltevia.activity.R;
import com.meltevia.model.Download;

import fontserver.FontServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class ApplyTest extends AppTestBase {
	/**
	 * The tests read real DejaVu fonts from this folder, so it must exist on the machine that runs
	 * them.
	 */
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

	/** The preview of Hei Round, downloaded and extracted, its button tapped. */
	private static PreviewActivity applyDownloaded() throws Exception {
		Intent intent = previewIntent(0, 0);
		Download download = intent.getParcelableExtra("download");
		// State 3 marks the download finished, so the button offers 应用 and not a download.
		download.setDownload_state(3);
		AppDBHelp.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveDownload(download);
		Files.write(Paths.get(FONTS + "hei_round.apk"), FontServer.apk("hei_round"));
		copy(DEJAVU + "DejaVuSerif.ttf", FONTS + "hei_round.ttf");
		// Serif and Sans differ, so each copied file can be matched to its source by bytes:
		// hei_round.ttf becomes DroidSansFallback.ttf and hei_round_en.ttf becomes
		// Roboto-Regular.ttf.
		copy(DEJAVU + "DejaVuSans.ttf", FONTS + "hei_round_en.ttf");
		PreviewActivity preview = preview(intent).get();
		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		return preview;
	}

	private static AlertDialog confirm(int button) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		waitFor(() -> true);
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void withRootTheFilesAreCopiedIntoSystemFonts() throws Exception {
		applyDownloaded();
		// The first dialog asks to confirm replacing the system font, and its positive button goes
		// on with root.
		assertEquals("确定替换系统字体吗？替换后重启手机生效。", message(confirm(DialogInterface.BUTTON_POSITIVE)));
		// The success message comes later, in a newer dialog, so the test waits for it.
		waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("字体已安装，重启手机后生效。"));
		assertArrayEquals(Files.readAllBytes(Paths.get(DEJAVU + "DejaVuSans.ttf")),
				Files.readAllBytes(Paths.get("target/system/fonts/Roboto-Regular.ttf")));
		assertArrayEquals(Files.readAllBytes(Paths.get(DEJAVU + "DejaVuSerif.ttf")),
				Files.readAllBytes(Paths.get("target/system/fonts/DroidSansFallback.ttf")));
	}

	@Test
	public void withoutRootThePleaseRootAlertShows() throws Exception {
		new File("target/su-deny").createNewFile();
		applyDownloaded();
		assertEquals("更换系统字体需要ROOT权限，请先ROOT手机。", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void aSamsungPhoneGetsTheInstallerThenTheSettings() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		PreviewActivity preview = applyDownloaded();
		confirm(DialogInterface.BUTTON_POSITIVE);
		Intent installer = shadowOf(preview).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// After the installer starts, font 101 is stored as installing, so the next tap opens the
		// display settings instead.
		assertTrue(AppDBHelp.getInstance(preview).getInStanllStateDownlaodByID(101));

		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(preview).getNextStartedActivity().getAction());
	}

	@Test
	public void aXiaomiPhoneGetsTheThemePackageAndTheThemeManager() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		final PreviewActivity preview = applyDownloaded();
		confirm(DialogInterface.BUTTON_POSITIVE);
		// A Xiaomi phone asks for two confirmations before the theme manager starts.
		confirm(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		assertEquals("com.android.thememanager",
				shadowOf(preview).getNextStartedActivity().getComponent().getPackageName());
		ZipFile mtz = new ZipFile(SD + "/galtato_font/hei_round.mtz");
		// The entry's size equals the Serif file's, so the main ttf is packed as
		// fonts/DroidSansFallback.ttf beside a description.xml.
		assertEquals(Files.size(Paths.get(DEJAVU + "DejaVuSerif.ttf")),
				mtz.getEntry("fonts/DroidSansFallback.ttf").getSize());
		assertTrue(mtz.getEntry("description.xml") != null);
		mtz.close();
	}
}

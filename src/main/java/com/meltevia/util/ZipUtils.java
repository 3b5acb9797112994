package com.meltevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.meltevia.model.Font;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Extracts a font apk: the first file under entries[0] (assets/fonts) becomes "name.ttf", the
	 * first under entries[1] (assets/font-en) "name_en.ttf", in outPath. Both paths are under the
	 * card root. A broken zip throws.
	 */
	public static void unZip(Context context, String apkPath, String outPath, String[] entries)
			throws IOException {
		String sd = FileUtil.getSDPath(context);
		String name = FileUtil.getReallyFileName(apkPath);
		String[] targets = { name + ".ttf", name + "_en.ttf" };
		ZipFile zip = new ZipFile(sd + apkPath);
		try {
			for (int i = 0; i < entries.length; i++) {
				Enumeration<? extends ZipEntry> e = zip.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = e.nextElement();
					if (!entry.isDirectory() && entry.getName().startsWith(entries[i] + "/")) {
						OutputStream out = new FileOutputStream(new File(sd + outPath, targets[i]));
						IOUtil.copy(zip.getInputStream(entry), out);
						out.close();
						break;
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Writes the MIUI font theme of the downloaded font, /galtato_font/name.mtz on the card: its
	 * .ttf under fonts/, description.xml, and previews drawn from the two views (either may be
	 * null). Returns "ok", or the failure's message.
	 */
	public static String madeMIUIMTK(Context context, Font font, View sampleRow, View changedFontView,
			float density, Handler handler) {
		String sd = FileUtil.getSDPath(context);
		String name = FileUtil.getReallyFileName(font.getFontFile());
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sd + "/galtato_font/" + name + ".mtz"));
			try {
				zip.putNextEntry(new ZipEntry("description.xml"));
				zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<theme>\n<title>" + font.getFontName()
						+ "</title>\n<author>" + font.getUploadUsername()
						+ "</author>\n<version>1.0</version>\n</theme>\n").getBytes("UTF-8"));
				zip.putNextEntry(new ZipEntry("fonts/DroidSansFallback.ttf"));
				IOUtil.copy(new FileInputStream(sd + "/galtato_font/font/" + name + ".ttf"), zip);
				View[] views = { sampleRow, changedFontView };
				for (int i = 0; i < views.length; i++) {
					if (views[i] != null) {
						zip.putNextEntry(new ZipEntry("preview/preview_fonts_" + i + ".png"));
						draw(views[i], density).compress(Bitmap.CompressFormat.PNG, 100, zip);
					}
				}
			} finally {
				zip.close();
			}
			return "ok";
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}

	/** The view as it shows, or at 300 x 60 dp when it has not been laid out. */
	private static Bitmap draw(View view, float density) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec((int) (300 * density), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec((int) (60 * density), View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}

package com.meltevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * The external storage root while it is mounted, else null.
	 */
	public static String getSDPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * The file's name without its folder and extension: "/sd/a/Hei.apk" gives "Hei".
	 */
	public static String getReallyFileName(String path) {
		String name = new File(path).getName();
		return name.lastIndexOf('.') > -1 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/**
	 * The picture at this path under the card root, or null when it can't be decoded.
	 */
	public static Drawable decodeBitmap(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(getSDPath(context) + path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * The paths of the files directly in the folder whose names end with the suffix, added to the
	 * given list (a new one when null).
	 */
	public static List<String> fileStuffFilter(File dir, String suffix, List<String> list) {
		return fileStuffFilter(dir, suffix, null, list);
	}

	/**
	 * Like the three-argument form, but with an excluded folder it walks every folder below dir
	 * except the one whose path ends with the excluded folder's path.
	 */
	public static List<String> fileStuffFilter(File dir, String suffix, File exclude, List<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) {
					list.add(file.getPath());
				} else if (exclude != null && file.isDirectory()
						&& !file.getPath().endsWith(exclude.getPath())) {
					fileStuffFilter(file, suffix, exclude, list);
				}
			}
		}
		return list;
	}

	/**
	 * 2048 gives "2.0K", 3145728 gives "3.0M".
	 */
	public static String formMatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024 * 1024) {
			return df.format(size / 1024f) + "K";
		}
		return df.format(size / (1024f * 1024f)) + "M";
	}
}

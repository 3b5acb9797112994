package com.meltevia.request;

import android.content.Context;

import com.meltevia.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A request to the font server: the path under its base URL, and where its answer is kept.
 */
public abstract class BaseRequest {
	public final int commandId;

	protected BaseRequest(int commandId) {
		this.commandId = commandId;
	}

	public abstract String getPath();

	public abstract void save(Context context, byte[] answer) throws IOException;

	/**
	 * Writes the answer to /galtato_font/folder/name on the card; fails when no card is mounted.
	 */
	protected void saveFile(Context context, String folder, String name, byte[] answer) throws IOException {
		String sd = FileUtil.getSDPath(context);
		if (sd == null) {
			throw new IOException("no card mounted");
		}
		File dir = new File(sd + "/galtato_font/" + folder);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(answer);
		} finally {
			out.close();
		}
	}
}

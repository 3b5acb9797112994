package com.meltevia.request;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A factory font's picture by its name, saved under picName as both its preview and thumbnail,
 * since the asking page is not told.
 */
public class GetFactoryPicRequest extends BaseRequest {
	private String fontName;
	private String picName;
	private long time;

	public GetFactoryPicRequest(int commandId, String fontName, String picName, long time) {
		super(commandId);
		this.fontName = fontName;
		this.picName = picName;
		this.time = time;
	}

	@Override
	public String getPath() {
		try {
			return "pic?fontName=" + URLEncoder.encode(fontName, "UTF-8") + "&time=" + time;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void save(Context context, byte[] answer) throws IOException {
		saveFile(context, "preview", picName, answer);
		saveFile(context, "thum", picName, answer);
	}
}

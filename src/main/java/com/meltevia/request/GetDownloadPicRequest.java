package com.meltevia.request;

import android.content.Context;

import java.io.IOException;

/**
 * A font's picture by its id: type 1 the preview, 2 the thumbnail, saved under picName.
 */
public class GetDownloadPicRequest extends BaseRequest {
	private int fontId;
	private String picName;
	private int type;

	public GetDownloadPicRequest(int commandId, int fontId, String picName, int type) {
		super(commandId);
		this.fontId = fontId;
		this.picName = picName;
		this.type = type;
	}

	@Override
	public String getPath() {
		return "pic?fontId=" + fontId + "&type=" + type;
	}

	@Override
	public void save(Context context, byte[] answer) throws IOException {
		saveFile(context, type == 1 ? "preview" : "thum", picName, answer);
	}
}

package com.meltevia.adapter;

import android.content.Context;

import com.meltevia.model.Font;
import com.meltevia.model.Language;

import java.util.List;

/**
 * The font apks on the card under their languages, then the .ttf files; a tap opens the preview
 * with the file's path as "local".
 */
public class LocalAdapter extends HistoryAdapter {
	private List<Font> localFontList;

	public LocalAdapter(Context context, List<Language> languages, List<Font> localFontList) {
		super(context, languages, null);
		this.localFontList = localFontList;
		buildRows();
	}

	@Override
	protected String localPath(Font font) {
		return font.getFontFile();
	}

	@Override
	protected void buildRows() {
		super.buildRows();
		if (localFontList != null) {
			rows.addAll(localFontList);
		}
	}
}

package com.meltevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.util.HelpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fonts in rows under their language's header; a tap on a font opens its preview.
 */
public class HistoryAdapter extends BaseAdapter {
	protected Context context;
	private List<Language> languages;
	/** The rows: a Language for each header, then its Fonts. */
	protected List<Object> rows = new ArrayList<Object>();

	public HistoryAdapter(Context context, List<Language> languages, AbsListView listView) {
		this.context = context;
		this.languages = languages;
		buildRows();
	}

	/** The file to open the font from, or null for a font of the catalogue. */
	protected String localPath(Font font) {
		return null;
	}

	protected void buildRows() {
		rows.clear();
		for (Language language : languages) {
			if (language.getLanguageChildList() != null && !language.getLanguageChildList().isEmpty()) {
				rows.add(language);
				rows.addAll(language.getLanguageChildList());
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Language) {
			Language language = (Language) row;
			return FontRows.groupRow(context, language.getLanguageName(),
					language.getLanguageChildList().size(), language.getLanguageId() - 1);
		}
		final Font font = (Font) row;
		View view = FontRows.fontRow(context, font);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtil.startPreview(context, font, localPath(font));
			}
		});
		return view;
	}
}

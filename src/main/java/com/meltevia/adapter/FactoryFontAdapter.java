/*
 * Grid adapter over the child fonts of a single Language. Each cell is a FontRows font row, and
 * the constructor wires the grid so that tapping a cell opens that font's preview.
 */
package com.meltevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.util.HelpUtil;

/**
 * The factory fonts as a grid; a tap opens the font's preview.
 */
public class FactoryFontAdapter extends BaseAdapter {
	private Context context;
	private Language language;

	public FactoryFontAdapter(Context context, Language language, GridView gridView) {
		this.context = context;
		this.language = language;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null local path opens the font as a catalogue font rather than from a file.
				HelpUtil.startPreview(FactoryFontAdapter.this.context, getItem(position), null);
			}
		});
	}

	@Override
	public int getCount() {
		// The Language must have a non-null child list.
		return language.getLanguageChildList().size();
	}

	@Override
	public Font getItem(int position) {
		return language.getLanguageChildList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return FontRows.fontRow(context, getItem(position));
	}
}

/*
 * Builds the inflated rows shared by the adapters: a font row with its name, size and
 * download-state text, and a language header row.
 */
package com.meltevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltevia.activity.R;
import com.meltevia.model.Font;
import com.meltevia.util.HelpUtil;

/**
 * The font row that every list shows: name, size and download state.
 */
class FontRows {

	static View fontRow(Context context, Font font) {
		// A new view is inflated on every call; no convertView is reused.
		View view = LayoutInflater.from(context).inflate(R.layout.font_item, null);
		((TextView) view.findViewById(R.id.tv_fontName)).setText(font.getFontName());
		((TextView) view.findViewById(R.id.tv_fontSize)).setText(font.getFontSize());
		((TextView) view.findViewById(R.id.tv_state)).setText(context.getResources()
				.getStringArray(R.array.states)[HelpUtil.stateOf(font)]);
		return view;
	}

	/**
	 * A language's header row: its name and count, with the flag colour of its position.
	 */
	static View groupRow(Context context, String name, int count, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.category_group, null);
		// The three looks cycle by position: position 4 gives 4 % 3 = 1, so collspand1 and group2,
		// while position 0 gives collspand3 and group1.
		int[] flags = { R.drawable.collspand3, R.drawable.collspand1, R.drawable.collspand2 };
		int[] colors = { R.color.group1, R.color.group2, R.color.group3 };
		view.findViewById(R.id.flag).setBackgroundResource(flags[position % 3]);
		view.findViewById(R.id.count).setBackgroundResource(colors[position % 3]);
		((TextView) view.findViewById(R.id.languge)).setText(name);
		((TextView) view.findViewById(R.id.count)).setText(count + "");
		return view;
	}
}

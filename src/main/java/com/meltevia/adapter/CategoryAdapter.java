/*
 * Expandable list adapter for categories, whose groups are Language entries looked up by group
 * position and whose children are their fonts. Group titles come from the R.array.ln string array
 * by position, not from the Language. The constructor also wires the list's child clicks so that a
 * font opens its preview with no local path. Group and child rows are built fresh by FontRows on
 * each call.
 */
package com.meltevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meltevia.activity.R;
import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.util.HelpUtil;

import java.util.Map;

/**
 * The eight categories, named by R.array.ln, and their fonts; a font's tap opens its preview.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The keys are group positions, so they must run from 0 to size - 1 with no gaps, or getGroup
	 * returns null.
	 */
	private Map<Integer, Language> categoryMap;
	private String[] ln;

	public CategoryAdapter(Context context, Map<Integer, Language> categoryMap,
			ExpandableListView listView) {
		this.context = context;
		this.categoryMap = categoryMap;
		// Indexed by group position, so it needs at least as many entries as the map.
		this.ln = context.getResources().getStringArray(R.array.ln);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				HelpUtil.startPreview(CategoryAdapter.this.context,
						getChild(groupPosition, childPosition), null);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	@Override
	public int getGroupCount() {
		return categoryMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Language language = categoryMap.get(groupPosition);
		// A language with a null list counts as having no children.
		return language.getLanguageChildList() == null ? 0 : language.getLanguageChildList().size();
	}

	@Override
	public Language getGroup(int groupPosition) {
		return categoryMap.get(groupPosition);
	}

	@Override
	public Font getChild(int groupPosition, int childPosition) {
		return categoryMap.get(groupPosition).getLanguageChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions only, which is why hasStableIds is false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The header shows the stored languageChildCount, which can differ from the size of the
		// child list.
		return FontRows.groupRow(context, ln[groupPosition],
				getGroup(groupPosition).getLanguageChildCount(), groupPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return FontRows.fontRow(context, getChild(groupPosition, childPosition));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

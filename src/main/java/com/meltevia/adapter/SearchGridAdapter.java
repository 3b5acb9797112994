/*
 * Grid adapter listing recommended apps. Each cell is a plain centred TextView with the app's
 * name, and a tap sends an ACTION_VIEW intent with the app's link.
 */
package com.meltevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meltevia.model.Ad;

import java.util.List;

/**
 * The recommended apps by name; a tap opens the app's link.
 */
public class SearchGridAdapter extends BaseAdapter {
	private Context context;
	private List<Ad> ads;

	public SearchGridAdapter(Context context, List<Ad> ads, GridView gridView) {
		this.context = context;
		this.ads = ads;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The link is parsed as a URI and handed to whatever app handles viewing it.
				SearchGridAdapter.this.context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(getItem(position).getLink())));
			}
		});
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Ad getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built in code, not inflated, with no convertView reuse.
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// Padding is in pixels: 10 at the sides, 30 at the top and bottom.
		view.setPadding(10, 30, 10, 30);
		view.setText(getItem(position).getName());
		return view;
	}
}

/*
 * Builds the category screen: an expandable list of eight language groups, plus a floating header
 * that repeats the expanded group while its children scroll past. getView must run first; it sets
 * the context, inflates the layout (unless there is no SD path) and starts loadLocalData on a
 * thread, which fills categoryMap and posts the adapter. Message 2 then swaps the loading view for
 * the list. A group click collapses the group that was open, refreshes the download lists on a
 * worker thread, then calls load() to get the group's children from preferences or assets before
 * expanding it. Worker threads and the UI thread share plain fields such as categoryMap, isloading
 * and reLoadData.
 */
package com.meltevia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.meltevia.adapter.CategoryAdapter;
import com.meltevia.model.Language;
import com.meltevia.util.FileUtil;
import com.meltevia.util.HelpUtil;
import com.meltevia.util.IOUtil;
import com.meltevia.util.PreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryView {
	private LinearLayout view_flotage;
	private ExpandableListView expandlistview_category;
	private View view;
	private TextView languge, count, flag;
	private View loading;
	private Context context;
	private PreferencesHelper preferencesHelper;
	private CategoryAdapter expandableAdapter;
	boolean adSwitch;
	private int clickcount;
	private Map<Integer, Language> categoryMap;
	/**
	 * Created with the object, so CategoryView must be built on a thread with a Looper. Message 0
	 * warns that the SD card is missing; message 2 hides the loading view and shows the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, R.string.notification_sdcard_unexist,
						1500).show();
				break;
			case 2:
				loading.setVisibility(View.GONE);
				expandlistview_category.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * True while a group load is in flight; further taps record their group but start no new
	 * thread. It is cleared only when an expansion is posted.
	 */
	private boolean isloading;

	private String[] ln;

	/** 记录展开的分组位置 */
	private int the_group_expand_position = -1;
	/**
	 * The group tapped last; expansions open this group rather than the index passed to load().
	 */
	private int clickGroupPosition = -1;

	/**
	 * True while the floating header is showing.
	 */
	private boolean top = false;
	/**
	 * Set once an expansion is posted and cleared on collapse; the scroll listener acts only while
	 * it is true.
	 */
	private boolean isExpanding = false;
	/**
	 * Cleared while a worker refreshes the download lists and set back to true on the UI thread
	 * before load() runs.
	 */
	private boolean reLoadData = true;

	public void updateLisView() {
		// Does nothing until loadLocalData has posted the adapter.
		if (this.expandableAdapter != null) {
			this.expandableAdapter.notifyDataSetChanged();
		}
	}

	public View getView(Context context) {
		this.context = context;
		this.view = new View(context);
		this.ln = context.getResources().getStringArray(R.array.ln);

		// With no SD path the caller gets a blank View, and initView never runs, so the list
		// fields stay null.
		if (FileUtil.getSDPath(context) == null) {
			handler.sendEmptyMessage(0);
		} else {
			initView();

			new Thread() {
				public void run() {
					loadLocalData();
				}
			}.start();

			// Only a warning: local loading has already started.
			if (HelpUtil.checkNetWorkInfo(context) == 0) {
				Toast.makeText(context, R.string.notification_network_unuse,
						1500).show();
			}
		}

		return view;
	}

	private void initView() {
		this.view = LayoutInflater.from(context).inflate(R.layout.activity_category, null);
		this.flag = (TextView) view.findViewById(R.id.flag);
		this.languge = (TextView) view.findViewById(R.id.languge);
		this.count = (TextView) view.findViewById(R.id.count);

		this.expandlistview_category = (ExpandableListView) view
				.findViewById(R.id.expandlistview_category);
		this.expandlistview_category.setVisibility(View.GONE);
		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		this.view_flotage = (LinearLayout) view.findViewById(R.id.topGroup);
		this.view_flotage.setVisibility(View.GONE);
		this.categoryMap = new HashMap<Integer, Language>();

		PreferencesHelper preferencesHelper = new PreferencesHelper(
				context.getSharedPreferences("con.font.galtato.run",
						context.MODE_PRIVATE));
		// Any stored value above 0 turns on the offers wall; a missing key reads as 0 (off).
		int i = preferencesHelper.getInt("adSwitch", 0);
		if (i > 0) {
			adSwitch = true;
		}

		expandlistview_category
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, final int groupPosition, long id) {
						clickcount++;
						// Counts every group tap, so offers appear on taps 5, 10, 15 and so on.
						if (adSwitch && clickcount % 5 == 0) {
							AppConnect.getInstance(context).showOffers(context);
						}
						clickGroupPosition = groupPosition;
						// Tapping the open group collapses it. Because the listener returns true,
						// the list never toggles groups itself, so all expanding and collapsing
						// goes through this code.
						if (the_group_expand_position == clickGroupPosition) {
							isExpanding = false;
							expandlistview_category
									.collapseGroup(clickGroupPosition);
							the_group_expand_position = -1;
						} else {
							if (the_group_expand_position != -1) {
								view_flotage.setVisibility(View.GONE);
								expandlistview_category
										.collapseGroup(the_group_expand_position);
							}
							the_group_expand_position = clickGroupPosition;
							if (!isloading) {
								isloading = true;
								new Thread() {
									public void run() {
										if (reLoadData) {
											reLoadData = false;
											HelpUtil.getDownloadList(context);
											HelpUtil.getDownloadingList(context);
											HelpUtil
													.getDownloadPauseList(context);
											HelpUtil
													.getDownloadInstallList(context);
										}

										// load() runs on the UI thread, and it posts the expansion
										// once more through the handler.
										handler.post(new Runnable() {
											public void run() {
												reLoadData = true;
												load(groupPosition);
											}
										});
									};
								}.start();
							}
						}
						return true;
					}
				});

		expandlistview_category.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The flat position of the row at the top-left of the list, or -1 when no row is
				// there.
				int position = view.pointToPosition(0, 0);
				if (position != -1 && isExpanding) {
					long pos = expandlistview_category
							.getExpandableListPosition(position);
					int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
					int childPosition = ExpandableListView.getPackedPositionChild(pos);
					// When the top row belongs to the expanded group, the header is shown once.
					// Tapping the header collapses that group and resets the state.
					if (groupPosition == the_group_expand_position && !top) {
						top = true;
						view_flotage.setVisibility(View.VISIBLE);
						view_flotage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isExpanding = false;
								expandlistview_category
										.collapseGroup(the_group_expand_position);
								top = false;
								view_flotage.setVisibility(View.GONE);
								the_group_expand_position = -1;
							}
						});
					}
					// Hides the header when a group header above the expanded one reaches the top,
					// or when any row of a later group does. With group 2 expanded, reaching group
					// 1's header or any row of group 3 hides it.
					if ((top && childPosition == -1
							&& groupPosition < the_group_expand_position)
							|| groupPosition > the_group_expand_position) {
						top = false;
						view_flotage.setVisibility(View.GONE);
					}
					if (top) {
						// Styles cycle every three groups: groups 0, 3 and 6 use collspand3 and
						// group1; 1, 4 and 7 use collspand1 and group2; 2 and 5 use collspand2 and
						// group3.
						switch (the_group_expand_position % 3) {
						case 0:
							flag.setBackgroundResource(R.drawable.collspand3);
							count.setBackgroundResource(R.color.group1);
							break;

						case 1:
							flag.setBackgroundResource(R.drawable.collspand1);
							count.setBackgroundResource(R.color.group2);
							break;

						case 2:
							flag.setBackgroundResource(R.drawable.collspand2);
							count.setBackgroundResource(R.color.group3);
							break;
						}

						// R.array.ln must have an entry for each group index.
						languge.setText(ln[the_group_expand_position]);
						count.setText(categoryMap.get(
								the_group_expand_position)
								.getLanguageChildCount() + "");
					}
				}

			}
		});

	}

	/**
	 * Uses the cached group if it already has children. Otherwise it reads "category_preferences"
	 * plus (group+1) from preferences under key "category", then falls back to the bundled asset
	 * of the same name, so group 2 reads category_preferences3. Group 0's JSON is a list whose
	 * first element is taken; the others parse as a single Language. An empty preference string is
	 * thrown on purpose to reach the asset fallback.
	 */
	private void load(int groupPosition) {
		if (categoryMap.get(groupPosition) == null
				|| categoryMap.get(groupPosition).getLanguageChildList() == null) {
			preferencesHelper = new PreferencesHelper(
					context.getSharedPreferences("category_preferences"
							+ (groupPosition + 1), context.MODE_PRIVATE));
			String wrapper = preferencesHelper.getString("category");
			try {
				if (TextUtils.isEmpty(wrapper))
					throw new Exception();

				categoryMap
						.put(groupPosition,
								groupPosition == 0 ? HelpUtil.JsonToLanguageList(
										wrapper).get(0)
												: (Language) HelpUtil.JsonToObject(
														wrapper, Language.class));
			} catch (Exception e) {
				InputStream is;
				try {
					is = context.getResources().getAssets()
							.open("category_preferences" + (groupPosition + 1));
					wrapper = IOUtil.InputStream2String(is);
					if (!TextUtils.isEmpty(wrapper)) {
						categoryMap
								.put(groupPosition,
										groupPosition == 0 ? HelpUtil.JsonToLanguageList(
												wrapper).get(0)
														: (Language) HelpUtil.JsonToObject(
																wrapper,
																Language.class));
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} finally {
				// Expands only if one of the two sources supplied children. This runs even when
				// the asset read fails, relying on loadLocalData having filled the entry.
				if (categoryMap.get(groupPosition).getLanguageChildList() != null) {
					handler.post(new Runnable() {
						public void run() {
							isloading = false;
							isExpanding = true;
							expandlistview_category.expandGroup(clickGroupPosition);
						}
					});
				}
			}
		} else {
			handler.post(new Runnable() {
				public void run() {
					isloading = false;
					isExpanding = true;
					expandlistview_category.expandGroup(clickGroupPosition);
				}
			});
		}
	}

	/**
	 * Takes the first eight entries of the initial data, so that list must hold at least eight.
	 * Group 0's children are cleared and nulled, so opening group 0 always goes through load().
	 */
	private void loadLocalData() {
		List<Language> tmpList = HelpUtil.loadCategoryInitData(context);
		for (int i = 0; i < 8; i++) {
			if (i == 0) {
				tmpList.get(i).getLanguageChildList().clear();
				tmpList.get(i).setLanguageChildList(null);
			}
			categoryMap.put(i, tmpList.get(i));
		}

		// Posts the adapter only when more than one group was stored; message 2 then reveals the
		// list.
		if (this.categoryMap != null && categoryMap.size() > 1) {
			handler.post(new Runnable() {
				public void run() {
					expandableAdapter = new CategoryAdapter(context,
							categoryMap, expandlistview_category);
					expandlistview_category.setAdapter(expandableAdapter);
					handler.sendEmptyMessage(2);
				}
			});
		}

	}

	public void destroyView() {
	}
}

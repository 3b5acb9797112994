/*
 * Launcher activity that builds four pages in a pager with a dot indicator and shows an info
 * screen until it has been closed once. onCreate starts a worker thread that constructs FontInit
 * and then posts initView back to the UI thread, so the pages are only built once that constructor
 * has returned. The "infoshown" flag in the private preferences is read here and set by close().
 * onResume refreshes two of the pages and onDestroy tears down two.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.meltevia.adapter.ViewPagerPreviewAdapter;
import com.meltevia.listener.CloseInfoActivityListener;
import com.meltevia.util.FontInit;
import com.meltevia.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: categories, fonts on the phone, history and factory fonts as pages. FontInit
 * runs first, off the UI thread; the info screen shows on the first start.
 */
public class MainActivity extends Activity implements CloseInfoActivityListener {
	private CategoryView categoryView = new CategoryView();
	private LocalView localView = new LocalView();
	private HistoryView historyView = new HistoryView();
	private FactoryFontView factoryFontView = new FactoryFontView();
	private PreferencesHelper preferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		preferencesHelper = new PreferencesHelper(getSharedPreferences("con.font.galtato.run",
				MODE_PRIVATE));
		// Made on the UI thread, so whatever the worker posts to it runs on the UI thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				new FontInit(MainActivity.this, handler);
				// Views may only be touched on the UI thread, so initView is posted rather than
				// called from the worker.
				handler.post(new Runnable() {
					@Override
					public void run() {
						initView();
					}
				});
			}
		}.start();
		if (!preferencesHelper.getBoolean("infoshown")) {
			// Registers this activity so the info screen's close reaches close() below.
			InfoActivity.setOnClickListener(this);
			startActivity(new Intent(this, InfoActivity.class));
		}
	}

	private void initView() {
		List<View> viewList = new ArrayList<View>();
		viewList.add(categoryView.getView(this));
		viewList.add(localView.getView(this));
		viewList.add(historyView.getView(this));
		viewList.add(factoryFontView.getView(this));
		ViewPager viewPager = (ViewPager) findViewById(R.id.above_pager);
		// The order of viewList is the order of the pages and of the indicator's marks.
		viewPager.setAdapter(new ViewPagerPreviewAdapter(viewList, this));
		((PageIndicator) findViewById(R.id.above_indicator)).setViewPager(viewPager);
		localView.loadView();
		historyView.loadView();
		factoryFontView.loadView();
	}

	@Override
	public void close() {
		preferencesHelper.put("infoshown", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		categoryView.updateLisView();
		historyView.updateListView();
	}

	@Override
	protected void onDestroy() {
		categoryView.destroyView();
		localView.destroyView();
		super.onDestroy();
	}
}

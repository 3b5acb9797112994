/*
 * Shows a grid of twelve recommended items. getView inflates the layout with the grid hidden and
 * runs load() on a background thread. load() reads cached JSON from the
 * "searchrecommend_preferences" preferences, falls back to the bundled asset of the same name, and
 * posts the grid only when more than eleven entries parse. When storage and network are available,
 * getView also sends a GetSeachRecommendRequest without a callback, so this view is not refreshed
 * by the reply.
 */
package com.meltevia.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltevia.adapter.SearchGridAdapter;
import com.meltevia.manager.FontManage;
import com.meltevia.model.Ad;
import com.meltevia.request.GetSeachRecommendRequest;
import com.meltevia.util.FileUtil;
import com.meltevia.util.HelpUtil;
import com.meltevia.util.IOUtil;
import com.meltevia.util.PreferencesHelper;

import java.io.InputStream;
import java.util.List;

public class DownloadRecommendView {
	private View view;
	private Context context;
	private GridView gridview;
	/**
	 * Created with the object, so this view must be built on a thread with a Looper.
	 */
	private Handler handler = new Handler();
	private List<Ad> adList = null;
	private LinearLayout loading;

	public View getView(Context context) {
		this.context = context;
		initView();
		new Thread() {
			public void run() {
				load();
			}
		}.start();

		// Only warnings: the local load is already running whatever these checks find.
		if (FileUtil.getSDPath(context) == null) {
			Toast.makeText(context, R.string.notification_sdcard_unexist,
					1500).show();
		} else if (HelpUtil.checkNetWorkInfo(context) == 0) {
			Toast.makeText(context, R.string.notification_network_unuse,
					1500).show();
		} else
			FontManage.getInstance().webServerRequest(context,
					new GetSeachRecommendRequest(0), null);

		return view;
	}

	private void initView() {
		this.view = LayoutInflater.from(context).inflate(
				R.layout.activity_download_recommend, null);
		this.loading = (LinearLayout) view.findViewById(R.id.loading);
		this.gridview = (GridView) view.findViewById(R.id.gridview);
		this.gridview.setVisibility(View.GONE);
	}

	private void load() {
		PreferencesHelper preferencesHelper = new PreferencesHelper(
				context.getSharedPreferences("searchrecommend_preferences", context.MODE_PRIVATE));
		String wrapper = preferencesHelper.getString("searchrecommend");
		try {
			if (!TextUtils.isEmpty(wrapper)) {
				this.adList = HelpUtil.JsonToAdList(wrapper);
			} else {
				// An empty cache string is thrown on purpose to reach the asset fallback.
				throw new Exception();
			}
		} catch (Exception e) {
			try {
				InputStream is = context.getResources().getAssets()
						.open("searchrecommend_preferences");
				wrapper = IOUtil.InputStream2String(is);
				this.adList = HelpUtil.JsonToAdList(wrapper);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// With eleven or fewer entries, the loading view stays up and the grid stays hidden. With
		// more, only the first twelve are shown, so 20 entries show indices 0 to 11.
		if (adList != null && adList.size() > 11) {
			handler.post(new Runnable() {
				public void run() {
					loading.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
					gridview.setAdapter(new SearchGridAdapter(context, adList
							.subList(0, 12), gridview));
				}
			});
		}
	}

}

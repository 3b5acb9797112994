/*
 * Lists fonts recorded in the local history database, grouped by language. getView inflates the
 * views and hides both the list and the empty message. loadView reads the history rows on a worker
 * thread, groups them against the app's local language list, and then on the UI thread shows
 * either the empty-history text or a HistoryAdapter. updateListView does nothing until a load has
 * built the adapter.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevia.adapter.HistoryAdapter;
import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.util.AppDBHelp;
import com.meltevia.util.FileUtil;
import com.meltevia.util.HelpUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryView {
	private Activity context;
	private List<Language> languagesList;
	private boolean isLoading;
	private ListView history_listview;
	private LinearLayout loading;
	private Handler handler;
	private HistoryAdapter historyAdapter;
	private TextView flag;
	public View getView(Activity context){
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_history, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		history_listview = (ListView)view.findViewById(R.id.history_listview);
		flag = (TextView)view.findViewById(R.id.flag);
		initView();
		return view;
	}
	
	public void updateListView(){
		if(historyAdapter!=null){
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	private void initView(){
		languagesList = new ArrayList<Language>();
		flag.setVisibility(View.GONE);
		history_listview.setVisibility(View.GONE);
	}
	
	public void loadView(){
		// isLoading blocks a second load while one is running. The posted UI runnable clears it,
		// and so does a load that finds no card.
		if(!isLoading){
			isLoading = true;
			// This resets the list and hides both the list and the empty message, so a reload
			// starts from the spinner alone.
			initView();
			loading.setVisibility(View.VISIBLE);
			if(FileUtil.getSDPath(context)==null){
				isLoading = false;
				Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
			}else{
				// The Handler is made here on the UI thread before the worker starts, so the
				// worker's post runs back on this thread.
				handler = new Handler();
				new Thread(){
					@Override
					public void run() {
						findByLocalData();//获取本地记录
						handler.post(new Runnable() {
							@Override
							public void run() {
								isLoading = false;
								loading.setVisibility(View.GONE);
								// A null or empty grouping shows the empty-history text; the
								// spinner is hidden in either case.
								if(languagesList==null||languagesList.size()<1){
									flag.setText(R.string.empty_history);
									flag.setVisibility(View.VISIBLE);
								}
								else{
									HelpUtil.getDownloadList(context);
									history_listview.setVisibility(View.VISIBLE);
									historyAdapter = new HistoryAdapter(context, languagesList,history_listview);
					    			history_listview.setAdapter(historyAdapter);
								}
							}
						});
					};
				}.start();
			}
		}
	}
	
	private void findByLocalData(){
		List<Font> fontList = AppDBHelp.getInstance(context).findHistory();
		// This passes flag 1, while LocalView passes 2 for its scanned packages. languagesList is
		// assigned on the worker thread and read by the UI runnable only after the post.
		languagesList = HelpUtil.findLocalDataByFlag(FontApplication.getInstance().getLocalLanguageList(), fontList,1);
	}
}

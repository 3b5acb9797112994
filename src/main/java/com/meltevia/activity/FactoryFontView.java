/*
 * Shows the bundled factory fonts in a grid. getView must run first, because it creates the
 * Handler on the calling thread and inflates the views with the spinner showing. loadView then
 * runs load on a worker thread, which reads a JSON asset, parses it into a Language, and posts
 * back to swap the spinner for a grid backed by FactoryFontAdapter.
 */
package com.meltevia.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltevia.adapter.FactoryFontAdapter;
import com.meltevia.model.Language;
import com.meltevia.util.FileUtil;
import com.meltevia.util.HelpUtil;
import com.meltevia.util.IOUtil;

import java.io.IOException;

public class FactoryFontView {
	private Context context;
	private View view;
	private Handler handler = null;
	private Language language;
	private GridView gridview;
	private LinearLayout loading;
	
	public View getView(Context context){
		this.context = context;
		handler = new Handler();
		view = LayoutInflater.from(context).inflate(R.layout.activity_factoryfont, null);
		loading = (LinearLayout)view.findViewById(R.id.loading);
		gridview = (GridView)view.findViewById(R.id.gridview);
		loading.setVisibility(View.VISIBLE);
		gridview.setVisibility(View.GONE);
		return view;
	}
	
	public void loadView(){
		new Thread(){
			@Override
			public void run() {
				load();
			};
		}.start();
		// The worker is already started, so these checks only show toasts and never stop the asset
		// load.
		if(FileUtil.getSDPath(context)==null){
			Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
		}else{
			if(HelpUtil.checkNetWorkInfo(context)==0){
				Toast.makeText(context, R.string.notification_network_unuse, 1500).show();
			}
		}
	}
	
	public void load(){
		String value = null;
		try {
			value = IOUtil.InputStream2String(context.getResources().getAssets().open("factory_preferences"));
			language = (Language)HelpUtil.JsonToObject(value, Language.class);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// If the asset cannot be read or parses to null, nothing is posted and the spinner
			// stays visible.
			if(this.language!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.GONE);
						gridview.setVisibility(View.VISIBLE);
						gridview.setAdapter(new FactoryFontAdapter(context,language, gridview));
					}
				});
			}
		}
	}
	
}

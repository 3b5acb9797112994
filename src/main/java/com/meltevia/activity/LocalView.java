/*
 * Shows the fonts found on external storage in a grid, grouped by category. Categories come from
 * saved preferences JSON or, failing that, a bundled asset. loadView scans the app's font folder
 * for .apk files and the storage root for .ttf files on a worker thread. Then, on the UI thread,
 * it clears the old results, sorts package fonts into their categories and turns loose .ttf files
 * into a sorted Font list. The lists are never reassigned after getView, so they stay the objects
 * passed to the adapter, and handler message 1 refreshes it.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.meltevia.adapter.LocalAdapter;
import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.util.FileUtil;
import com.meltevia.util.HelpUtil;
import com.meltevia.util.IOUtil;
import com.meltevia.util.ObjectComparator;
import com.meltevia.util.PinYinUtil;
import com.meltevia.util.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
* @类功能说明：本地列表
*/
public class LocalView {
	private View view;
	private Activity context;
	private GridView gridView;
	private List<Language> appLanguageList;
	private List<String> appTTFList;
	private List<String> localTTFList;
	private LocalAdapter localAdapter;
	private boolean isRunning;
	private List<Font> localFontList;
	
	public View getView(Activity context){
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.activity_local, null);
		gridView = (GridView)view.findViewById(R.id.grid_local);
		initLanguage();
		localAdapter = new LocalAdapter(context, appLanguageList,localFontList);
		gridView.setAdapter(localAdapter);
		// Without storage, the warning is sent at once. Otherwise the lists are emptied and
		// message 1 is posted, so the grid shows empty until refresh is pressed.
		if(FileUtil.getSDPath(context)==null){
			handler.sendEmptyMessage(0);
		}else{
			initCount();
			handler.post(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			});
		}
		
		view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadView();
			}
		});
		return view;
	}
	
	public void destroyView(){
	}
	
	public void loadView(){
		if(FileUtil.getSDPath(context)==null){
			handler.sendEmptyMessage(0);
		}else{
			// isRunning drops repeated taps while a scan runs; only handler message 1 clears it.
			if(!isRunning){
				isRunning = true;
				HelpUtil.buildWaitDialog(context);
				fileFilter();
			}
		}
	}
	
	private  void fileFilter(){
		new Thread(){
			@Override
			public void run() {
				// The .apk scan finishes, followed by a half-second pause, before the .ttf scan
				// starts.
				appTTFList = FileUtil.fileStuffFilter(new File(FileUtil.getSDPath(context)+"/galtato_font/font/"), ".apk", null);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				localTTFList = FileUtil.fileStuffFilter(new File(FileUtil.getSDPath(context)), ".ttf", new File("/galtato_font/"),null);
				// Both scans finish before the lists that the adapter reads are refilled, on the UI
				// thread, and message 1 refreshes the adapter.
				handler.post(new Runnable() {
					public void run() {
						initCount();
						appListToLanguageChildList();
						localListToLanguageChildList();
						handler.sendEmptyMessage(1);
					}
				});
			};
		}.start();
	}
	/**
	 * A field initializer binds this Handler to the Looper of the thread that constructs
	 * LocalView, so that thread must be the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
				break;
				case 1:
					gridView.setVisibility(View.VISIBLE);
					localAdapter.notifyDataSetChanged();
					isRunning = false;
					HelpUtil.closeWaitDialog();
				break;
			}
		};
	};
	/**
	 * JSON is read from the saved category preference, or from the asset if that is empty. If
	 * parsing throws, the asset is parsed again, and a second failure propagates. The finally
	 * block removes the first category whose name contains the marker text; the break is needed
	 * because removing more during the for-each would throw ConcurrentModificationException.
	 */
	private void initLanguage(){
		localFontList = new ArrayList<Font>();
		PreferencesHelper preferencesHelper = new PreferencesHelper(context.getSharedPreferences("category_preferences1",Context.MODE_PRIVATE));
		String json = preferencesHelper.getString("category");
		if(TextUtils.isEmpty(json)){
			try {
				json = IOUtil.InputStream2String(context.getResources().getAssets().open("category_preferences1"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try{
			appLanguageList = HelpUtil.JsonToLanguageList(json);
		}catch(Exception e){
			try {
				json = IOUtil.InputStream2String(context.getResources().getAssets().open("category_preferences1"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			appLanguageList = HelpUtil.JsonToLanguageList(json);
		}finally{
				for (Language language : appLanguageList) {
					if(language.getLanguageName().indexOf("出厂")>-1){
						appLanguageList.remove(language);
						break;
					}
				}
		}
	}

	/**
	 * This empties the loose font list and every non-null category child list, so a rescan does
	 * not duplicate entries.
	 */
	private void initCount(){
		localFontList.clear();
		for(Language language2 : appLanguageList){
			if(language2.getLanguageChildList()!=null){
				language2.getLanguageChildList().clear();
			}
		}
	}
	
	/**
	 * Each .apk path becomes a Font, and findLocalDataByFlag groups them with flag 2. Each
	 * resulting language is merged by name into the matching category: it adopts the child list if
	 * the category has none, or appends to it otherwise. Languages with no matching category are
	 * dropped.
	 */
	private void appListToLanguageChildList(){
		if(this.appTTFList!=null&&this.appTTFList.size()>0){
			List<Font> list = new ArrayList<Font>();
			for(String filePath : appTTFList){
				Font font = new Font();
				font.setFontFile(filePath);
				list.add(font);
			}
			List<Language> tmpList = HelpUtil.findLocalDataByFlag(FontApplication.getInstance().getLocalLanguageList(), list,2);
			if(tmpList!=null&&tmpList.size()>0){
				for (Language language : tmpList) {
					for(int i=0;i<appLanguageList.size();i++){
						if(appLanguageList.get(i).getLanguageName().equals(language.getLanguageName())){
							if(appLanguageList.get(i).getLanguageChildList()==null){
								appLanguageList.get(i).setLanguageChildList(language.getLanguageChildList());
							}else{
								appLanguageList.get(i).getLanguageChildList().addAll(language.getLanguageChildList());
							}
						}
					}
				}
			}
		}
	}
	
	private void localListToLanguageChildList(){
		if(this.localTTFList!=null&&this.localTTFList.size()>0){
			String tmpFontName;
			for(String filePath : localTTFList){
				// Example: /sdcard/x/Song.ttf yields the name Song, taken between the last slash
				// and the last .ttf, with its pinyin from the first character. Paths lacking
				// either marker are skipped.
				if(filePath.lastIndexOf("/")>-1 && filePath.lastIndexOf(".ttf")>-1){
					tmpFontName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf(".ttf"));
					Font font = new Font();
					font.setFontName(tmpFontName);
					font.setFontNamePinYin(PinYinUtil.getInstance().getCharacterPinYin(tmpFontName.charAt(0)));
					font.setFontFile(filePath);
					font.setFontSize(FileUtil.formMatFileSize(new File(filePath).length()));
					this.localFontList.add(font);
				}
				
			}
			// Sorting happens once, after every file has been added.
			Collections.sort(this.localFontList, new ObjectComparator());
		}
	}

}

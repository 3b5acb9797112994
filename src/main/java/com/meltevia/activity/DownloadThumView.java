/*
 * Builds a preview panel for the first font of a given Language, showing either sample text in a
 * local font file or the font's thumbnail and uploader name. getView inflates the views through
 * initView and then takes one of two paths. With no file path, it looks for a cached thumbnail on
 * external storage; if there is none, it hands FontManage a request with this object as its
 * LoadDataCallback, and callback swaps the loading spinner for the thumbnail layout. With a path,
 * change applies the typeface directly. An ad banner is shown according to stored preferences and
 * can be hidden through the close view.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.galtato.closesdk.activity.CloseView;
import com.galtato.closesdk.activity.MyDialogListen;
import com.meltevia.listener.LoadDataCallback;
import com.meltevia.manager.FontManage;
import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.request.GetDownloadPicRequest;
import com.meltevia.request.GetFactoryPicRequest;
import com.meltevia.util.FileUtil;
import com.meltevia.util.PreferencesHelper;

import java.io.File;

public class DownloadThumView implements LoadDataCallback{
	private Activity context;
	private Font font;
	boolean isspend;
	private Handler handler;
	private BitmapDrawable bitmap;
	private Language language;
	public TextView tv_changed_font,tv_uploadname1,tv_uploadname2;
	private View view;
	private LinearLayout loading;
	boolean isShowAppOffers;
	RelativeLayout adLayout;
	private ImageView thum_img;
	private LinearLayout thum_layout;
	public View getView(Activity context,Language language,String fontFilePath){
		this.context = context;
		this.language = language;
		initView();
		// The Handler is created only on this branch, on the calling thread, because only
		// getDownloadThum posts through it; change updates the views directly.
		if(TextUtils.isEmpty(fontFilePath)){
			handler = new Handler();
			getDownloadThum();
		}else{
			change(fontFilePath);
		}
		return view;
	}
	
	private void initView(){
		view = LayoutInflater.from(context).inflate(R.layout.activity_download_thum, null);
		loading = (LinearLayout)view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		thum_img = (ImageView)view.findViewById(R.id.thum_img);
		tv_uploadname1 = (TextView)view.findViewById(R.id.tv_uploadname1);
		thum_layout = (LinearLayout)view.findViewById(R.id.thum_layout);
		thum_layout.setVisibility(View.GONE);
		tv_uploadname2 = (TextView)view.findViewById(R.id.tv_uploadname2);
		// Only the first child is used, so the Language passed in must have a non-empty child
		// list.
		font = language.getLanguageChildList().get(0);
		final PreferencesHelper phelper = new PreferencesHelper(context.getSharedPreferences("con.font.galtato.run",Context.MODE_PRIVATE));

		CloseView closeView = (CloseView)view.findViewById(R.id.closeView);
		// yes casts the hosting activity to PreviewActivity, so this view must live in one.
		// adLayout is assigned below, which works because yes runs only on a later click. Without
		// enough money it opens the offers screen; otherwise it hides the banner and stores
		// hidebanner so later panels start hidden.
		closeView.setMyDialogListen(new MyDialogListen() {	
			@Override
			public void yes() {
				if(!((PreviewActivity)context).enoughmoney){
					isShowAppOffers=true;
					AppConnect.getInstance(context).showAppOffers(context);
	             }else{
	            	 isspend = true;
	                 adLayout.setVisibility(View.GONE);
					 phelper.put("hidebanner", true);
	             }
			}
		});
		adLayout  = (RelativeLayout) view.findViewById(R.id.adLay);
		// The banner shows only when adSwitch is positive and hidebanner is unset; otherwise it
		// keeps the layout's default visibility.
		if(phelper.getInt("adSwitch", 0)>0&&!phelper.getBoolean("hidebanner")){
			adLayout.setVisibility(View.VISIBLE);
	     }
	}
	
	private void instanceView(){
		loading.setVisibility(View.GONE);
		thum_layout.setVisibility(View.VISIBLE);
		tv_uploadname1.setText(font.getUploadUsername());
		// The cached file is checked and decoded again on the UI thread; a missing file or a null
		// decode leaves the image as laid out.
		if(new File(FileUtil.getSDPath(context)+"/galtato_font/thum/"+font.getFontDownloadThum()).exists()){
			bitmap = (BitmapDrawable)FileUtil.decodeBitmap(context, "/galtato_font/thum/"+font.getFontDownloadThum());
			if(bitmap!=null){
				thum_img.setBackgroundDrawable(bitmap);
			}
		}
	}
	
	private void getDownloadThum(){
		// On a cache hit the callback is posted rather than called, so instanceView runs after
		// getView has returned the view. On a miss, fonts with a positive id use the
		// download-picture request, and the rest (id zero or less) use the factory-picture request
		// keyed by font name.
		if(new File(FileUtil.getSDPath(context)+"/galtato_font/thum/"+font.getFontDownloadThum()).exists()){
			bitmap = (BitmapDrawable)FileUtil.decodeBitmap(context, "/galtato_font/thum/"+font.getFontDownloadThum());
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback(0);
				}
			});
		}else{
	    	if(font.getId()>0){
	    		FontManage.getInstance().webServerRequest(context, new GetDownloadPicRequest(4, font.getId(), font.getFontDownloadThum(), 2), this);
	    	}else{
	    		FontManage.getInstance().webServerRequest(context, new GetFactoryPicRequest(10, font.getFontName(), font.getFontDownloadThum(),0L), this);
	    	}
		}
	}
	
	/**
	 * This only drops the held bitmap reference; nothing here stops a request already given to
	 * FontManage.
	 */
	public void stopLoadDatThread(){
		this.bitmap = null;
	}

	@Override
	public void callback(Integer commandId) {
		instanceView();
	}
	
	/**
	 * If the file exists, the sample text takes its typeface and the thumbnail is hidden. A
	 * missing file also hides the thumbnail. A RuntimeException, such as one from
	 * Typeface.createFromFile, shows the thumbnail instead. The finally block always hides the
	 * spinner and reveals the text layout.
	 */
	public void change(String fontFilePath){
		try{
			if(!TextUtils.isEmpty(fontFilePath)){
    			if(new File(fontFilePath).exists()){
    				tv_changed_font = (TextView)view.findViewById(R.id.tv_changed_font);
    				Typeface tf = Typeface.createFromFile(fontFilePath);
    				tv_changed_font.setTypeface(tf);
    			}
    		}
			thum_layout.setVisibility(View.GONE);
		}catch(RuntimeException e){
			thum_layout.setVisibility(View.VISIBLE);
		}finally{
			tv_uploadname2.setText(font.getUploadUsername());
			loading.setVisibility(View.GONE);
			LinearLayout layout =(LinearLayout)view.findViewById(R.id.layout);
			layout.setVisibility(View.VISIBLE);
		}
	}
}

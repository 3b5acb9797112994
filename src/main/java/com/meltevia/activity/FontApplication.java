/*
 * Keeps app-wide state on the Application object. onCreate stores the instance in a static field
 * so any code can reach it through getInstance. It holds lists and flags that screens set and
 * read, such as the local language list that HistoryView and LocalView pass to
 * HelpUtil.findLocalDataByFlag.
 */
package com.meltevia.activity;

import android.app.Application;

import com.meltevia.model.Ad;
import com.meltevia.model.Download;
import com.meltevia.model.Language;

import java.util.List;
import java.util.Map;

public class FontApplication extends Application{
	private static FontApplication fontApplication;
	private List<String> installList;//安装程序列表
	
	private Download download;
	/**
	 * These stay null until a setter stores a value; readers such as HistoryView use whatever
	 * reference was last set.
	 */
	private Map<String, String> systemInfoMap = null;
	private List<Language> localLanguageList;
	private List<Ad> moreAdList;
	
	public List<String> getInstallList() {
		return installList;
	}
	public void setInstallList(List<String> installList) {
		this.installList = installList;
	}
	
	public Download getDownload() {
		return download;
	}
	public void setDownload(Download download) {
		this.download = download;
	}

	public void setSystemInfoMap(Map<String, String> systemInfoMap) {
		this.systemInfoMap = systemInfoMap;
	}

	public Map<String, String> getSystemInfoMap() {
		return systemInfoMap;
	}
	public List<Language> getLocalLanguageList() {
		return localLanguageList;
	}

	public void setLocalLanguageList(List<Language> localLanguageList) {
		this.localLanguageList = localLanguageList;
	}
	
	public List<Ad> getMoreAdList() {
		return moreAdList;
	}
	public void setMoreAdList(List<Ad> moreAdList) {
		this.moreAdList = moreAdList;
	}
	
	/**
	 * These three flags start false and change only through their setters.
	 */
	private boolean isGoonClick;
	private boolean isSoundClick;
	private boolean isNotifyClick;
	
	public boolean isGoonClick() {
		return isGoonClick;
	}

	public void setGoonClick(boolean isGoonClick) {
		this.isGoonClick = isGoonClick;
	}

	public boolean isSoundClick() {
		return isSoundClick;
	}

	public void setSoundClick(boolean isSoundClick) {
		this.isSoundClick = isSoundClick;
	}
	
	public boolean isNotifyClick() {
		return isNotifyClick;
	}
	
	public void setNotifyClick(boolean isNotifyClick) {
		this.isNotifyClick = isNotifyClick;
	}
	
	/**
	 * Returns null until onCreate has run for the process.
	 */
	public static FontApplication getInstance(){
		return fontApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		fontApplication = this;
	}
}

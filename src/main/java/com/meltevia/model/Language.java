/*
 * Serializable group of fonts under a language id and name, used for the category headers and as
 * the carrier of a download's font.
 */
package com.meltevia.model;

import java.io.Serializable;
import java.util.List;

public class Language implements Serializable {
	private int languageId;
	private String languageName;
	/**
	 * Stored apart from the list; the category header shows this number, not the list's size.
	 */
	private int languageChildCount;
	/**
	 * May be null; the category and history adapters check for that before using it.
	 */
	private List<Font> languageChildList;

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public int getLanguageChildCount() {
		return languageChildCount;
	}

	public List<Font> getLanguageChildList() {
		return languageChildList;
	}

	public void setLanguageChildCount(int languageChildCount) {
		this.languageChildCount = languageChildCount;
	}

	public void setLanguageChildList(List<Font> languageChildList) {
		this.languageChildList = languageChildList;
	}
}

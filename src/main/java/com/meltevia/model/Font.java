/*
 * Serializable record of a single font, shown in the list rows and used to find its apk and
 * preview. Its fields are set through setters, except the preview, thumbnail, uploader and
 * language id, which have getters only.
 */
package com.meltevia.model;

import java.io.Serializable;

public class Font implements Serializable {
	private int id;
	private String fontName;
	private String fontNamePinYin;
	/**
	 * A string, shown as-is in the font rows.
	 */
	private String fontSize;
	/**
	 * The apk name that names the server download and the .tmp path for catalogue fonts;
	 * LocalAdapter uses it as a file path to open.
	 */
	private String fontFile;
	private String fontDownloadPreview;
	private String fontDownloadThum;
	private String uploadUsername;
	private int languageId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontNamePinYin() {
		return fontNamePinYin;
	}

	public void setFontNamePinYin(String fontNamePinYin) {
		this.fontNamePinYin = fontNamePinYin;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontFile() {
		return fontFile;
	}

	public void setFontFile(String fontFile) {
		this.fontFile = fontFile;
	}

	public String getFontDownloadPreview() {
		return fontDownloadPreview;
	}

	public String getFontDownloadThum() {
		return fontDownloadThum;
	}

	public String getUploadUsername() {
		return uploadUsername;
	}

	public int getLanguageId() {
		return languageId;
	}
}

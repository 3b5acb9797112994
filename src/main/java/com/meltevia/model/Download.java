/*
 * Parcelable record of a single font's download. It travels in the notification's intent and is
 * written to the database by the downloader. Its Language, whose first child is the font, supplies
 * the file name behind the .tmp path and the notification title.
 */
package com.meltevia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One font's download: its byte counts, progress and state (0 none, 1 waiting, 2 downloading,
 * 3 downloaded, 4 installed, 5 paused), carrying the Language whose first child is the font.
 */
public class Download implements Parcelable {
	/**
	 * Also used as the notification id and as the downloader's key for the font.
	 */
	private int fontID;
	private long totalByte;
	private long currentByte;
	private int progress;
	/**
	 * The downloader sets 2 when it starts, 3 on completion and 5 when an error ends the download.
	 */
	private int download_state;
	private Language language;

	public Download() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so the two must change together.
	 */
	private Download(Parcel in) {
		fontID = in.readInt();
		totalByte = in.readLong();
		currentByte = in.readLong();
		progress = in.readInt();
		download_state = in.readInt();
		// The Language and its fonts travel as Java serialization inside the parcel.
		language = (Language) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fontID);
		dest.writeLong(totalByte);
		dest.writeLong(currentByte);
		dest.writeInt(progress);
		dest.writeInt(download_state);
		dest.writeSerializable(language);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this CREATOR field to rebuild a Download from a parcel.
	 */
	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
		public Download createFromParcel(Parcel in) {
			return new Download(in);
		}

		public Download[] newArray(int size) {
			return new Download[size];
		}
	};

	/**
	 * The partial file of the font's apk, under the card root: "/galtato_font/font/a.tmp".
	 */
	public String getTmpAPKPath() {
		// Every ".apk" in the file name is replaced; a name without ".apk" is used unchanged.
		return "/galtato_font/font/"
				+ language.getLanguageChildList().get(0).getFontFile().replace(".apk", ".tmp");
	}

	public int getFontID() {
		return fontID;
	}

	public void setFontID(int fontID) {
		this.fontID = fontID;
	}

	public long getTotalByte() {
		return totalByte;
	}

	public void setTotalByte(long totalByte) {
		this.totalByte = totalByte;
	}

	public long getCurrentByte() {
		return currentByte;
	}

	public void setCurrentByte(long currentByte) {
		this.currentByte = currentByte;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}
}

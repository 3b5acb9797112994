/*
 * Shows six preview rows for one font, each larger than the last. Before a download, a row shows
 * the font's preview image from SD storage, or the font name as text when no image loads. After
 * change() or stopLoadDatThread(), rows show the font name in the typeface at fontPath. getView
 * must run first: it inflates the list, takes the language's first child font and creates the
 * Handler, and if no path is given it requests the preview image. The request reports back through
 * callback(), which refreshes the list on the handler's thread.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevia.listener.LoadDataCallback;
import com.meltevia.manager.FontManage;
import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.request.GetDownloadPicRequest;
import com.meltevia.request.GetFactoryPicRequest;
import com.meltevia.util.FileUtil;
import com.meltevia.util.HelpUtil;

import java.io.File;

public class DownloadPreviewView implements LoadDataCallback {
	/**
	 * Chooses how rows are drawn: false shows preview images, true shows the name in the
	 * downloaded typeface.
	 */
	private boolean isDownloaded = false;
	private Activity context;
	private Language language;
	public ListView listview;
	private Font font;
	private View view;
	private ThisAdapter thisAdapter;
	private String fontPath;
	private Handler handler;

	public View getView(Activity context, Language language, String fontPath) {
		this.context = context;
		this.language = language;
		initView();
		// Created after initView but before any request, on the calling thread, which must have a
		// Looper.
		handler = new Handler();
		this.fontPath = fontPath;
		if (TextUtils.isEmpty(fontPath)) {
			getDownloadPreview();
		}
		return view;
	}

	private void initView() {
		this.view = LayoutInflater.from(context).inflate(
				R.layout.activity_download_preview, null);
		listview = (ListView) view.findViewById(R.id.history_listview);
		// Only the first child font is used, so the language's child list must not be empty.
		this.font = language.getLanguageChildList().get(0);
		thisAdapter = new ThisAdapter();
		listview.setAdapter(thisAdapter);

	}

	private void getDownloadPreview() {
		// If <SD>/galtato_font/preview/<name> already exists, the list is refreshed at once.
		// Otherwise fonts with id above 0 are requested by id, and the others by font name.
		if (new File(FileUtil.getSDPath(context) + "/galtato_font/preview/"
				+ font.getFontDownloadPreview()).exists()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback(0);
				}
			});
		} else {
			if (font.getId() > 0) {
				FontManage.getInstance().webServerRequest(context,
						new GetDownloadPicRequest(3, font.getId(),
								font.getFontDownloadPreview(), 1), this);
			} else {
				FontManage.getInstance().webServerRequest(context,
						new GetFactoryPicRequest(10, font.getFontName(),
								font.getFontDownloadPreview(), 0L), this);
			}
		}
	}

	/**
	 * Switches every row to the downloaded rendering and redraws it with the new font.
	 */
	public void change(String fontPath, Font font) {
		isDownloaded = true;
		this.fontPath = fontPath;
		this.font = font;
		thisAdapter.notifyDataSetChanged();
	}

	public void stopLoadDatThread() {
		// Also moves the rows to the downloaded branch on their next redraw.
		isDownloaded = true;
	}

	@Override
	public void callback(Integer commandId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				thisAdapter.notifyDataSetChanged();
			}
		});
	}

	class ThisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always six rows, and every row's item is the same preview name.
			return 6;
		}

		@Override
		public String getItem(int position) {
			return font.getFontDownloadPreview();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated each time; convertView is not reused.
			final View view = LayoutInflater.from(context).inflate(
					R.layout.activity_download_preview_item, null);
			TextView preview_item_img = (TextView) view
					.findViewById(R.id.preview_item_img);
			double ratio = 1.5;
			if (!isDownloaded) {
				try {
					Drawable d = Drawable
							.createFromPath(FileUtil.getSDPath(context)
									+ "/galtato_font/preview/"
									+ font.getFontDownloadPreview());
					if (d == null) {
						// The text size is ratio times the current size divided by
						// getMobileParams(context, 2), truncated to an int. Ratio is 1.5 for row 0
						// and position+1 after that, so row 3 gets 4.
						ratio = position == 0 ? 1.5 : position + 1;
						preview_item_img
								.setTextSize((int) (ratio * (preview_item_img
										.getTextSize() / HelpUtil
										.getMobileParams(context,
												2))));
						preview_item_img.setText(font.getFontName());
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview_item_img
								.getLayoutParams();
						// The width factor is 0.5 plus position/3: row 0 gets 45 times the factor
						// and row 3 gets 135. Height and margins use 0.5 plus position/6, so row 3
						// gets 1.0.
						params.width = (int) (90
								* HelpUtil.getMobileParams(context,
										2) * (0.5 + position / 3f));
						params.height = (int) (30
								* HelpUtil.getMobileParams(context,
										2) * (0.5 + position / 6f));
						params.bottomMargin = (int) (10
								* HelpUtil.getMobileParams(context,
										2) * (0.5 + position / 6f));
						params.topMargin = (int) (10
								* HelpUtil.getMobileParams(context,
										2) * (0.5 + position / 6f));
						preview_item_img.setLayoutParams(params);
						preview_item_img.setBackgroundDrawable(d);
					}
				} catch (Exception e) {
					// Any failure while loading or sizing the image falls back to the text
					// rendering.
					ratio = position == 0 ? 1.5 : position + 1;
					preview_item_img
							.setTextSize((int) (ratio * (preview_item_img
									.getTextSize() / HelpUtil
									.getMobileParams(context,
											2))));
					preview_item_img.setText(font.getFontName());
				}
			} else {
				try {
					preview_item_img.setTag(position + "");
					ratio = position == 0 ? 1.5 : position + 1;
					preview_item_img
							.setTextSize((int) (ratio * (preview_item_img
									.getTextSize() / HelpUtil
									.getMobileParams(context,
											2))));
					preview_item_img.setText(font.getFontName());
					// Set last, so that a font file that fails leaves the row in the default face.
					if (!TextUtils.isEmpty(fontPath)) {
						Typeface tf = Typeface.createFromFile(fontPath);
						preview_item_img.setTypeface(tf);
					}

				} catch (Exception e) {
				}
			}
			return view;
		}
	}

}

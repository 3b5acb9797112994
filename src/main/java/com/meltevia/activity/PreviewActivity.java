/*
 * Previews one downloadable font taken from the "download" extra and drives its download,
 * unpacking and installation. onCreate shows a loading layout while a worker thread resolves the
 * font, merges the stored download row and loads the extracted .ttf files as a check; instanceView
 * then builds the pager and the action button on the main thread, or excuteZip re-extracts the
 * .apk first when the check fails. The button's tag ("", "stop", "resum", "apply") selects what
 * onClick does, and updateDownloadState rewrites that tag as progress arrives. Applying a font
 * either builds a MIUI package through ZipUtils or, with root, remounts /system read-write and
 * copies .ttf files over system fonts. A download counter and a point balance, kept in
 * PreferencesHelper and refreshed through AppConnect callbacks, decide whether a new download
 * first needs points.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.galtato.closesdk.activity.MyDialog;
import com.galtato.closesdk.util.Constans;
import com.meltevia.adapter.ViewPagerPreviewAdapter;
import com.meltevia.download.ApkNotific;
import com.meltevia.download.DownloadProviderManager;
import com.meltevia.model.Download;
import com.meltevia.model.Font;
import com.meltevia.model.Language;
import com.meltevia.util.AppDBHelp;
import com.meltevia.util.FileUtil;
import com.meltevia.util.FontInit;
import com.meltevia.util.HelpUtil;
import com.meltevia.util.PreferencesHelper;
import com.meltevia.util.SansumgPhoneUnit;
import com.meltevia.util.ShellUnit;
import com.meltevia.util.ZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreviewActivity extends Activity implements View.OnClickListener,
		UpdatePointsNotifier {
	/**
	 * Public static handle on the live instance: set first thing in onCreate and cleared in
	 * onDestroy, so code outside this class can reach the current activity.
	 */
	public static PreviewActivity pa = null;
	private String TAG = "com.font.activity";

	private List<View> viewList;

	private DownloadPreviewView downloadPreviewView;

	private DownloadThumView downloadThumView;

	private DownloadRecommendView downloadRecommendView;

	private PageIndicator mIndicator;

	private ViewPagerPreviewAdapter mViewPagerAdapter;

	private DownloadProviderManager providerManager;

	/**
	 * font is the first child of the download's language and is set on the onCreate worker thread;
	 * the path helpers below read font.getFontFile(), so they must not run before it is set.
	 */
	private Font font;
	private Language language;
	private Download download;

	private ProgressBar progressbar;

	private TextView tv_downloadOrapply;

	private RelativeLayout layout_main;

	private LinearLayout loading;

	private ViewPager mViewPager;

	public static final String DESTINATION = "/system/fonts";

	PreferencesHelper preferencesHelper;

	/**
	 * Latest balance reported to getUpdatePoints; stays 0 until the first callback.
	 */
	int pointTotal;

	/**
	 * Takes the first token of a mount line that has "/system" followed by whitespace, e.g.
	 * "/dev/block/mmcblk0p9 /system ext4 ro 0 0" gives group 1 "/dev/block/mmcblk0p9";
	 * "/system/xyz" alone does not match.
	 */
	public static final Pattern MOUNT_SYSTEM_PATTERN = Pattern
			.compile("([^\\s]*)\\s.*(/system)\\s.*");

	/**
	 * API level at or above which copyFonts targets Roboto-Regular.ttf instead of DroidSans.ttf.
	 */
	public static final int ICS_SDK = 14;

	/**
	 * Set once the user may download by spending points; onPause then spends 50 points and clears
	 * it.
	 */
	boolean iscandown;

	/**
	 * Set when the user accepts the points dialog; makes getUpdatePoints and getUpdatePointsFailed
	 * react to the next balance.
	 */
	boolean candownmode;

	/**
	 * Set by getUpdatePoints when the balance reaches 50.
	 */
	boolean enoughmoney;

	/**
	 * Set when the points dialog opens with at least 50 points; the dialog's second button then
	 * grants the download at once instead of opening the offer wall.
	 */
	boolean downenoughmoney;

	/**
	 * Set when the balance reaches 50 while the thumbnail page shows offers; onPause then spends
	 * 50 points.
	 */
	boolean ishide;

	// 替换到 /system/fonts 中的目标文件名

	private String fontEnglishAim = "DroidSans.ttf";

	/**
	 * fontEnglishAim is reassigned by API level in copyFonts, so its initial value only holds
	 * before that; fontChinaAim is never reassigned.
	 */
	private String fontChinaAim = "DroidSansFallback.ttf";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pa = PreviewActivity.this;
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which initView calls next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only the loading layout is visible from here; layout_main stays GONE until instanceView.
		initView();

		preferencesHelper = new PreferencesHelper(getSharedPreferences(
				"con.font.galtato.run", MODE_PRIVATE));

		providerManager = DownloadProviderManager
				.getInstance(PreviewActivity.this);

		providerManager.setActivity(PreviewActivity.this);

		// The "download" extra is required; every later step reads it.
		download = getIntent().getParcelableExtra("download");

		// Progress is a percentage with the multiplication done first to keep integer precision,
		// e.g. 2500 of 10000 bytes gives 100*2500/10000 = 25; requiring both values positive
		// avoids dividing by zero.
		if (download.getTotalByte() > 0 && download.getCurrentByte() > 0) {
			download.setProgress((int) ((100 * download.getCurrentByte()) / download
					.getTotalByte()));
		} else {
			download.setProgress(0);
		}

		String ABC = getIntent().getStringExtra("ABC");

		final Handler handler = new Handler();

		// When "ABC" is "YES", a wait dialog covers FontInit on its own thread, and onDestroy
		// later brings MainActivity forward.
		if (!TextUtils.isEmpty(ABC) && "YES".equals(ABC)) {
			HelpUtil.buildWaitDialog(this);

			new Thread() {
				@Override
				public void run() {
					// FontInit gets the local handler, which was created on the main thread.
					new FontInit(PreviewActivity.this, handler);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HelpUtil.closeWaitDialog();
						}
					});
				}
			}.start();
		}

		new Thread() {
			@Override
			public void run() {
				language = download.getLanguage();
				font = language.getLanguageChildList().get(0);
				// For a local font that has a download preview, the file name is rebuilt from
				// FileUtil.getReallyFileName plus ".apk", so the helpers can derive .ttf names
				// from it.
				if (!TextUtils.isEmpty(getIntent().getStringExtra("local"))
						&& !TextUtils.isEmpty(font.getFontDownloadPreview())) {
					font.setFontFile(FileUtil.getReallyFileName(font
							.getFontFile()) + ".apk");
				}

				download.setFontID(font.getId());

				List<Integer> fontIDs = new ArrayList<Integer>();

				fontIDs.add(font.getId());

				// A stored row for this font id supplies total bytes and state, so a download
				// started earlier shows its real state here.
				List<Download> dList = AppDBHelp.getInstance(
						PreviewActivity.this).getDownloadByFontID(fontIDs, null);
				if (dList != null && dList.size() > 0) {
					Download d = dList.get(0);
					download.setTotalByte(d.getTotalByte());
					download.setDownload_state(d.getDownload_state());
				}

				try {
					// Polls every 500 ms; this worker thread stays here until
					// DownloadProviderManager sets isTTFunZipComplete.
					while (!DownloadProviderManager.getInstance(
							PreviewActivity.this).isTTFunZipComplete) {
						Thread.sleep(500);// 休眠一段时间,然后继续检查,防止cpu颐繁的占用
					}

					// For states 3 and 4 the extracted fonts are loaded only to prove they parse:
					// the English file is optional, the other must load, and a failure throws into
					// the catch path below.
					if (download.getDownload_state() == 3
							|| download.getDownload_state() == 4) {
						if (new File(getENTTFPath()).exists()) {
							Typeface.createFromFile(getENTTFPath());
						}
						Typeface.createFromFile(getCNTTFPath());
					}

					// The handler belongs to the main thread, so instanceView runs where views may
					// be touched.
					handler.post(new Runnable() {
						@Override
						public void run() {
							instanceView();
						}
					});

				} catch (Exception e) {
					// On failure the .apk, if present, is re-extracted (excuteZip ends by calling
					// instanceView); without it the activity closes with a toast.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (new File(getApkPath()).exists()) {
								Log.v("", "GB:check ttf excuteZip");
								excuteZip();
							} else {
								Toast.makeText(
										PreviewActivity.this,
										"This Font Can't use for your phone!",
										1000).show();
								finish();
							}
						}
					});

				}

			}
		}.start();
	}

	/**
	 * Runs on the UI thread so it can be called from anywhere; "Yes Sure" is the negative button
	 * and opens this package's market listing, "Not Now" only dismisses.
	 */
	private void showVoteDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(PreviewActivity.this)
						.setTitle("Rate")
						.setMessage(
								"Do you enjoy this free font app?Please leave a 5 star rating if you do!")
						.setPositiveButton("Not Now", null)
						.setNegativeButton("Yes Sure",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Uri uri = Uri
												.parse("market://details?id="
														+ getPackageName());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}).show();
			}
		});
	}

	private void initView() {
		setContentView(R.layout.activity_preview);

		loading = (LinearLayout) findViewById(R.id.loading);

		layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		layout_main.setVisibility(View.GONE);
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private void instanceView() {
		loading.setVisibility(View.GONE);
		layout_main.setVisibility(View.VISIBLE);

		TextView tv_fontName = (TextView) findViewById(R.id.tv_fontName);
		tv_fontName.setText(font.getFontName());

		TextView tv_fontSize = (TextView) findViewById(R.id.tv_fontSize);
		tv_fontSize.setText("(" + font.getFontSize() + ")");

		mIndicator = (PageIndicator) findViewById(R.id.above_indicator);

		findViewById(R.id.layout_head).setOnClickListener(this);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
		progressbar.setProgress(download.getProgress());

		tv_downloadOrapply = (TextView) findViewById(R.id.tv_downloadOrapply);
		tv_downloadOrapply.setOnClickListener(this);

		String fontPath = getIntent().getExtras().getString("local");

		if (TextUtils.isEmpty(fontPath)) {
			// State 0 leaves the tag null, which onClick treats as a request for a new download.
			switch (download.getDownload_state()) {
			case 0:
				break;
			// State 1 is waiting: the button is disabled until updateDownloadState re-enables it.
			case 1:
				progressbar.setVisibility(View.GONE);
				tv_downloadOrapply.setText(R.string.waitfor_download);
				tv_downloadOrapply.setEnabled(false);
				break;
			// State 2 is downloading; partial data sits in a .tmp file beside the .apk. Progress
			// is recomputed from its length only while the stored progress is under 1 and the
			// total is known, e.g. 3000 of 12000 bytes gives 25.
			case 2:
				// 获取 .tmp 的大小 计算进度再显示。
				progressbar.setVisibility(View.VISIBLE);
				File f = new File(new File(getApkPath()).getAbsolutePath()
						.replace(".apk", ".tmp"));
				if (f.exists()
						&& download.getProgress() < 1
						&& (download.getTotalByte() > 0)) {
					progressbar.setProgress((int) ((100 * f.length()) / download
							.getTotalByte()));
				}
				tv_downloadOrapply.setText(R.string.stop);
				tv_downloadOrapply.setTag("stop");
				break;
			// States 3 and 4 offer "apply" only when the .apk is on disk; fontPath becomes its
			// extracted .ttf via getReallyFontPath, or null if none exists.
			case 3:
				if (new File(getApkPath()).exists()) {
					fontPath = getReallyFontPath(null);
					progressbar.setVisibility(View.GONE);
					tv_downloadOrapply.setText(R.string.apply);
					tv_downloadOrapply.setTag("apply");
				}
				break;
			case 4:
				if (new File(getApkPath()).exists()) {
					fontPath = getReallyFontPath(null);
					progressbar.setVisibility(View.GONE);
					tv_downloadOrapply.setText(R.string.apply);
					tv_downloadOrapply.setTag("apply");
				}
				break;
			// State 5 is paused: "resume" is offered only when the .tmp exists and the database
			// holds a nonzero total for the font, and the bytes already on disk are recorded in
			// download.
			case 5:
				File f1 = new File(new File(getApkPath()).getAbsolutePath()
						.replace(".apk", ".tmp"));
				progressbar.setVisibility(View.VISIBLE);
				if (f1.exists()
						&& AppDBHelp.getInstance(PreviewActivity.this)
								.getTotalByteByID(download.getFontID()) != 0) {
					if (download.getProgress() < 1
							&& (download.getTotalByte() > 0)) {
						progressbar.setProgress((int) ((100 * f1.length()) / download
								.getTotalByte()));
					}
					tv_downloadOrapply.setText(R.string.resum);
					tv_downloadOrapply.setTag("resum");
					download.setCurrentByte(f1.length());

				}
				break;
			}
		} else {
			// A local font is resolved to its .ttf sibling; the button can only apply it.
			fontPath = getReallyFontPath(fontPath);
			progressbar.setVisibility(View.GONE);
			tv_downloadOrapply.setText(R.string.apply);
			tv_downloadOrapply.setTag("apply");
		}

		viewList = new ArrayList<View>();

		downloadPreviewView = new DownloadPreviewView();

		downloadThumView = new DownloadThumView();

		downloadRecommendView = new DownloadRecommendView();

		// fontPath may be null here when no .ttf was found; the preview views receive it as is.
		View v = downloadPreviewView.getView(PreviewActivity.this, language,
				fontPath);

		// Tapping either preview page opens the rating dialog.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showVoteDialog();
			}
		});

		viewList.add(v);

		View v1 = downloadThumView.getView(PreviewActivity.this, language,
				fontPath);

		v1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showVoteDialog();
			}
		});

		viewList.add(v1);
		viewList.add(downloadRecommendView.getView(PreviewActivity.this));

		mViewPager = (ViewPager) findViewById(R.id.above_pager);

		mViewPagerAdapter = new ViewPagerPreviewAdapter(viewList,
				PreviewActivity.this);

		mViewPager.setAdapter(mViewPagerAdapter);
		// Opens on the second page, the thumbnail view.
		mViewPager.setCurrentItem(1);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head:
			onBackPressed();
			break;

		case R.id.tv_downloadOrapply:

			if (tv_downloadOrapply.isEnabled()) {
				// "apply": a downloaded .apk goes to MIUI packaging or fontInstallSet; failing
				// that, a local .ttf goes to MIUI packaging or a root copy that also needs mounted
				// external storage; with neither, the install state is reset to 0 and the button
				// returns to "download".
				if ("apply".equals(tv_downloadOrapply.getTag())) {
					if (new File(getApkPath()).exists()) {
						if (HelpUtil.isMI()) {
							miuiSet();
						} else {
							fontInstallSet();
						}
					} else if (!TextUtils.isEmpty(getLocalPath())
							&& new File(getLocalPath()).exists()) {
						if (HelpUtil.isMI()) {
							miuiSet();
						}
						else {
							ShellUnit sc = new ShellUnit();
							if (sc.canSU(true) && SDpresent()) {
								alertUser(R.string.relpace,
										new InstallFontListen());
							} else {
								alertUser(R.string.pleaseroot,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										});
							}

						}
					} else {
						AppDBHelp.getInstance(PreviewActivity.this)
								.saveInStanllStateDownloadbyID(font.getId(), 0);
						tv_downloadOrapply.setText(R.string.download);
						tv_downloadOrapply.setTag("");
					}
				} else {
					// Every other tag needs a network (checkNetWorkInfo not 0) and an SD path.
					if (HelpUtil.checkNetWorkInfo(PreviewActivity.this) != 0) {
						if (FileUtil.getSDPath(PreviewActivity.this) == null) {
							Toast.makeText(PreviewActivity.this,
									R.string.notification_sdcard_unexist, 1500)
									.show();
						} else {
							// "stop" stores state 5 in the database before pausing the download.
							if ("stop".equals(tv_downloadOrapply.getTag())) {
								tv_downloadOrapply.setText(R.string.resum);
								tv_downloadOrapply.setTag("resum");
								download.setDownload_state(5);
								AppDBHelp.getInstance(PreviewActivity.this)
										.updateDownload(download);
								providerManager.pauseDownload(download);
							} else if ("resum".equals(tv_downloadOrapply
									.getTag())) {
								tv_downloadOrapply
										.setText(R.string.waitfor_download);
								tv_downloadOrapply.setEnabled(false);
								download.setDownload_state(1);
								AppDBHelp.getInstance(PreviewActivity.this)
										.updateDownload(download);
								providerManager.requestDownload(download);

								if (FontApplication.getInstance()
										.isNotifyClick()) {
									ApkNotific notification = ApkNotific
											.getInstance(this);
									notification.cancelNotification(download
											.getFontID());
								}
							} else {
								
								// downloadcount counts downloads started before "candown" was
								// granted; from the fourth attempt (count 3 or more) without
								// "candown", the points dialog replaces the download.
								int downloadcount = preferencesHelper.getInt("downloadcount", 0);
								
								if (downloadcount >= 3
										&& !preferencesHelper
												.getBoolean("candown")) {

									final MyDialog mydialog = new MyDialog(this);

									if (pointTotal >= 50) {
										downenoughmoney = true;
										mydialog.setMessage(String
												.format(getResources()
														.getString(
																R.string.closesdk_info_downloadfont_enoughmoney),
														3, pointTotal, 50));
									} else {
										mydialog.setMessage(String
												.format(getResources()
														.getString(
																R.string.closesdk_info_downloadfont_nomoney),
														3, pointTotal, 50));
									}

									// Button 1 only closes the dialog.
									mydialog.setButtonListener(1, "不，谢谢",
											new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													mydialog.canael();
												}
											});

									// Button 2 sets candownmode; with at least 50 points it grants
									// "candown" and iscandown, so onPause spends 50 points;
									// otherwise it opens the offer wall and getUpdatePoints
									// decides later.
									mydialog.setButtonListener(2, "好的",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													mydialog.canael();
													candownmode = true;
													if (!downenoughmoney) {
														AppConnect.getInstance(
																PreviewActivity.this)
																.showAppOffers(
																		PreviewActivity.this);
													} else {
														preferencesHelper.put(
																"candown", true);
														iscandown = true;
													}

												}

											});

									mydialog.show();

								}

								else {

									// The counter only grows while "candown" is not granted.
									if (!preferencesHelper
											.getBoolean("candown")) {

										preferencesHelper.put("downloadcount",downloadcount + 1);

									}

									tv_downloadOrapply
											.setText(R.string.waitfor_download);
									tv_downloadOrapply.setEnabled(false);

									// The language is reattached before saving, and state 1 with a
									// disabled button shows waiting until updateDownloadState
									// re-enables it.
									download.setLanguage(language);
									download.setDownload_state(1);

									AppDBHelp.getInstance(PreviewActivity.this)
											.saveDownload(download);

									// The font id is taken again from the language's first child
									// after the save.
									download.setFontID(download.getLanguage()
											.getLanguageChildList().get(0)
											.getId());

									providerManager.removeTaskMap(download
											.getFontID());

									providerManager.requestDownload(download);

									// A notification is registered only when FontApplication
									// reports isNotifyClick.
									if (FontApplication.getInstance()
											.isNotifyClick()) {
										ApkNotific notification = ApkNotific
												.getInstance(this);
										notification
												.registNotification(download);
									}
								}

							}
						}
					} else {
						Toast.makeText(PreviewActivity.this,
								R.string.notification_network_unuse, 1500)
								.show();
					}
				}
			}
			break;
		}
	}

	/**
	 * On Samsung phones, a font not yet marked installed is offered to the package installer as
	 * the downloaded .apk and then marked with install state 4; once marked, the phone's settings
	 * open instead. Other phones need su and go through InstallFontListen.
	 */
	private void fontInstallSet() {
		if (SansumgPhoneUnit.isSamungPhone()) {
			boolean isInstall = AppDBHelp.getInstance(PreviewActivity.this)
					.getInStanllStateDownlaodByID(font.getId());
			if (!isInstall) {
				new AlertDialog.Builder(PreviewActivity.this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.prompt_text)
						.setNeutralButton(R.string.alert_cancel, null)
						.setPositiveButton(R.string.alert_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										String ApkPath = getApkPath();
										Log.v("", "ApkPath:" + ApkPath);
										Intent intent = new Intent(
												"android.intent.action.VIEW");
										intent.setDataAndType(
												Uri.fromFile(new File(ApkPath)),
												"application/vnd.android.package-archive");
										startActivity(intent);
										AppDBHelp.getInstance(PreviewActivity.this)
												.saveInStanllStateDownloadbyID(font.getId(), 4);
									}
								}).show();

			} else {
				SansumgPhoneUnit.goToSet(PreviewActivity.this);
			}
		} else {
			ShellUnit sc = new ShellUnit();
			if (sc.canSU(true)) {
				alertUser(R.string.relpace, new InstallFontListen());
			} else {
				alertUser(R.string.pleaseroot, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}
		}
	}

	/**
	 * Asks twice, then shows a wait dialog and builds a MIUI package on a worker thread with
	 * ZipUtils.madeMIUIMTK, passing the preview view tagged "3" and the thumbnail's changed-font
	 * view. A result of "ok" sends message 1; anything else sends message 0 carrying that text.
	 */
	private void miuiSet() {
		new AlertDialog.Builder(PreviewActivity.this)
				.setTitle("Font Setting")
				.setMessage(
						String.format(getResources().getString(
								R.string.setfont_confirm), font
								.getFontName()))
				.setCancelable(true)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AlertDialog.Builder(PreviewActivity.this)
								.setTitle("Font Setting")
								.setMessage(R.string.setfont_miui)
								.setCancelable(true)
								.setPositiveButton("ok,I know.",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												HelpUtil.buildWaitDialog(PreviewActivity.this);

												new Thread() {
													@Override
													public void run() {
														final String msg = ZipUtils.madeMIUIMTK(PreviewActivity.this, download.getLanguage().getLanguageChildList().get(0),
																								downloadPreviewView.listview.findViewWithTag("3"),
																								downloadThumView.tv_changed_font,
																								HelpUtil.getMobileParams(PreviewActivity.this, 2),
																								handler);

														if (!"ok".equals(msg)) {
															handler.post(new Runnable() {
																@Override
																public void run() {
																	Message message = handler.obtainMessage(0);
																	message.what = 0;
																	message.obj = msg;
																	handler.sendMessage(message);
																}
															});

														} else {
															handler.post(new Runnable() {
																@Override
																public void run() {
																	handler.sendEmptyMessage(1);
																}
															});

														}

													}
												}.start();
											}

										}).show();

					}
				}).show();

	}

	/**
	 * Created with the activity on the main thread. Message 0 closes the wait dialog and toasts
	 * msg.obj; message 1 closes it and opens the MIUI font settings.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HelpUtil.closeWaitDialog();
				Toast.makeText(PreviewActivity.this, msg.obj.toString(), 1500)
						.show();
				break;
			case 1:
				HelpUtil.closeWaitDialog();
				HelpUtil.jumpToMIUIFontSetting(PreviewActivity.this);

				break;
			}
		}
	};

	/**
	 * Receives progress for any download and ignores it unless the font id matches and
	 * instanceView has created the button and bar. At 100 or more the button applies, and both
	 * preview views switch to the .ttf derived from the .tmp path renamed to .apk. Below that,
	 * state 5 with a .tmp file and a stored total offers resume, state 0 offers download, and any
	 * other state offers stop.
	 */
	public void updateDownloadState(Download download) {
		if (font != null && download.getFontID() == font.getId()
				&& tv_downloadOrapply != null && progressbar != null
				&& this.download != null) {
			this.download.setProgress(download.getProgress());
			this.download.setDownload_state(download.getDownload_state());

			tv_downloadOrapply.setEnabled(true);
			if (download.getProgress() >= 100) {

				progressbar.setVisibility(View.GONE);
				tv_downloadOrapply.setText(R.string.apply);
				tv_downloadOrapply.setTag("apply");
				String fontPath = getReallyFontPath(FileUtil
						.getSDPath(PreviewActivity.this)
						+ download.getTmpAPKPath().replace(".tmp", ".apk"));
				downloadThumView.change(fontPath);
				downloadPreviewView.change(fontPath, download.getLanguage()
						.getLanguageChildList().get(0));

			} else {
				progressbar.setVisibility(View.VISIBLE);

				progressbar.setProgress(download.getProgress());

				if (download.getDownload_state() == 5
						&& new File(FileUtil.getSDPath(PreviewActivity.this)
								+ download.getTmpAPKPath()).exists()
						&& AppDBHelp.getInstance(PreviewActivity.this)
								.getTotalByteByID(download.getFontID()) != 0) {
					tv_downloadOrapply.setText(R.string.resum);
					tv_downloadOrapply.setTag("resum");

				}

				else if (download.getDownload_state() == 0) {
					tv_downloadOrapply.setText(R.string.download);
					tv_downloadOrapply.setTag("");
				} else {
					tv_downloadOrapply.setText(R.string.stop);
					tv_downloadOrapply.setTag("stop");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Closes the AppConnect session.
		AppConnect.getInstance(this).close();

		super.onDestroy();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		String ABC = getIntent().getStringExtra("ABC");
		// Mirrors the "ABC" branch of onCreate: MainActivity is reordered to the front.
		if (!TextUtils.isEmpty(ABC) && "YES".equals(ABC)) {
			Intent i = new Intent(PreviewActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}

		// Stops the preview views' loader threads.
		if (downloadPreviewView != null) {
			downloadPreviewView.stopLoadDatThread();
		}
		if (downloadThumView != null) {
			downloadThumView.stopLoadDatThread();
		}

		if (pa != null) {
			pa = null;
		}
	}

	/**
	 * A finishing activity gets a toast instead of a dialog. A null listener leaves OK to just
	 * dismiss.
	 */
	private void alertUser(int txt, DialogInterface.OnClickListener listener) {
		if (isFinishing()) {
			Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this).setMessage(txt)
					.setTitle(R.string.alert_warn)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.alert_ok, listener)
					.setNeutralButton("Cancle", null).show();
		}
	}

	/**
	 * On OK only, shows dialog 0 (see onCreateDialog) and disables the button, runs installFonts
	 * off the UI thread, then re-enables the button and reports success or failure unless the task
	 * was cancelled.
	 */
	private class InstallFontListen implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the OK button starts the install.
			if (DialogInterface.BUTTON_POSITIVE == which) {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {

						return installFonts();
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showDialog(0);
						tv_downloadOrapply.setEnabled(false);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						tv_downloadOrapply.setEnabled(true);
						dismissDialog(0);
						if (!isCancelled()) {
							if (result) {
								notifyUser(R.string.Installation);
							} else {
								alertUser(R.string.installfault, null);
							}
							super.onPostExecute(result);
						}

					}

				}.execute();
			}
		}
	};

	// Wraps a path in single quotes so the shell treats it as one literal argument
	private static String shellQuote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	/**
	 * Runs, through su, a remount of /system read-write, then "cat source > dest" and "chmod 644"
	 * per font, then a read-only remount. check turns any failed step into an exception that skips
	 * every later step, including the read-only remount, so result is true only when all steps
	 * ran.
	 */
	private boolean copyFonts() {
		boolean result = false;

		final StringBuilder sb = new StringBuilder();

		try {
			ShellUnit sc = new ShellUnit();
			String system = getSystemPartion();
			String cc = "mount -o remount,rw " + system + " /system";
			sb.append(cc).append("\n");

			// remount /system read-write
			check(sc.su.runWaitFor(cc));
			// copy to /system/fonts/

			fontEnglishAim = (Build.VERSION.SDK_INT >= ICS_SDK ? "Roboto-Regular.ttf"
					: "DroidSans.ttf");

			String dest = "/system/fonts/" + fontEnglishAim;

			String source = getENTTFPath();
			if (new File(source).exists()) {
				Log.v("", "chanege:" + source);
				// The redirect runs in the su shell, so dest is written with root rights; only
				// source is quoted, since dest is built from constants.
				cc = "cat " + shellQuote(source) + " > " + dest;
				sb.append(cc).append("\n");
				check(sc.su.runWaitFor(cc));
				// 644 lets the owner write and every user read the font.
				cc = "chmod 644  " + dest;
				sb.append(cc).append("\n");
				check(sc.su.runWaitFor(cc));

				// Unless the language id is 3, the .ttf file, where there is one, also overwrites
				// the fallback font.
				if (font.getLanguageId() != 3 && new File(getCNTTFPath()).exists()) {
					source = getCNTTFPath();
					Log.v("", "chanege:" + source);
					dest = "/system/fonts/" + fontChinaAim;
					cc = "cat " + shellQuote(source) + " > " + dest;
					sb.append(cc).append("\n");
					check(sc.su.runWaitFor(cc));
					cc = "chmod 644  " + dest;
					sb.append(cc).append("\n");
					check(sc.su.runWaitFor(cc));

				}
			} else {
				// Without an English file, the other .ttf goes to the main font target, not to
				// fontChinaAim.
				String source1 = getCNTTFPath();
				if (new File(source1).exists()) {
					String cc1 = "cat " + shellQuote(source1) + " > " + dest;
					sb.append(cc1).append("\n");
					check(sc.su.runWaitFor(cc1));
					cc1 = "chmod 644  " + dest;
					sb.append(cc1).append("\n");
					check(sc.su.runWaitFor(cc1));
				}
			}

			try {
				cc = "mount -o remount,ro " + system + " /system";
				sb.append(cc).append("\n");
				check(sc.su.runWaitFor(cc));
				result = true;
			} catch (Exception ex) {
				// A failed read-only remount leaves result false even though the files were
				// already copied.
				Log.w(TAG, "Cannot mount /system ro :(", ex);

			}

		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * Runs "mount" through su and returns group 1 of the first line matching MOUNT_SYSTEM_PATTERN,
	 * or null when none matches or reading fails.
	 */
	private String getSystemPartion() {
		ShellUnit sc = new ShellUnit();
		// mount -> mount /system
		ShellUnit.CommandResult cr = sc.su.runWaitFor("mount");
		String stdout = cr.stdout;
		LineNumberReader lineNumberReader;
		try {
			lineNumberReader = new LineNumberReader(new StringReader(stdout));
			String line;
			while ((line = lineNumberReader.readLine()) != null) {
				Matcher m = MOUNT_SYSTEM_PATTERN.matcher(line);
				if (m.matches()) {
					return m.group(1);
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Turns a failed shell command into an exception carrying its stderr.
	 */
	private void check(ShellUnit.CommandResult runWaitFor) throws Exception {
		if (!runWaitFor.success()) {
			throw new Exception(runWaitFor.stderr);
		}
	}

	/**
	 * True only when external storage is MEDIA_MOUNTED.
	 */
	private boolean SDpresent() {
		String ExternalStorageState = Environment.getExternalStorageState();
		if (ExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gives up before touching /system when no mount line for it is found.
	 */
	public boolean installFonts() {
		String system = getSystemPartion();
		if (system == null) {
			return false;
		}
		return copyFonts();
	}

	/**
	 * Same pattern as alertUser, with an info title and icon.
	 */
	private void notifyUser(int text) {
		if (isFinishing()) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		} else {

			new AlertDialog.Builder(this).setMessage(text)
					.setTitle(R.string.alert_info)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	/**
	 * On API 18 and later, the external storage directory prefix is rewritten to /mnt/sdcard. For
	 * example, with storage at /storage/emulated/0, "/storage/emulated/0/galtato_font/font/a.apk"
	 * becomes "/mnt/sdcard/galtato_font/font/a.apk". replaceAll reads the storage path as a
	 * regular expression.
	 */
	private String replay43Path(String path) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? path.replaceAll(
				Environment.getExternalStorageDirectory().getPath(),
				"/mnt/sdcard") : path;
	}

	/**
	 * SD path plus /galtato_font/font/ plus the font file, rewritten by replay43Path.
	 */
	private String getApkPath() {
		return replay43Path(FileUtil.getSDPath(PreviewActivity.this)
				+ "/galtato_font/font/" + font.getFontFile());
	}

	/**
	 * Null or empty input falls back to getApkPath. An .apk path without ".ttf" becomes its .ttf
	 * sibling, else its _en.ttf sibling, else null; e.g. ".../a.apk" with only a_en.ttf on disk
	 * gives ".../a_en.ttf". A path with ".ttf" is kept; anything else gives null.
	 */
	private String getReallyFontPath(String fontPath) {
		String savePath = fontPath;
		if (TextUtils.isEmpty(savePath)) {
			savePath = getApkPath();
		}

		if (savePath.indexOf(".ttf") < 0 && savePath.indexOf(".apk") > -1) {
			if (new File(savePath.replace(".apk", ".ttf")).exists()) {
				savePath = savePath.replace(".apk", ".ttf");
			} else if (new File(savePath.replace(".apk", "_en.ttf")).exists()) {
				savePath = savePath.replace(".apk", "_en.ttf");
			} else {
				savePath = null;
			}
		} else if (savePath.indexOf(".ttf") > -1) {
			// do nothing
		} else {
			savePath = null;
		}
		return savePath;
	}

	/**
	 * The optional English font extracted next to the .apk.
	 */
	private String getENTTFPath() {
		return replay43Path(FileUtil.getSDPath(PreviewActivity.this)
				+ "/galtato_font/font/"
				+ font.getFontFile().replace(".apk", "_en.ttf"));
	}

	/**
	 * With a resolvable "local" extra, returns that path with ".apk" turned into ".ttf"; otherwise
	 * the downloaded .ttf beside the .apk.
	 */
	private String getCNTTFPath() {

		String local = getIntent().getStringExtra("local");

		String localPath;

		if (!TextUtils.isEmpty(local)) {
			localPath = getLocalPath();
			if (!TextUtils.isEmpty(localPath)) {
				if (localPath.contains(".apk")) {
					localPath = localPath.replace(".apk", ".ttf");
				}
				return localPath;
			}
		}
		localPath = replay43Path(FileUtil.getSDPath(PreviewActivity.this)
				+ "/galtato_font/font/"
				+ font.getFontFile().replace(".apk", ".ttf"));

		return localPath;
	}

	/**
	 * Used by showDialog(0): every id gets a spinner that cannot be cancelled.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Replacing。。。");
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Extracts the assets/fonts and assets/font-en entries from the .apk into the font folder,
	 * then proves the .ttf files parse. On failure the state goes to 0, the database row is
	 * deleted and the .apk and both .ttf files are removed, so the next attempt starts clean;
	 * instanceView runs either way.
	 */
	private void excuteZip() {
		final String apkPath = "/galtato_font/font/" + font.getFontFile();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					ZipUtils.unZip(PreviewActivity.this, apkPath,
							"/galtato_font/font/", new String[] {
									"assets/fonts", "assets/font-en" });
				} catch (IOException e) {
					// The toast is raised from the background task, so it is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PreviewActivity.this,
									"Font File Is Breaking,Please Down again!",
									1000).show();
						}
					});
					e.printStackTrace();
					return false;
				}
				String fullapkPath = FileUtil
						.getSDPath(PreviewActivity.this) + apkPath;

				Boolean b;

				try {
					if (new File(fullapkPath.replace(".apk", "_en.ttf"))
							.exists()) {
						Typeface.createFromFile(fullapkPath.replace(".apk",
								"_en.ttf"));
					}
					Typeface.createFromFile(fullapkPath.replace(".apk", ".ttf"));
					b = true;
				} catch (Exception e) {
					b = false;
				}

				return b;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					String fullapkPath = FileUtil
							.getSDPath(PreviewActivity.this) + apkPath;

					download.setDownload_state(0);
					AppDBHelp.getInstance(PreviewActivity.this).deleteDownload(
							download.getFontID());
					new File(fullapkPath).delete();
					new File(fullapkPath.replace(".apk", ".ttf")).delete();
					new File(fullapkPath.replace(".apk", "_en.ttf")).delete();
				}
				instanceView();
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * The "local" extra resolved to a .ttf path, or null.
	 */
	private String getLocalPath() {
		return getReallyFontPath(getIntent().getStringExtra("local"));
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);

		// With the ad switch on and not both "hidebanner" and "candown" already granted, the
		// balance is requested; AppConnect answers through getUpdatePoints or
		// getUpdatePointsFailed.
		if (preferencesHelper.getInt("adSwitch", 0) > 0) {
			if (!(preferencesHelper.getBoolean("hidebanner") && preferencesHelper
					.getBoolean("candown"))) {
				AppConnect.getInstance(this).getPoints(this);
			}
		}

		super.onResume();
	}

	@Override
	public void getUpdatePoints(String arg0, int arg1) {

		// Stores the balance and prepares the points dialog text in Constans.mydialogContent. A
		// balance of 0 while the thumbnail offers are shown toasts and returns early, skipping the
		// candownmode check. At 50 or more, offers set ishide and "hidebanner", and candownmode
		// grants "candown" and iscandown; the points are spent later in onPause. Toasts go through
		// runOnUiThread so they work from any callback thread.
		pointTotal = arg1;

		if (pointTotal >= 50) {
			enoughmoney = true;
			Constans.mydialogContent = String
					.format(getResources()
							.getString(
									R.string.closesdk_mydialog_enoughmoney,
									pointTotal, 50));
		} else {
			Constans.mydialogContent = String
					.format(getResources().getString(
							R.string.closesdk_mydialog_nomoney, pointTotal, 50));
		}

		if (downloadThumView != null && downloadThumView.isShowAppOffers) {

			if (arg1 == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PreviewActivity.this, "请安装应用，否则无法获得积分!", 1)
								.show();
					}
				});
				return;
			} else {
				if (pointTotal >= 50) {
					ishide = true;
					preferencesHelper.put("hidebanner", true);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PreviewActivity.this, "您的积分仍然不足！",
									1).show();
						}
					});

				}
			}
		}

		if (candownmode) {
			if (arg1 == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PreviewActivity.this, "请安装应用，否则无法获得积分!", 1)
								.show();
					}
				});
			} else {
				if (pointTotal >= 50) {
					iscandown = true;
					preferencesHelper.put("candown", true);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PreviewActivity.this, "您的积分仍然不足！",
									1).show();
						}
					});

				}

			}

		}

	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		// Errors are only shown while offers are showing or candownmode is active.
		if ((downloadThumView != null && downloadThumView.isShowAppOffers) || candownmode) {
			final String error = arg0;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PreviewActivity.this, error + ".", 1).show();

				}
			});
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);

		// Each pending flag spends 50 points and is cleared first, so a later pause does not spend
		// again; with all three set, one pause spends 150.
		if (downloadThumView != null && downloadThumView.isShowAppOffers
				&& ishide) {
			ishide = false;
			preferencesHelper.put("hidebanner", true);
			AppConnect.getInstance(PreviewActivity.this).spendPoints(50, this);
		}

		if (downloadThumView != null && downloadThumView.isspend) {
			downloadThumView.isspend = false;
			AppConnect.getInstance(PreviewActivity.this).spendPoints(50, this);
		}

		if (iscandown) {
			iscandown = false;
			preferencesHelper.put("candown", true);
			AppConnect.getInstance(PreviewActivity.this).spendPoints(50, this);
		}
		super.onPause();
	}
}

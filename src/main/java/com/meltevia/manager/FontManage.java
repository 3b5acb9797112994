package com.meltevia.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meltevia.activity.R;
import com.meltevia.listener.LoadDataCallback;
import com.meltevia.request.BaseRequest;
import com.meltevia.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * Sends requests to the font server, whose base URL is the server_url setting.
 */
public class FontManage {
	private static final FontManage instance = new FontManage();

	public static FontManage getInstance() {
		return instance;
	}

	/**
	 * Runs the request off the UI thread and lets it keep the answer; then, answered or not, calls
	 * the callback (when given) on the UI thread with the request's commandId.
	 */
	public void webServerRequest(final Context context, final BaseRequest request,
			final LoadDataCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					IOUtil.copy(new URL(context.getString(R.string.server_url)
							+ request.getPath()).openStream(), out);
					request.save(context, out.toByteArray());
				} catch (Exception e) {
					Log.w("FontManage", request.getPath() + ": " + e);
				}
				if (callback != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.callback(request.commandId);
						}
					});
				}
			}
		}.start();
	}
}

/*
 * Request that fetches the recommendation list and stores the answer as a UTF-8 string in the
 * "searchrecommend_preferences" file.
 */
package com.meltevia.request;

import android.content.Context;

import com.meltevia.util.PreferencesHelper;

/**
 * The recommendation list, kept as JSON in the preferences that DownloadRecommendView reads.
 */
public class GetSeachRecommendRequest extends BaseRequest {

	public GetSeachRecommendRequest(int commandId) {
		super(commandId);
	}

	@Override
	public String getPath() {
		// Relative to the server_url base that FontManage prepends.
		return "recommend";
	}

	@Override
	public void save(Context context, byte[] answer) {
		// Each answer replaces the stored "searchrecommend" value.
		new PreferencesHelper(context.getSharedPreferences("searchrecommend_preferences",
				Context.MODE_PRIVATE)).put("searchrecommend", new String(answer,
				java.nio.charset.StandardCharsets.UTF_8));
	}
}

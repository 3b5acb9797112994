/*
 * Shows an info screen whose close button or back key first notifies a listener, set statically
 * through setOnClickListener, and then finishes.
 */
package com.meltevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meltevia.listener.CloseInfoActivityListener;

public class InfoActivity extends Activity implements View.OnClickListener{

	/**
	 * This field is static, so it stays set across instances until replaced; when it is null,
	 * closing only finishes the activity.
	 */
	private static CloseInfoActivityListener closeInfoActivityListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		findViewById(R.id.close).setOnClickListener(this);
	}
	
	public static void setOnClickListener(CloseInfoActivityListener close){
		closeInfoActivityListener = close;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.close:
				if(closeInfoActivityListener!=null){
					closeInfoActivityListener.close();
				}
				finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, then the close path, so the listener is still
		// told.
		onClick(findViewById(R.id.close));
	}
}

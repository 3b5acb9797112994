/*
 * Wraps an AlertDialog whose window content is replaced by the closesdk_info layout, with a
 * message text and two optional buttons looked up by resource name through MResource. Callers set
 * the message and buttons, then call show(); canael() cancels the dialog.
 */
package com.galtato.closesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galtato.closesdk.util.MResource;

public class MyDialog {
	private AlertDialog aDialog;

	private View view;
	private TextView btn1;
	private TextView btn2;
	private TextView textView;

	/**
	 * Views are resolved once here, so the layout must contain ids named no, yes and info.
	 */
	public MyDialog(Activity activity) {
		aDialog = new AlertDialog.Builder(activity).create();

		view = activity.getLayoutInflater().inflate(
				MResource.getIdByName(activity, "layout", "closesdk_info"),
				null);

		btn1 = (TextView) view.findViewById(MResource.getIdByName(activity,
				"id", "no"));
		btn2 = (TextView) view.findViewById(MResource.getIdByName(activity,
				"id", "yes"));

		textView = (TextView) view.findViewById(MResource.getIdByName(activity,
				"id", "info"));

	}

	public void show() {
		aDialog.show();
		// These run after show() so the inflated view replaces the content the AlertDialog
		// installs.
		aDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		aDialog.getWindow().setContentView(view);
	}

	public void canael() {
		aDialog.cancel();
	}

	public void setMessage(String message) {
		textView.setText(message);
		// Makes the text view visible on each call, whatever its visibility in the layout.
		textView.setVisibility(View.VISIBLE);
	}

	public void setButtonListener(int num, String text,
			View.OnClickListener listenter) {
		// Slot 1 is the "no" view and slot 2 the "yes" view; any other number is ignored.
		if (num == 1) {
			btn1.setText(text);
			btn1.setOnClickListener(listenter);

			btn1.setVisibility(View.VISIBLE);
		} else if (num == 2) {
			btn2.setText(text);
			btn2.setOnClickListener(listenter);

			btn2.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * A RelativeLayout that shows a small close image at its right edge and, when tapped, opens a
 * confirm dialog with the shared text in Constans.mydialogContent. Confirming cancels the dialog
 * and calls the registered MyDialogListen, while declining only cancels it. Whether taps do
 * anything is decided once, at construction, by network connectivity.
 */
package com.galtato.closesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtato.closesdk.util.Constans;
import com.galtato.closesdk.util.MResource;
import com.galtato.closesdk.util.Util;

public class CloseView extends RelativeLayout {

	private MyDialogListen myDialogListen;

	/**
	 * The context must be an Activity, because the click handler casts it to build the dialog.
	 */
	public CloseView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		ImageView closeBtn = new ImageView(context);
		closeBtn.setBackgroundResource(MResource.getIdByName(context,
				"drawable", "closesdk_close"));

		this.setClickable(true);
		// The sizes are raw pixels, 30 by 30, whatever the screen density.
		LayoutParams close_LayoutParams = new LayoutParams(30, 30);
		close_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.addView(closeBtn, close_LayoutParams);

		if (Util.checkNetWorkInfo(context)) {
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// If the dialog text is null or empty, a tap does nothing.
					if (Constans.mydialogContent == null
							|| "".equals(Constans.mydialogContent)) {
						return;
					}
					final MyDialog mydialog = new MyDialog((Activity) context);

					mydialog.setMessage(Constans.mydialogContent);
					mydialog.setButtonListener(1, "不，谢谢",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mydialog.canael();
								}
							});
					mydialog.setButtonListener(2, "好的",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mydialog.canael();

									// setMyDialogListen must have been called before the user
									// confirms.
									myDialogListen.yes();
								}
							});
					mydialog.show();
				}
			});
		}

	}

	public void setMyDialogListen(MyDialogListen myDialogListen) {
		this.myDialogListen = myDialogListen;
	}

}

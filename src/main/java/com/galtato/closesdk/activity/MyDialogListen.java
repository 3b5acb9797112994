/*
 * Callback that CloseView runs when the user confirms its dialog.
 */
package com.galtato.closesdk.activity;

public interface MyDialogListen {
	public void yes();
}

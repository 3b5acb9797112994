/*
 * Single callback for the info screen closing; MainActivity implements it to mark the screen as
 * shown.
 */
package com.meltevia.listener;

public interface CloseInfoActivityListener {
	public void close();
}

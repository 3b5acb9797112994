/*
 * Receives a request's commandId once FontManage has finished that request, whether or not it got
 * an answer.
 */
package com.meltevia.listener;

public interface LoadDataCallback {
	public void callback(Integer commandId);
}

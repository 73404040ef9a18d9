/*
 * Listener called when a request task finishes, with code, URL, body and endpoint name.
 */
package com.rallalio.callbacks;

public interface OnTaskComplete {
	public void onTaskComplete(int code, String url, String result, String apiName);
}

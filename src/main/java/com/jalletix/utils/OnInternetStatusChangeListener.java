/*
 * Callbacks of InternetAvailabilityCheck: one before the check starts, one with its result.
 */
package com.jalletix.utils;

public interface OnInternetStatusChangeListener
{
	void onPreExecute();

	void onInternetStatusChange(boolean available);
}

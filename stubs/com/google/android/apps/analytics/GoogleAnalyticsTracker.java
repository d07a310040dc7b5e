// A plain stand-in for the analytics service, which this project does not rebuild: it keeps
// nothing and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker
{
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance()
	{
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context)
	{
	}

	public void trackPageView(String page)
	{
	}

	public void stopSession()
	{
	}
}

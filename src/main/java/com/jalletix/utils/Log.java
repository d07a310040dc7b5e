package com.jalletix.utils;

import com.jalletix.drawithme.gtalk.BuildConfig;

/**
 * The app's debug log: passes to android.util.Log only in debug builds. msg may be null.
 */
public class Log
{
	public static void d(String tag, String msg)
	{
		if (BuildConfig.DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}
}

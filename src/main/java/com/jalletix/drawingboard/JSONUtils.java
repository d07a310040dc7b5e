package com.jalletix.drawingboard;

import org.json.JSONObject;

/**
 * Builds the `"key":value` pairs of the hand-written JSON of lines and profiles.
 */
public class JSONUtils
{
	public static String keyvalue(String key, int value)
	{
		return JSONObject.quote(key) + ":" + value;
	}

	public static String keyvalue(String key, float value)
	{
		return JSONObject.quote(key) + ":" + value;
	}

	public static String keyvalue(String key, double value)
	{
		return JSONObject.quote(key) + ":" + value;
	}

	/**
	 * The value is quoted with its quotes and backslashes escaped; null gives `"key":null`.
	 */
	public static String keyvalue(String key, String value)
	{
		return JSONObject.quote(key) + ":" + (value == null ? "null" : JSONObject.quote(value));
	}
}

/*
 * Lazily created singleton that maps integer ids to Views. The map is static, so every caller sees
 * the same entries, and adding an existing id replaces its view.
 */
package com.jalletix.drawithme.gtalk;

import android.view.View;

import java.util.HashMap;

public class ChatViewManager
{
	private static ChatViewManager mInstance = null;
	private static HashMap<Integer, View> mViewTable = new HashMap<Integer, View>();

	public static ChatViewManager getInstance ()
	{
		if (mInstance == null)
		{
			mInstance = new ChatViewManager();
		}

		return mInstance;
	}

	private ChatViewManager ()
	{

	}

	void add(int id, View view)
	{
		mViewTable.put(id, view);
	}

	View get(int id)
	{
		return mViewTable.get(id);
	}
}

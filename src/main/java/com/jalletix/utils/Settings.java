/*
 * Lists the app's preferences from the settings XML in an activity without a title bar.
 */
package com.jalletix.utils;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jalletix.drawithme.gtalk.R;

public class Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Before super.onCreate, which already sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Changes are stored in the default shared preferences, which Utils reads.
		addPreferencesFromResource(R.xml.settings);
	}
}

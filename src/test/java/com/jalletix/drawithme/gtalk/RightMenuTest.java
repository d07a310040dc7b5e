/*
 * Walks the rows of the right menu after start and checks each intent fired. The share, help,
 * about, settings and more-apps rows are covered, and help, about and settings are built directly
 * to inspect their content. A second test registers Media under the "media" authority and runs
 * DrawingBrowser against it. It checks the path handed to the provider and the viewer intent that
 * follows.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;

import com.jalletix.utils.Settings;
import com.jalletix.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RightMenuTest extends AppTest
{
	/**
	 * Taps a row and returns the intent the activity started next, or null if there is none.
	 */
	Intent tap(int row)
	{
		tapMenuItem(activity.findViewById(R.id.rightmenu), row);
		return shadowOf(activity).getNextStartedActivity();
	}

	void page(int row, Class<? extends Activity> type, String asset) throws Exception
	{
		assertEquals(type.getName(), tap(row).getComponent().getClassName());
		// Robolectric only records started intents, so the activity is built here to read the URL
		// its WebView loaded.
		WebView web = Robolectric.buildActivity(type).setup().get().findViewById(R.id.helpView);
		assertEquals("file:///android_asset/web/" + asset, shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if the file is absent, which confirms the page behind the URL
		// exists.
		activity.getAssets().open("web/" + asset).close();
	}

	@Test
	public void shareHelpAboutSettingsMoreApps() throws Exception
	{
		start();
		// Row 1 shares through a chooser that wraps a plain-text send.
		Intent share = tap(1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		page(2, Help.class, "help.htm");
		page(3, About.class, "about.htm");
		assertEquals(Settings.class.getName(), tap(4).getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// All three boxes must start checked.
		for (String key : new String[] { "background", "vibrate", "sound" })
			assertTrue(((CheckBoxPreference) settings.findPreference(key)).isChecked());
		Utils utils = Utils.getInstance(settings);
		assertTrue(utils.isVibrateEnabled());
		// List position 1 must be the vibrate box, and clicking it must clear the setting Utils
		// reads.
		settings.getListView().performItemClick(null, 1, 1);
		assertFalse(utils.isVibrateEnabled());
		Intent more = tap(5);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// Row 5 opens the more-apps URI with a view intent.
		assertEquals(activity.getString(R.string.more_apps_uri), more.getDataString());
	}

	public static class Media extends ContentProvider
	{
		/**
		 * Static because Robolectric creates the provider instance; the test reads the recorded
		 * path from here.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			// Records the argument and returns a fixed content URI under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
			return out;
		}

		public boolean onCreate()
		{
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o)
		{
			return null;
		}

		public String getType(Uri u)
		{
			return null;
		}

		public Uri insert(Uri u, ContentValues v)
		{
			return null;
		}

		public int delete(Uri u, String s, String[] a)
		{
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a)
		{
			return 0;
		}
	}

	@Test
	public void drawingBrowserOpensScannedDrawingAndCloses() throws Exception
	{
		// The system's media provider: the scanner hands it the path and returns the drawing's uri.
		Robolectric.setupContentProvider(Media.class, "media");
		DrawingBrowser browser = Robolectric.buildActivity(DrawingBrowser.class).setup().get();
		// The browser finishes at once, but the viewer intent comes later, so the test waits for
		// it.
		assertTrue(browser.isFinishing());
		Intent[] viewer = new Intent[1];
		waitFor(() -> (viewer[0] = shadowOf(browser).getNextStartedActivity()) != null);
		// The path handed over is the media path in lower case.
		assertEquals(Utils.getMediaPath().toLowerCase(), Media.scanned);
		assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
		assertEquals("image/*", viewer[0].getType());
		assertEquals("content://media/1", viewer[0].getDataString());
	}
}

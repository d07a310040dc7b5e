package com.jalletix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.jalletix.drawithme.gtalk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * One instance; each getInstance call sets the context it works on.
 */
public class Utils
{
	private static Utils instance = null;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Context context;

	public static Utils getInstance(Context c)
	{
		if (instance == null)
			instance = new Utils();
		instance.context = c;
		return instance;
	}

	public void save(String key, String value)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public String retrieve(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/**
	 * The file of the app's files folder, its lines joined without line terminators; null when
	 * absent or unreadable.
	 */
	public String loadFileInString(String name)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(name), UTF8));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line);
			reader.close();
			return sb.toString();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static boolean isValidIPAddress(String s)
	{
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4)
			return false;
		for (String part : parts)
		{
			if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255)
				return false;
		}
		return true;
	}

	public static boolean isValidEmail(String s)
	{
		return s.matches("[^@\\s]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*");
	}

	// Ads are a stand-in service.
	public static boolean isAdsEnabled()
	{
		return false;
	}

	/**
	 * The drawings folder on external storage, made when missing.
	 */
	public static String getMediaPath()
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "drawithme");
		if (!folder.exists())
			folder.mkdirs();
		return folder.getPath();
	}

	// Wire encoding of the "json" packet property: Base64 of the UTF-8 bytes.
	public static String encodeString(String s)
	{
		return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decodeString(String s)
	{
		return new String(Base64.decode(s, Base64.NO_WRAP), UTF8);
	}

	public boolean isBackgroundEnabled()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("background", true);
	}

	public boolean isVibrateEnabled()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate", true);
	}

	public boolean isSoundEnabled()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true);
	}

	public void vibrate(long ms)
	{
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}

	public void playSoundAlert()
	{
		MediaPlayer player = MediaPlayer.create(context, R.raw.imrcv);
		// create gives null when the sound cannot be prepared.
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				mp.release();
			}
		});
		player.start();
	}

	public void share(String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, subject));
	}

	// The button only dismisses the alert; every caller passes false, so flag changes nothing.
	public void displayAlert(String message, String caption, boolean flag)
	{
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(caption, null).show();
	}
}

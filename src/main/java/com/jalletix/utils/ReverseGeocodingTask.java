package com.jalletix.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Messenger;

import com.jalletix.drawithme.gtalk.MainApplication;

/**
 * Reverse geocodes the first location in the background. MainActivity only constructs it, so the
 * context and messenger are not kept.
 */
public class ReverseGeocodingTask extends AsyncTask<Location, Void, String>
{
	public ReverseGeocodingTask(Context context, Messenger messenger)
	{
	}

	@Override
	protected String doInBackground(Location... locations)
	{
		return MainApplication.getAddress(locations[0].getLatitude(), locations[0].getLongitude());
	}
}

/*
 * Picks a location provider, GPS before network, and keeps the latest fix in a single instance got
 * through getInstance. start tells the observer whether a provider is on, loads the last known
 * location and registers the shared listener. Later updates set currentLocation and go to the
 * observer passed to the latest start.
 */
package com.jalletix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the current location from the system's LocationManager. With no provider on, it asks once
 * per process for the location settings (request 8201, answered by MainActivity starting it again).
 */
public class PLocationManager
{
	public interface PLocationManagerObserver
	{
		void onGPSEnable(boolean bEnabled);

		void onError(String errStr);

		void onExit();

		void onLocationUpdate(Location aLocation);
	}

	private static PLocationManager instance = null;

	private Location currentLocation = null;

	private boolean settingsAsked = false;

	private PLocationManagerObserver observer = null;

	// One listener, so a restart replaces its request instead of adding another.
	private LocationListener listener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// The observer is read at each update, so the most recent start's observer receives
			// it.
			currentLocation = location;
			observer.onLocationUpdate(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	public static PLocationManager getInstance()
	{
		if (instance == null)
			instance = new PLocationManager();
		return instance;
	}

	public Location getCurrentLocation()
	{
		return currentLocation;
	}

	public void start(Activity activity, PLocationManagerObserver observer)
	{
		this.observer = observer;
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;

		if (provider == null)
		{
			observer.onGPSEnable(false);
			// Later calls with no provider still report false but don't open the settings again.
			if (!settingsAsked)
			{
				settingsAsked = true;
				activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 8201);
			}
			return;
		}
		observer.onGPSEnable(true);
		try
		{
			// Null when the provider has no fix yet; getCurrentLocation then gives null until the
			// first update.
			currentLocation = manager.getLastKnownLocation(provider);
			// Updates come at most every 60000 ms and only after at least 100 m of movement.
			manager.requestLocationUpdates(provider, 60000, 100, listener);
		}
		catch (SecurityException e)
		{
			// Raised when location permission is missing; no updates are registered then.
			observer.onError(e.getMessage());
		}
	}
}

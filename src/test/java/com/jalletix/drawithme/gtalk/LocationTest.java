/*
 * Checks PLocationManager with the test class as its observer. Every callback is appended to
 * heard, so the sequence of GPS flags, errors and locations can be compared as one string. The
 * singleton is cleared by reflection before each test. Robolectric's location shadow supplies the
 * provider state, a last known fix and a simulated update.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.jalletix.utils.PLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LocationTest extends AppTest implements PLocationManager.PLocationManagerObserver
{
	final List<Object> heard = new ArrayList<Object>();

	@Before
	public void resetLocation() throws Exception
	{
		// Nulls the static instance field so a manager left by an earlier test is not reused.
		Field instance = PLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void locationSettingsAskedOnce() throws Exception
	{
		start();
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, start must report false once and open the location settings for a result
		// with request code 8201.
		PLocationManager.getInstance().start(activity, this);
		assertEquals("[false]", heard.toString());
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
		assertEquals(8201, asked.requestCode);
		// Cancelling must not open the settings a second time.
		activity.onActivityResult(8201, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	static Location at(double lat, double lng)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void locationReachesObserverAndProfile() throws Exception
	{
		loginWithProfile();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.85, 2.35));
		PLocationManager.getInstance().start(activity, this);
		// The last known fix is taken up at start, before any update arrives.
		assertEquals(48.85, PLocationManager.getInstance().getCurrentLocation().getLatitude(), 1e-9);
		Location moved = at(40.4, -3.7);
		shadowOf(manager).simulateLocation(moved);
		idle();
		// Only the enabled flag and the simulated fix reach the observer, in that order; the last
		// known fix is not passed to it.
		assertEquals("[true, " + moved + "]", heard.toString());
		assertEquals(40.4, PLocationManager.getInstance().getCurrentLocation().getLatitude(), 1e-9);
		peer();
		// Once bob is online, the profile command alice sends him must carry the newest fix.
		JSONObject location = nextCommand("profile").getJSONObject("location");
		assertEquals(40.4, location.getDouble("lat"), 1e-9);
		assertEquals(-3.7, location.getDouble("lng"), 1e-9);
	}

	@Override
	public void onGPSEnable(boolean bEnabled)
	{
		heard.add(bEnabled);
	}

	@Override
	public void onError(String errStr)
	{
		heard.add(errStr);
	}

	@Override
	public void onExit()
	{
	}

	@Override
	public void onLocationUpdate(Location aLocation)
	{
		heard.add(aLocation);
	}
}

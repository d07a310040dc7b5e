/*
 * Application object that keeps shared state in static fields: drawing paint and filters, chat
 * settings, the user's profile, buddy adapter, lines and screen size. On creation it prepares the
 * default paint and starts a ChatEngine on its own thread, reached through a Messenger.
 * sendCommand and sendObject post JSON commands to that engine. It also chains an
 * uncaught-exception handler that logs and then hands off to the previous handler.
 */
package com.jalletix.drawithme.gtalk;

import android.app.Application;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalletix.chatprocessor.ChatEngine;
import com.jalletix.drawingboard.PLine;
import com.jalletix.drawingboard.PObject;
import com.jalletix.drawithme.gtalk.adapters.BuddyListViewAdapter;
import com.jalletix.utils.Constants;
import com.jalletix.utils.Log;
import com.jalletix.utils.PLocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application implements
		PLocationManager.PLocationManagerObserver {

	public MainApplication () {
		super();
    
		// Field initialisers run before this body, so _unCaughtExceptionHandler is already set.
		// The old default must be saved first because the new handler forwards every crash to it.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

	}

	
	public static boolean drawAlone = false;
	public static GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker
			.getInstance();

	public static int TITLE_BAR_HEIGHT = 88;
	public static float PIXEL_DENSITY = 1.0f;
	public static BuddyListViewAdapter mBuddyListAdapter = null;
	public static boolean DISABLE_NETWORK_CHECK = true;

	private static int screenWidth = 0;
	private static int screenHeight = 0;
	public static int getScreenWidth() {
		return screenWidth;
	}


	public static void setScreenWidth(int screenWidth) {
		MainApplication.screenWidth = screenWidth;
	}


	public static int getScreenHeight() {
		return screenHeight;
	}


	public static void setScreenHeight(int screenHeight) {
		MainApplication.screenHeight = screenHeight;
	}


	public boolean isNetworkReachable() {

		boolean isConnected = false;

		// With DISABLE_NETWORK_CHECK true, as initialised, this returns true without asking
		// ConnectivityManager. Otherwise it is true only when an active network exists and is
		// CONNECTED.
		if (!DISABLE_NETWORK_CHECK) {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info != null) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				isConnected = true;
			}

		} else {
			isConnected = false;
		}
		} else {
			return true;
		}
		return isConnected;

	}

	public static ChatEngine chatEngine = null;
	public static Messenger chatEngineMessenger = null;
	public final static String TAG = MainApplication.class.getSimpleName();
	public static String serverName = null;
	public static int serverPort = 0;
	public static String ROOM = "blinddate@conference.drawroom.example";
	public static BuddyProfile mProfile = null;
	public static String loginNickName = null;
	public static String password = null;
	public static ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	public static MainActivity mDateClient = null;

	public static Paint mPaint;
	public static MaskFilter mEmboss;
	public static MaskFilter mBlur;
	public static int drawColor = Color.WHITE;

	public static Boolean isSetupComplete = false;
	public static int canvasColor = Constants.GREENBOARD_COLOR;

	public static ArrayList<PLine> mLines = new ArrayList<PLine>();

	private Thread.UncaughtExceptionHandler defaultUEH = null;

	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.d(TAG, "I am crashed");
			defaultUEH.uncaughtException(thread, ex);

		}

	};

	@Override
	public void onCreate() {
		super.onCreate();

		initDrawingBoard();

		// ChatEngine is both the Runnable of the new thread and the Handler behind the Messenger,
		// so messages sent through chatEngineMessenger reach it. Both fields are set before the
		// thread starts.
		chatEngine = new ChatEngine(this);
		Thread chatEngineThread = new Thread(chatEngine);
		chatEngineMessenger = new Messenger(chatEngine);

		chatEngineThread.start();

	}

	void initDrawingBoard() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(drawColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.BEVEL);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Default stroke: anti-aliased, dithered, 6 px wide, round caps and bevel joins, in
		// drawColor (white by default).
		mPaint.setStrokeWidth(6);

		// The emboss filter uses light direction (1,1,1), ambient 0.4, specular 6 and blur radius
		// 3.5, and the blur filter uses radius 8; neither is set on mPaint here.
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

	}

	public static Boolean isSetupComplete() {
		return isSetupComplete;
	}

	public static void setupComplete() {
		isSetupComplete = true;
	}

	public static void terminateAppInternal() {
		System.exit(0);

	}

	/**
	 * Does nothing unless the engine reports a connection. The JID and JSON travel in a Bundle
	 * under "jid" and "json", and a RemoteException is only logged, so that command is dropped.
	 */
	static void sendCommand(String jid, String json) {
		if (chatEngine.isConnected()) {
			// 4113: command-send message code handled by ChatEngine
			Message cmdMessage = Message
					.obtain(null, 4113);
			Bundle cmdBundle = new Bundle();
			cmdBundle.putString("jid", jid);
			cmdBundle.putString("json", json);
			cmdMessage.setData(cmdBundle);
			try {
				chatEngineMessenger.send(cmdMessage);
			} catch (RemoteException e) {
				Log.d(TAG, e.getMessage());
			}
		}

	}

	/**
	 * Reads mDateClient.mCurrentJID, so mDateClient must be set. The object is serialised and sent
	 * only when the engine is connected and that JID is non-empty.
	 */
	public void sendObject(PObject aObject) {

		if (chatEngine.isConnected()) {
			if (MainApplication.mDateClient.mCurrentJID != null) {
				if (MainApplication.mDateClient.mCurrentJID.length() > 0) {
					MainApplication.sendCommand(
							MainApplication.mDateClient.mCurrentJID,
							aObject.toJSON());
				}
			}
		}

	}

	/**
	 * Location observer callbacks; only onLocationUpdate does anything, and it just logs.
	 */
	@Override
	public void onGPSEnable(boolean bEnabled) {

	}

	@Override
	public void onError(String errStr) {

	}

	@Override
	public void onExit() {

	}

	@Override
	public void onLocationUpdate(Location aLocation) {
		Log.d(TAG, "Location updated");

	}

	/**
	 * Reverse-geocodes one result into "locality country", e.g. "Oslo Norway"; a missing part
	 * leaves the space, as in " Norway". The result is "" when mDateClient is null, there is no
	 * result, or the lookup throws IOException.
	 */
	public static String getAddress(double aLat, double aLong) {
		String address = "";
		if (mDateClient != null) {
			Geocoder coder = new Geocoder(mDateClient);
			List<Address> addr = null;
			try {
				addr = coder.getFromLocation(aLat, aLong, 1);
				if (addr != null && addr.size() > 0) {

					Address adr = addr.get(0);
					if (adr.getLocality() != null) {

						address += adr.getLocality();
					}
					address += " ";
					if (adr.getCountryName() != null) {

						address += adr.getCountryName();
					}

				}
			} catch (IOException e) {
				Log.d(TAG, "Profile Address Error: " + e.getMessage());
			}
		}
		return address;
	}

}

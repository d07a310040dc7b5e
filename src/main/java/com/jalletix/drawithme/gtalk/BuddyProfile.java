/*
 * Models a user's profile (sex, rating counts, device, distance, location, screen size) and turns
 * it into a "profile" command JSON or reads one back. The String constructor fills the fields from
 * received text, while toJSON builds a new JSONObject from the current fields on each call and
 * returns its text. Defaults come from the field initialisers: the device model from Build.MODEL
 * and a fixed app id.
 */
package com.jalletix.drawithme.gtalk;

import android.os.Build;

import com.jalletix.drawingboard.JSONUtils;
import com.jalletix.drawingboard.PObject;
import com.jalletix.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuddyProfile implements PObject {
	private static final String TAG = BuddyProfile.class.getSimpleName();
	String appId = "examplestudio";
	String deviceId = android.os.Build.MODEL;
	String mSex;
	int mPositives;
	int mNegatives;

	/**
	 * Each call replaces the json and location fields with new objects and nests lat, lng and
	 * address under "location". The value returned is the text of that JSONObject.
	 */
	@Override
	public String toJSON() {

		this.json = new JSONObject();
		this.location = new JSONObject();

		try {
			json.put("command", "profile");
			json.put("sex", this.mSex);
			json.put("appid", "examplestudio");
			json.put("deviceid", this.deviceId);
			json.put("positive", this.mPositives);
			json.put("negative", this.mNegatives);
			json.put("distance", distance);
			json.put("width", screenWidth);
			json.put("height", screenHeight);
			json.put("verified",verified);

			location.put("lat", this.mLatitude);
			location.put("lng", this.mLongitude);
			location.put("address", this.mAddress);
			json.put("location", location);
		} catch (JSONException e) {
			Log.d(TAG, e.getLocalizedMessage());
		}

		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append("\"");
		builder.append("command");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append("profile");
		builder.append("\"");
		builder.append(",");
		builder.append(JSONUtils.keyvalue("sex", this.mSex));
		
		
		builder.append(',');
		builder.append(JSONUtils.keyvalue("appid", "examplestudio"));
		builder.append(',');
		builder.append(JSONUtils.keyvalue("deviceid", this.deviceId));
		builder.append(',');
		builder.append(JSONUtils.keyvalue("positive", this.mPositives));
		builder.append(',');
		builder.append(JSONUtils.keyvalue("negative", this.mNegatives));
		builder.append(',');
		builder.append(JSONUtils.keyvalue("distance", this.distance));
		builder.append(',');
		String latitude = JSONUtils.keyvalue("lat", this.mLatitude);
		String longitude = JSONUtils.keyvalue("lng", this.mLongitude);

		builder.append("\"location\":{");
		builder.append(latitude);
		builder.append(',');
		builder.append(longitude);
		builder.append(',');
		String address = JSONUtils.keyvalue("address", this.mAddress);
		builder.append(address);
		builder.append("}");

		builder.append(',');

		builder.append(JSONUtils.keyvalue("verified", "false"));
		
		builder.append(',');
		builder.append(JSONUtils.keyvalue("width", this.screenWidth));

		builder.append(',');
		builder.append(JSONUtils.keyvalue("height", this.screenHeight));

		builder.append('}');

		// Because the text comes from the JSONObject, its key order follows that object, which
		// org.json does not promise to match the order of the puts.
		return json.toString();

	}

	String mAddress;
	double mLatitude;
	double mLongitude;
	ArrayList<String> mLikes;
	ArrayList<String> mUnLikes;
	private JSONObject json;
	private JSONObject location;
	int screenWidth;
	int screenHeight;

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	int distance;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	
	/**
	 * Written into the JSON by toJSON; the parsing constructor never sets it, so it stays false
	 * there.
	 */
	boolean verified;

	public BuddyProfile() {
		super();
	}

	/**
	 * Keys are read in this order: sex, positive, negative, location.lat, location.lng, width,
	 * height, appid, deviceid, distance. The first missing key stops the rest, which keep their
	 * defaults. For example, without "width" every field up to longitude is set, while the screen
	 * size and distance stay 0 and appId and deviceId keep their initial values. Address and
	 * verified are not read here.
	 */
	public BuddyProfile(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			mSex = (String) jsonObj.get("sex");

			mPositives = jsonObj.getInt("positive");

			mNegatives = jsonObj.getInt("negative");

			mLatitude = jsonObj.getJSONObject("location").getDouble("lat");
			mLongitude = jsonObj.getJSONObject("location").getDouble("lng");
			
			this.screenWidth = jsonObj.getInt("width");
			this.screenHeight = jsonObj.getInt("height");
			
			this.appId = jsonObj.getString("appid");
			this.deviceId = jsonObj.getString("deviceid");
			this.distance = jsonObj.getInt("distance");
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAppId() {
		return appId;
	}

	public String getSex() {
		return mSex;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddress() {
		return mAddress;
	}
}

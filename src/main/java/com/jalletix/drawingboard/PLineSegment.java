/*
 * Holds the ordered points of one drawn stroke, identified by an id, and converts it to and from
 * JSON. toJSON writes the text by hand, and fromJSON parses it with org.json into a new segment.
 * Points are appended with addPoint, and getPoints exposes the list itself.
 */
package com.jalletix.drawingboard;

import android.graphics.PointF;

import com.jalletix.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLineSegment
{

	private static final String TAG = PLineSegment.class.getSimpleName();
	public PLineSegment(String lineId)
	{
		super();
		id = lineId;
	}

	public String id = "";
	private ArrayList<PointF> points = new ArrayList<PointF>();

	public void addPoint(PointF aPoint)
	{
		points.add(aPoint);

	}

	/**
	 * Builds {"command":"linesegment","id":…,"points":[…]} by appending strings. The id goes
	 * between the quotes exactly as it is, and each point is an object made of the x and y pairs
	 * from JSONUtils.keyvalue.
	 */
	public String toJSON()
	{
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append("\"");
		builder.append("command");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append("linesegment");
		builder.append("\"");
		builder.append(",");
		builder.append("\"");
		builder.append("id");
		builder.append("\"");
		builder.append(":");
		builder.append("\"");
		builder.append(id);
		builder.append("\"");
		// With no points the "points" key is left out, so the text holds only command and id.
		if (points.size() > 0)
		{
			builder.append(',');
			builder.append("\"");
			builder.append("points");
			builder.append("\"");
			builder.append(':');
			builder.append('[');

			int curIndex = 0;
			for (PointF aPoint : points)
			{
				builder.append('{');
				builder.append(JSONUtils.keyvalue("x", aPoint.x));
				builder.append(',');
				builder.append(JSONUtils.keyvalue("y", aPoint.y));
				builder.append('}');
				curIndex++;
				// curIndex counts the points written so far, so a comma goes only between entries:
				// with 3 points, commas follow the first and second but not the third.
				if (curIndex < points.size())
				{
					builder.append(',');
				}
			}
			builder.append(']');
		}

		builder.append('}');
		return builder.toString();
	}

	/**
	 * Any JSONException is logged and the method returns null, so callers must check for null.
	 * That includes a missing "id" or "points" key, or a point without x or y.
	 */
	public static PLineSegment fromJSON(String json)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String id = jsonObj.getString("id");

			PLineSegment segment = new PLineSegment(id);

			JSONArray aPoints = jsonObj.getJSONArray("points");
			PointF pointF = null;
			for (int i = 0; i < aPoints.length(); i++)
			{
				JSONObject aObj = aPoints.getJSONObject(i);
				pointF = new PointF();
				// Values are read as doubles and narrowed to float to fit PointF.
				pointF.x = (float) aObj.getDouble("x");
				pointF.y = (float) aObj.getDouble("y");
				segment.points.add(pointF);
			}

			return segment;
		}
		catch (JSONException e)
		{
			Log.d(TAG, e.getMessage());
		}

		return null;

	}
	
	
	/**
	 * Returns the field itself, so changes made by the caller alter this segment.
	 */
	public ArrayList<PointF> getPoints() {
		return points;
	}

}

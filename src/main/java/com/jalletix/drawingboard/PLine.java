/*
 * Models one stroke: an id, a color, a width, the raw points and an android Path built from them.
 * The JSON constructor reads color, width, id and an array of x/y objects. It rebuilds the path
 * with a move to the first point and straight segments to the rest. toJSON writes "command":"line"
 * along with those same fields, so its output can be parsed by the JSON constructor.
 */
package com.jalletix.drawingboard;

import android.graphics.Path;
import android.graphics.PointF;

import com.jalletix.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLine implements PObject 
{
	public String id = "";
    public int color = 0;
    public float width = 0;
    
    //The path of the vertexes
    
    public Path path = null;
    
    private ArrayList<PointF> points = null;
    /**
     * Lines start as not incoming, and the JSON constructor leaves this flag unchanged.
     */
    public Boolean incoming = false;
    
    private final static String TAG = PLine.class.getSimpleName();
    
    public PLine()
    {
	   points = new ArrayList<PointF>();
	   path = new Path();
    }
    
    public PLine(String json)
    {
    	points = new ArrayList<PointF>();
 	    path = new Path();
    	// If JSONException is thrown, fields read before the failure keep their values. toJSON
    	// omits "points" when there are none, so such text still sets color, width and id but
    	// gives no points.
    	try
    	{
	    	JSONObject jsonObj = new JSONObject(json);
	    	this.color = jsonObj.getInt("color");
	    	this.width = (float)jsonObj.getDouble("width");
	    	this.id = jsonObj.getString("id");
	    	JSONArray aPoints = jsonObj.getJSONArray("points");
	    	for(int i = 0;i < aPoints.length();i++)
	    	{
	    		JSONObject aObj = aPoints.getJSONObject(i);
	    		points.add(new PointF((float)aObj.getDouble("x"),(float)aObj.getDouble("y")));
	    	}
	    	path.reset();
	    	int index = 0;
	    	for(PointF aPoint:points)
	    	{
	    		if(index == 0)
	    		{
		    		this.path.moveTo(aPoint.x, aPoint.y);	    			
	    		}
	    		else
	    		{
	    			this.path.lineTo(aPoint.x, aPoint.y);
	    		}
	    		index++;
	    	}
    	}
	    catch(JSONException exp)
	    {
	    	Log.d(TAG,exp.getMessage());
	    }
    }
    
    public void addPoint(PointF aPoint)
    {
    	points.add(aPoint);
    	// The first point starts the path, and each later point adds a straight segment.
    	if(path.isEmpty())
    	{
    		path.moveTo(aPoint.x, aPoint.y);
    	}
    	else
    	{
    		path.lineTo(aPoint.x, aPoint.y);
    	}
    }
    
    public ArrayList<PointF> getPoints()
    {
    	// This returns the stored list itself, so changes made by callers change this line.
    	return points;
    }
    
    @Override
    public String toJSON()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append('{');
    	sb.append("\"");sb.append("command"); sb.append("\"");
    	sb.append(":");
    	sb.append("\"");sb.append("line"); sb.append("\"");
    	sb.append(",");
    	
    	sb.append("\"");sb.append("id"); sb.append("\"");
    	sb.append(":");
    	sb.append("\"");sb.append(this.id); sb.append("\"");
    	sb.append(",");
    	
    	
    	// color and width are written through JSONUtils.keyvalue, after the quoted command and id.
    	sb.append(JSONUtils.keyvalue("color", color)); sb.append(',');
    	sb.append(JSONUtils.keyvalue("width", width));
       if(this.points.size() > 0)
       {
    	   sb.append(',');
    	   sb.append("\"");sb.append("points"); sb.append("\"");
    	   sb.append(':');
    	   sb.append('[');
    	   int curIndex = 0;
    	   for(PointF aPoint:this.points)
    	   {
    		   sb.append('{');
    		   sb.append(JSONUtils.keyvalue("x", aPoint.x));
    		   sb.append(',');
    		   sb.append(JSONUtils.keyvalue("y", aPoint.y));
    		   sb.append('}');
    		   curIndex++;
    		   // A comma follows every point except the last, so three points give commas after
    		   // the first and second only.
    		   if(curIndex < points.size())
    		   {
    			   sb.append(',');   			   
    		   }
    	   }
    	   sb.append(']');
       }
       sb.append('}');
       return sb.toString();
    }

}

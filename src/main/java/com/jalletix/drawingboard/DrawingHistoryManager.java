/*
 * Keeps a list of drawn lines per jid in a static table behind one lazily created instance. Lines
 * are matched by id, ignoring case. Adding a line whose id is already present replaces it in
 * place; otherwise the line is appended. A segment can extend a stored line with more points, and
 * clearDrawing removes the lines of one direction.
 */
package com.jalletix.drawingboard;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Hashtable;

public class DrawingHistoryManager 
{
	private static DrawingHistoryManager mInstance = null;
	
	private static Hashtable<String,ArrayList<PLine>> mDrawingHistoryTable = new Hashtable<String,ArrayList<PLine>>();
	
	private DrawingHistoryManager()
	{
		
	}
	
	public void reset()
	{
		mDrawingHistoryTable.clear();
	}
	
	
	public static DrawingHistoryManager getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new DrawingHistoryManager();
		}
		return mInstance;
	}
	
	public void addLine(String jid,PLine aLine)
	{
		this.updateLine(jid, aLine);
	}
	
	public void updateLine(String jid,PLine aLine)
	{
		 // find in history and replace line, or append it
		if(aLine != null)
		{
			ArrayList<PLine> history = mDrawingHistoryTable.get(jid);
			if(history == null)
			{
				history = new ArrayList<PLine>();
			}
			
			// index counts the entries before the match. For stored ids [a1, a2, a3] and an
			// incoming a2, the loop stops at index 1, and set replaces that entry.
			int index = 0;
			boolean bFound = false;
			if(history.size() > 0)
			{
				for(PLine line:history)
				{
					if(line.id.equalsIgnoreCase(aLine.id))
					{
						bFound = true;
						break;
					}
					index++;
				}
			}
			if(bFound == true)
			{
				history.set(index, aLine);
			}
			else
			{
				history.add(aLine);
			}
			//update hashtable
			mDrawingHistoryTable.put(jid,history);
		}
	}

	public void clearDrawing(String jid, Boolean bRemote)
	{
		if(jid != null)
		{
			ArrayList<PLine> history = mDrawingHistoryTable.get(jid);
			ArrayList<PLine> toremove = new ArrayList<PLine>();
			if(history != null && history.size() > 0)
			{
				for(PLine line:history)
				{
					// Passing true removes lines flagged incoming; passing false removes the rest.
					if(line.incoming == bRemote)
					{
						toremove.add(line);
					}
				}
				// Removal runs in a second pass because removing inside the first for-each loop
				// would throw ConcurrentModificationException.
				for(PLine line:toremove)
				{
					history.remove(line);
				}
				history.trimToSize();
				mDrawingHistoryTable.put(jid,history);
			}
		}
	}
	
	public ArrayList<PLine> getLines(String jid)
	{
		if(jid != null)
		{
			return mDrawingHistoryTable.get(jid);
		}
		return null;
	}

	/**
	 * This finds the stored line with the segment's id and appends each point to it. It returns
	 * that line, even when the segment has no points, or null when the jid has no lines or no line
	 * matches.
	 */
	public PLine updateLine(String jid, PLineSegment aSegment) 
	{
		ArrayList<PLine> lineArray = getLines(jid);
		PLine aUpdatedLine = null;
		if(lineArray != null && lineArray.size() > 0)
		{
			for(PLine aLine:lineArray)
			{
				if(aLine.id.equalsIgnoreCase(aSegment.id))
				{
					aUpdatedLine = aLine;
					break;
				}
			}
			
			if(aUpdatedLine != null)
			{
				ArrayList<PointF> points = aSegment.getPoints();
				if(points != null && points.size() > 0)
				{
					for(PointF aPoint:points)
					{
						aUpdatedLine.addPoint(aPoint);
					}					
					// The line is the stored object itself, so updateLine finds it by id and sets
					// it back at the same index.
					this.updateLine(jid, aUpdatedLine);
				}
			}
		}
		return aUpdatedLine;
	}

}

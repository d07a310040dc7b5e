/*
 * A view for freehand drawing that paints strokes into an off-screen bitmap and copies that bitmap
 * to the screen in onDraw. A touch sequence builds one PLine that grows as the finger moves, and
 * each change is stroked with the application's shared paint. While the chat engine is connected,
 * the line is recorded in DrawingHistoryManager under the current buddy's jid and sent through
 * MainApplication.sendObject. The same PLine object is sent again after each accepted move, so the
 * receiver sees one growing line under one id. drawLine is public, so lines built elsewhere can be
 * painted into the same bitmap.
 */
package com.jalletix.drawingboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalletix.drawithme.gtalk.MainApplication;
import com.jalletix.utils.Log;

public class DrawingBoard extends View  
{
	private final String TAG = DrawingBoard.class.getSimpleName();
	public Boolean border = false;

	/**
	 * A point is added only after a move of at least 4 pixels on either axis. From (100,100), a
	 * move to (102,103) is ignored, while (105,101) is accepted because dx is 5.
	 */
	private static final float TOUCH_TOLERANCE = 4;

    //line currently being drawn
    private PLine mCurrentLine = null;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mBitmapPaint;
	private float mX, mY;

	private MainApplication mApp = null;
	
	Rect srcRect;
	Rect dstRect;
	/**
	 * These are the bounds for touches; anything outside them is ignored. The constructor sets
	 * right to screen width minus 10 and bottom to screen height minus 10 minus the title bar, so
	 * a 480-wide screen gives right 470.
	 */
	int left = 10;
	int top = 10;
	int right = 50;
	int bottom = 50;

	
	/**
	 * This flag makes moves and lifts do nothing unless a touch-down started a line inside the
	 * bounds.
	 */
	boolean lineStarted = false;
	
	/**
	 * The counter is static, so it is shared by every board in the process and gives each new line
	 * a different id suffix.
	 */
	private static int count = 0;
	private Bitmap mBackground;
	
  public DrawingBoard(Context c,AttributeSet attrs) 
  {
      super(c, attrs);
      
      right = MainApplication.getScreenWidth() - left;
      bottom = MainApplication.getScreenHeight() - top - MainApplication.TITLE_BAR_HEIGHT;
      
      // The bitmap covers the whole screen, which is larger than the touch bounds.
      mBitmap = Bitmap.createBitmap(MainApplication.getScreenWidth(), MainApplication.getScreenHeight(), Bitmap.Config.ARGB_8888);
      mCanvas = new Canvas(mBitmap);
      mBitmapPaint = new Paint(Paint.DITHER_FLAG);
      this.setBackgroundColor(Color.BLACK);
  }
  
  @Override
  public boolean isInEditMode() 
  {
      return super.isInEditMode();
  }

  public void setMainApp(MainApplication aApp)
  {
	  mApp = aApp;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) 
  {
	  super.onSizeChanged(w, h, oldw, oldh);
  }

  
  @Override
  protected void onDraw(Canvas canvas) 
  {
	  canvas.drawColor(MainApplication.canvasColor);	 
	  
	  //draw border rectangle
	  if(border)
	  {
		  // The shared paint's color and width are saved and put back around the red 8-pixel
		  // border, so strokes keep their own settings.
		  int oldColor = MainApplication.mPaint.getColor();
	      MainApplication.mPaint.setColor(Color.RED);
	      float oldWidth = MainApplication.mPaint.getStrokeWidth();
	      MainApplication.mPaint.setStrokeWidth(8.0f);

	      mCanvas.drawRect(2,
	    		  	  	  2,
	    		  	  	  mBitmap.getWidth()+2, 
	    		  	  	  mBitmap.getHeight()+2, 
	    		  	  	  MainApplication.mPaint);

	      MainApplication.mPaint.setColor(oldColor);
	      MainApplication.mPaint.setStrokeWidth(oldWidth);
	  }
	    
	  

	  canvas.drawColor(Color.BLACK);
	  canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
  }

  
  private void touch_start(float x, float y) 
  {
	  // A touch-down outside the bounds starts no line, so the following moves and lift of that
	  // gesture are dropped.
	  if(x < left || x > right || y < top || y > bottom)
	  {
		  return;
	  }
      
	  
	  mCurrentLine = new PLine();
	  mCurrentLine.incoming = false;
	  lineStarted = true;
      count += 1;
      
      if(MainApplication.chatEngine.isConnected())
      {
    	  // The id is the current buddy's jid followed by the counter, so jid "x" with count 3
    	  // gives "x3". DrawingHistoryManager uses this id to find and replace the line.
    	  mCurrentLine.id = MainApplication.mDateClient.getCurrentBuddyJID()+count;
      }
      else
      {
    	  mCurrentLine.id = "" + count;
      }
      mCurrentLine.color = MainApplication.drawColor; 
	  mCurrentLine.width = MainApplication.mPaint.getStrokeWidth();
      mCurrentLine.path.reset();
      mCurrentLine.path.moveTo(x, y);
      mCurrentLine.addPoint(new PointF(x, y));
      mX = x;
      mY = y;
      
      drawLine(mCurrentLine);
      
      // The history and the peer get the line as soon as it has its first point.
      if(MainApplication.chatEngine.isConnected())
      {
    	  //emitter : Send to active buddy chat Engine
    	  DrawingHistoryManager.getInstance().addLine(MainApplication.mDateClient.getCurrentBuddyJID(), mCurrentLine);
    	  if(mApp != null) 
    	  {
    		  mApp.sendObject(mCurrentLine);
    	  }
      }
  }
  
  private void touch_move(float x, float y) 
  {
      if(lineStarted == false)
      {
    	  return;
      }
	  if(x < left || x > right || y < top || y > bottom)
	  {
		  return;
	  }
	  
      float dx = Math.abs(x - mX);
      float dy = Math.abs(y - mY);
      if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
      {
          // A quadratic curve runs to the midpoint between the last point and the new one.
          // addPoint then adds a straight segment to the new point. The points list keeps only the
          // raw points, and those are what toJSON sends.
          mCurrentLine.path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
          mX = x;
          mY = y;
          mCurrentLine.addPoint(new PointF(x,y));
          drawLine(mCurrentLine);
          // The history already holds this same object, so new points show up there without
          // another addLine.
          if(mApp != null && MainApplication.chatEngine.isConnected())
    	  {
    		  mApp.sendObject(mCurrentLine);
    	  }
      }
  }
  
  private void touch_up() {
	  if(lineStarted == false)
      {
    	  return;
      }
      
      // The lift's own coordinates are not used; the path is closed off at the last accepted
      // point.
      mCurrentLine.path.lineTo(mX, mY);
      drawLine(mCurrentLine);
      if(MainApplication.chatEngine.isConnected())
      {
    	  //emitter : Send to active buddy chat Engine
    	  DrawingHistoryManager.getInstance().addLine(MainApplication.mDateClient.getCurrentBuddyJID(), mCurrentLine);
    	  if(mApp != null) 
    	  {
    		  mApp.sendObject(mCurrentLine);
    	  }
      }
      lineStarted = false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
      float x = event.getX();
      float y = event.getY();

      // Other actions, such as cancel, are ignored. Returning true for every event keeps the move
      // and up events coming to this view.
      switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
              touch_start(x, y);
              invalidate();
              break;
          case MotionEvent.ACTION_MOVE:
              touch_move(x, y);
              invalidate();
              break;
          case MotionEvent.ACTION_UP:
              touch_up();
              invalidate();
              break;
      }
      return true;
  }

  
  public void drawLine(PLine aLine)
  {
	  if(aLine != null)
      {
		  // The shared paint is saved and restored so other users of MainApplication.mPaint keep
		  // their color and width.
		  int oldColor = MainApplication.mPaint.getColor();
	      float oldStrokeWidth = MainApplication.mPaint.getStrokeWidth();
	      
		  MainApplication.mPaint.setColor(aLine.color);
		  MainApplication.mPaint.setStrokeWidth(aLine.width);
		  
		  
	     mCanvas.drawPath(aLine.path, MainApplication.mPaint);
         invalidate();
         
         //set color back to original
         MainApplication.mPaint.setColor(oldColor);
         MainApplication.mPaint.setStrokeWidth(oldStrokeWidth);
      }
	  
  }
  
  /**
   * A new bitmap replaces the old one, so everything drawn so far is lost. The bounds become width
   * minus 10 and height minus 10, with no title-bar allowance. A zero width or height leaves
   * everything as it was and only logs.
   */
  public void clearBoard(int width, int height)
  {
	  if(width != 0 && height != 0)
	  {
		  right = width - left;
	      bottom = height - top;
	      Log.d(TAG,"Board size(" + width +"," + height +")");
	      mBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	      dstRect = new Rect(0,0,width,height);
		  mCanvas = new Canvas(mBitmap);
	      mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	      mCanvas.drawColor(MainApplication.canvasColor);
	      invalidate();
	  }
	  else
	  {
		  Log.d(TAG, "DrawingBoard width and height are ZERO");
	  }
  }
  
  @Override
  protected void onConfigurationChanged(Configuration newConfig) 
  {
         super.onConfigurationChanged(newConfig);
  }
  
}

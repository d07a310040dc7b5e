/*
 * A ViewPager whose swipe handling can be switched off through setPagingEnabled.
 */
package com.jalletix.drawithme.gtalk;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main pager. With paging off, swipes do nothing and pages change only through setCurrentItem.
 */
public class ChatViewPager extends ViewPager
{
	private boolean pagingEnabled = true;

	public ChatViewPager(Context context)
	{
		super(context);
	}

	public ChatViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled)
	{
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With paging off, the event never reaches ViewPager and is reported as unhandled.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// With paging off the pager doesn't intercept, so touches still reach the page's child
		// views.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}

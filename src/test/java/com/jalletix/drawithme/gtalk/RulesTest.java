/*
 * Checks rules that stand apart from the chat flow. It covers email and IPv4 validation, how a
 * host:port:room line in config.txt sets the server, round trips of string encoding and of a
 * line's JSON, and the pager's paging switch.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalletix.drawingboard.PLine;
import com.jalletix.utils.Utils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest
{
	@Test
	public void emailAndIpRules()
	{
		assertTrue(Utils.isValidEmail(ALICE) && Utils.isValidEmail("a.b@mail.example.com"));
		for (String s : new String[] { "alice", "@localhost", "alice@", "al ice@x", "a@x." })
			assertFalse(s, Utils.isValidEmail(s));
		assertTrue(Utils.isValidIPAddress("0.0.0.0") && Utils.isValidIPAddress("192.168.1.255"));
		for (String s : new String[] { "localhost", "1.2.3.256", "1.2.3", "1.2.3.4.5", "1.2.3." })
			assertFalse(s, Utils.isValidIPAddress(s));
	}

	/**
	 * Writes the config text to the app's private config.txt, replacing any earlier file, before
	 * building the activity, so that creating the activity reads this text; the created activity
	 * is returned.
	 */
	MainActivity create(String config) throws Exception
	{
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("config.txt", 0))
		{
			out.write(config.getBytes());
		}
		return Robolectric.buildActivity(MainActivity.class).create().get();
	}

	@Test
	public void configSetsServerOnlyForAnIpAddress() throws Exception
	{
		// ROOM is static and the configs below change it, so it is put back afterwards for the
		// other tests.
		String room = MainApplication.ROOM;
		try
		{
			create("127.0.0.1:5333:room@x");
			// The asserts still expect the values from the IP line, so a hostname line leaves
			// server, port and room as they were.
			create("example.com:6000:other@y");
			assertEquals("127.0.0.1", MainApplication.serverName);
			assertEquals(5333, MainApplication.serverPort);
			assertEquals("room@x", MainApplication.ROOM);
		}
		finally
		{
			MainApplication.ROOM = room;
		}
	}

	@Test
	public void wireEncodingAndLineJsonRoundTrip()
	{
		String json = "{\"text\":\"\\\"Grüße\\\" 日本\"}";
		assertEquals(json, Utils.decodeString(Utils.encodeString(json)));
		PLine line = new PLine();
		line.id = "l1";
		line.color = 0xFFFF0000;
		line.width = 6;
		line.addPoint(new PointF(3, 4.5f));
		line.addPoint(new PointF(1, 2));
		PLine copy = new PLine(line.toJSON());
		// 0xFFFF0000 read as a signed int is -65536, and the points keep the order they were added
		// in.
		assertEquals("l1 -65536 6.0 [PointF(3.0, 4.5), PointF(1.0, 2.0)]",
				copy.id + " " + copy.color + " " + copy.width + " " + copy.getPoints());
	}

	@Test
	public void pagerIgnoresSwipesWhilePagingOff() throws Exception
	{
		ChatViewPager pager = create("").mPager;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		assertFalse(pager.onTouchEvent(down) || pager.onInterceptTouchEvent(down));
		// Paging off blocks only touches: setting the page in code still works.
		pager.setCurrentItem(4);
		assertEquals(4, pager.getCurrentItem());
		pager.setPagingEnabled(true);
		assertTrue(pager.onTouchEvent(down));
	}
}

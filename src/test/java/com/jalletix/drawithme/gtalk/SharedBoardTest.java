/*
 * Drives the shared drawing board between alice, the local user, and bob, the peer. Commands that
 * alice sends are checked in order with nextCommand, and bob's arrive through peerCommand. The
 * helpers bring alice into the conversation or onto the board (page 5), feed strokes to the
 * drawing view, read the lines kept for bob and render the view to check colours. The tests cover
 * the request handshake, drawing and clearing on both sides, and leaving the board.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.jalletix.drawingboard.DrawingHistoryManager;
import com.jalletix.drawingboard.PLine;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SharedBoardTest extends AppTest
{
	/** alice in the conversation with bob, whose profile she knows. */
	void chatWithBob() throws Exception
	{
		loginWithProfile();
		peer();
		nextCommand("profile");
		// Bob answers the profile request with a default profile before the conversation is
		// opened.
		peerCommand(new BuddyProfile().toJSON());
		openBob();
		waitFor(() -> activity.findViewById(R.id.btnShareboard).getVisibility() == View.VISIBLE);
	}

	void boardWithBob() throws Exception
	{
		loginWithProfile();
		peer();
		// A drawingboard command from bob moves alice onto the board with no dialog.
		peerCommand("{\"command\":\"drawingboard\"}");
		waitFor(() -> activity.mPager.getCurrentItem() == 5);
	}

	void touch(int action, float x, float y)
	{
		activity.mDrawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	/** alice strokes from (50,50) to (100,50); bob sends a red line from (20,200) to (200,200). */
	void drawBoth() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_MOVE, 100, 50);
		touch(MotionEvent.ACTION_UP, 100, 50);
		PLine line = new PLine();
		line.id = "alice@localhost1";
		line.color = Color.RED;
		line.width = 6;
		line.addPoint(new PointF(20, 200));
		line.addPoint(new PointF(200, 200));
		peerCommand(line.toJSON());
		// The history then holds alice's stroke first and bob's line second.
		waitFor(() -> history().size() == 2);
	}

	List<PLine> history()
	{
		return DrawingHistoryManager.getInstance().getLines(BOB);
	}

	int pixel(int x, int y)
	{
		// Builds a screen-sized bitmap and renders the whole view on each call, so x and y must
		// lie within the screen.
		Bitmap bitmap = Bitmap.createBitmap(MainApplication.getScreenWidth(), MainApplication.getScreenHeight(), Bitmap.Config.ARGB_8888);
		activity.mDrawView.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void shareButtonOpensBoardWhenBobAccepts() throws Exception
	{
		chatWithBob();
		activity.findViewById(R.id.btnShareboard).performClick();
		// Clicking share sends a profile request before startdrawingboard; bob's
		// startdrawingboardsupported then opens the board, and alice answers with drawingboard.
		nextCommand("profile");
		nextCommand("startdrawingboard");
		peerCommand("{\"command\":\"startdrawingboardsupported\"}");
		waitFor(() -> activity.mPager.getCurrentItem() == 5);
		nextCommand("drawingboard");
	}

	@Test
	public void bobsRequestAskedYesOrNo() throws Exception
	{
		login();
		peer();
		// The current dialog is kept so that the wait can spot the new request dialog.
		Dialog alert = latestDialog();
		peerCommand("{\"command\":\"startdrawingboard\"}");
		waitFor(() -> latestDialog() != alert);
		Dialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.dlg_buddy_sharedrawing_request_title) + " " + BOB, shadowOf(dialog).getTitle());
		// No replies startdrawingboardrejected; the second request, answered with Yes, replies
		// startdrawingboardsupported.
		dialog.findViewById(R.id.btnNO).performClick();
		nextCommand("startdrawingboardrejected");
		peerCommand("{\"command\":\"startdrawingboard\"}");
		waitFor(() -> latestDialog() != dialog);
		latestDialog().findViewById(R.id.btnYES).performClick();
		nextCommand("startdrawingboardsupported");
		peerCommand("{\"command\":\"drawingboard\"}");
		waitFor(() -> activity.mPager.getCurrentItem() == 5);
		// on the board with bob, his next request is accepted without asking
		peerCommand("{\"command\":\"startdrawingboard\"}");
		nextCommand("startdrawingboardsupported");
		// A rejection from bob shows a toast that names him.
		peerCommand("{\"command\":\"startdrawingboardrejected\"}");
		waitFor(() -> (activity.getString(R.string.txt_draw_with_me_request_denied) + " by " + BOB).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void drawTogether() throws Exception
	{
		boardWithBob();
		drawBoth();
		nextCommand("line");
		nextCommand("line");
		// Only the third line command is read. The down at x=50, the move to 100 and the up at 100
		// yield two points, since the up repeats the last point.
		JSONArray points = nextCommand("line").getJSONArray("points");
		assertEquals(2, points.length());
		assertEquals(50, points.getJSONObject(0).getInt("x"));
		assertEquals(100, points.getJSONObject(1).getInt("x"));
		assertFalse(history().get(0).incoming);
		assertTrue(history().get(1).incoming);
		// (75,50) is halfway along alice's stroke, drawn white; (100,200) lies on bob's red line.
		assertEquals(Color.WHITE, pixel(75, 50));
		assertEquals(Color.RED, pixel(100, 200));
	}

	@Test
	public void clearBoardHereAndAtBob() throws Exception
	{
		boardWithBob();
		drawBoth();
		// Clearing here removes only alice's own lines and tells bob; his red line stays while her
		// stroke's pixel returns to the canvas colour, until bob's clear empties the history.
		activity.findViewById(R.id.btnClearBoard).performClick();
		nextCommand("cleardrawingboard");
		assertEquals(1, history().size());
		assertTrue(history().get(0).incoming);
		assertEquals(Color.RED, pixel(100, 200));
		assertEquals(MainApplication.canvasColor, pixel(75, 50));
		peerCommand("{\"command\":\"cleardrawingboard\"}");
		waitFor(() -> history().isEmpty());
		assertEquals(MainApplication.canvasColor, pixel(100, 200));
	}

	@Test
	public void backWalksPagesAndLeavingBoardTellsBob() throws Exception
	{
		chatWithBob();
		activity.findViewById(R.id.btnMyProfile).performClick();
		idle();
		assertEquals(2, activity.mPager.getCurrentItem());
		// Back from the profile page returns to page 4, and then to the buddy list on page 3.
		activity.onBackPressed();
		assertEquals(4, activity.mPager.getCurrentItem());
		activity.onBackPressed();
		assertEquals(3, activity.mPager.getCurrentItem());
		peerCommand("{\"command\":\"drawingboard\"}");
		waitFor(() -> activity.mPager.getCurrentItem() == 5);
		// Leaving the board with back returns to page 4 and sends bob drawing_offscreen.
		activity.onBackPressed();
		assertEquals(4, activity.mPager.getCurrentItem());
		nextCommand("drawing_offscreen");
		peerCommand("{\"command\":\"drawingboard\"}");
		waitFor(() -> activity.mPager.getCurrentItem() == 5);
		Dialog before = latestDialog();
		// When bob leaves, alice sees an alert with the offscreen notice and an Ok button.
		peerCommand("{\"command\":\"drawing_offscreen\"}");
		waitFor(() -> latestDialog() != before);
		AlertDialog alert = (AlertDialog) latestDialog();
		assertEquals(activity.getString(R.string.notice_drawing_offscreen), shadowOf(alert).getMessage());
		assertEquals("Ok", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}
}

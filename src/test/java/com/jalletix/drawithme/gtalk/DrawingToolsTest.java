/*
 * Checks the drawing board's tools without logging in. board() starts the app and opens the board
 * from the right menu, and stroke() draws a horizontal line with synthetic touch events. The tests
 * then read MainApplication's paint and colour and sample pixels from the drawn view or from saved
 * files. They also walk through the gallery activity that lists and deletes saved drawings.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalletix.drawingboard.ColorPickerDialog;
import com.jalletix.gallery.DrawingGallery;
import com.jalletix.utils.Constants;
import com.jalletix.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DrawingToolsTest extends AppTest
{
	void board() throws Exception
	{
		start();
		// Row 0 of the right-hand quick-action menu opens the board.
		tapMenuItem(activity.findViewById(R.id.rightmenu), 0);
	}

	void stroke()
	{
		// Each pair is an action and an x, all at y 100: down at x 100, move and up at x 200. The
		// line therefore crosses (150, 100), where the tests sample pixels.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } })
			activity.mDrawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
		idle();
	}

	@Test
	public void pencilWidthColorAndEraser() throws Exception
	{
		board();
		View pencil = activity.findViewById(R.id.btnPencil);
		ViewGroup widths = openMenu(pencil);
		// The width menu has one row per LINE_WIDTH_CAPTION entry, in that order.
		assertEquals(String.join("\n", Constants.LINE_WIDTH_CAPTION) + "\n", texts(widths));
		// Row 3 must set the stroke width to 10.
		widths.getChildAt(3).performClick();
		assertEquals(10, MainApplication.mPaint.getStrokeWidth(), 0);
		activity.findViewById(R.id.btnColor).performClick();
		Dialog picker = latestDialog();
		assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
		// The picker's content holds a grid of rows; cell 3 of row 0 must be red.
		ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		View red = ((ViewGroup) grid.getChildAt(0)).getChildAt(3);
		assertEquals(Color.RED, ((ColorDrawable) red.getBackground()).getColor());
		red.performClick();
		assertEquals(Color.RED, MainApplication.drawColor);
		assertFalse(picker.isShowing());
		stroke();
		// The view is drawn into a fresh bitmap so the middle of the stroke can be read.
		Bitmap shot = Bitmap.createBitmap(activity.mDrawView.getWidth(), activity.mDrawView.getHeight(), Bitmap.Config.ARGB_8888);
		activity.mDrawView.draw(new Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(150, 100));
		// A second eraser tap must not lose the pencil's colour and width.
		activity.findViewById(R.id.btnErase).performClick();
		activity.findViewById(R.id.btnErase).performClick();
		// The eraser gives the board colour at width 25, even after two taps.
		assertEquals(Constants.GREENBOARD_COLOR, MainApplication.drawColor);
		assertEquals(25, MainApplication.mPaint.getStrokeWidth(), 0);
		// The pencil brings back red and 10, the values in force before the first eraser tap.
		pencil.performClick();
		assertEquals(Color.RED, MainApplication.drawColor);
		assertEquals(10, MainApplication.mPaint.getStrokeWidth(), 0);
	}

	@Test
	public void saveWritesPng() throws Exception
	{
		board();
		stroke();
		// Row 0 of the left menu saves the board as DrawithMe_ plus digits and .png, and it must
		// be the only file in the media folder.
		tapMenuItem(activity.findViewById(R.id.leftmenu), 0);
		File[] files = new File(Utils.getMediaPath()).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("DrawithMe_\\d+\\.png"));
		assertEquals("Drawing saved at " + files[0], ShadowToast.getTextOfLatestToast());
		// No colour was picked, so the stroke uses the white that resetStatics sets, and the
		// sampled pixel on the line is white.
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(files[0].getPath()).getPixel(150, 100));
	}

	@Test
	public void galleryShowsAndDeletesDrawings() throws Exception
	{
		board();
		View menu = activity.findViewById(R.id.leftmenu);
		tapMenuItem(menu, 0);
		// The short pause between the two saves lets them end up as two distinct files, as the
		// gallery must list two.
		Thread.sleep(5);
		tapMenuItem(menu, 0);
		// Row 1 only records a started intent, so the gallery is built directly below.
		tapMenuItem(menu, 1);
		assertEquals(DrawingGallery.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		DrawingGallery gallery = Robolectric.buildActivity(DrawingGallery.class).setup().get();
		Gallery strip = gallery.findViewById(R.id.gallery);
		ImageView picture = gallery.findViewById(R.id.picture);
		assertEquals(2, strip.getCount());
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());
		View delete = gallery.findViewById(R.id.btnClearBoard);
		// Each pass deletes the first listed file, and the folder and the strip must drop to 1,
		// then to 0.
		for (int left = 1; left >= 0; left--)
		{
			String name = gallery.allFiles[0];
			delete.performClick();
			idle();
			assertEquals("Drawing deleted successfully " + name, ShadowToast.getTextOfLatestToast());
			assertEquals(left, new File(Utils.getMediaPath()).list().length);
			assertEquals(left, strip.getCount());
		}
		// With nothing left, delete reports so in a toast and hides the picture.
		delete.performClick();
		assertEquals("There are no drawings available for deletion", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, picture.getVisibility());
		// The gallery's left-menu button finishes it.
		gallery.findViewById(R.id.leftmenu).performClick();
		assertTrue(gallery.isFinishing());
	}
}

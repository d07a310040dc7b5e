/*
 * Shows a fixed palette of twelve colours as square views in rows of four, sized from the screen
 * density. The swatch equal to the initial colour is framed. Each swatch's click passes its colour
 * to the listener and then dismisses the dialog.
 */
package com.jalletix.drawingboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A plain colour picker: a grid of swatches, the current colour framed. A tap reports the colour
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xffff8000, Color.YELLOW,
			Color.GREEN, Color.CYAN, Color.BLUE, 0xff8000ff, Color.MAGENTA, 0xff804000 };
	private static final int COLUMNS = 4;

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor)
	{
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Pick a color");
		// 48 dp in pixels: at density 2, size is 96, giving 24 px padding, 8 px margins and an 8
		// px frame.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(size / 4, size / 4, size / 4, size / 4);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++)
		{
			// New rows start at indexes 0, 4 and 8, so the twelve colours fill three rows.
			if (i % COLUMNS == 0)
			{
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			// A final copy, so each click listener reports its own swatch's colour.
			final int color = COLORS[i];
			View swatch = new View(getContext());
			// Only an exact ARGB match is framed; an initial colour not in COLORS leaves every
			// swatch plain.
			if (color == mInitialColor)
			{
				// The current colour is framed in black or white, whichever stands out on it.
				GradientDrawable frame = new GradientDrawable();
				frame.setColor(color);
				// White sums to 765 and gets a black frame, while red sums to 255 and gets white.
				// The orange 0xffff8000 sums to 383, just under the limit, so it also gets white.
				frame.setStroke(size / 12, Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE);
				swatch.setBackgroundDrawable(frame);
			}
			else
			{
				swatch.setBackgroundColor(color);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 12, size / 12, size / 12, size / 12);
			swatch.setClickable(true);
			swatch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.colorChanged(color);
					dismiss();
				}
			});
			row.addView(swatch, lp);
		}
		setContentView(grid);
	}
}

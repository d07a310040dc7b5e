package com.jalletix.utils;

public class Constants
{
	// The board's green: the canvas colour and the eraser's.
	public static final int GREENBOARD_COLOR = 0xFF1E4D2B;

	// Pencil widths and their captions in the width menu, index for index.
	public static final float[] LINE_WIDTH = { 2, 4, 6, 10, 16 };
	public static final String[] LINE_WIDTH_CAPTION = { "Fine", "Thin", "Medium", "Thick", "Bold" };
}

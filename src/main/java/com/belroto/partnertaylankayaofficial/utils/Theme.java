/*
 * Shared color values: four mutable static int fields that read 0 until other code assigns them,
 * and five constant hex color strings in #RRGGBB form.
 */
package com.belroto.partnertaylankayaofficial.utils;

public class Theme
{
	public static int VIBRANT_BACKGROUND;
	public static int VIBRANT_TEXT;

	public static int DARK_VIBRANT_BACKGROUND;
	public static int DARK_VIBRANT_TEXT;

	final public static String BELROTO_COLOR = "#FF5206";
	final public static String FACEBOOK_COLOR = "#3B5998";
	final public static String TWITTER_COLOR = "#0091FF";
	final public static String INSTAGRAM_COLOR = "#3F729B";
	final public static String ALL_COLOR = "#5C5C5C";

}

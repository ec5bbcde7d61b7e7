/*
 * Integer tags 0 through 9, one per editing operation; being non-final, they are read at run time
 * rather than inlined as constants.
 */
package com.hd.video.editor.lab.Utils;

public class ComType {
	
	public static int TYPE_THUMB = 0;
	public static int TYPE_TRIM = 1;
	public static int TYPE_SPEED = 2;
	public static int TYPE_SOUND = 3;
	public static int TYPE_ROTATE = 4;
	public static int TYPE_RESIZE = 5;
	public static int TYPE_GIF = 6;
	public static int TYPE_CROP = 7;
	public static int TYPE_CAPTURE = 8;
	public static int TYPE_REVERSE = 9;
}

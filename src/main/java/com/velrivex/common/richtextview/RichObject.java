/*
 * A plain mutable record for one rich-text segment: type marks it as text (STRING) or picture
 * (IMAGE), and the other fields hold styling, alignment, image size, link and local path.
 */
package com.velrivex.common.richtextview;

public class RichObject {
	public static final int STRING = 0;
	public static final int IMAGE = 1;
	
	public static final int LEFT = 1;
	public static final int CENTER = 2;
	public static final int RIGHT = 3;
	
	public String string = "";
	public int size = 14;
	public int color = 0xff000000;
	public boolean italic;
	public boolean bold;
	public boolean underLine;
	public boolean strikeOut;
	public int bgClr;
	public int imgW = 0;
	public int imgH = 0;
	/**
	 * Defaults to STRING, since STRING is 0.
	 */
	public int type = 0;
	public int align = LEFT;
	public String link;
	public String localImg;
}

/*
 * Converts bracket-tag markup into a list of styled text runs. parse scans for '[' and splits the
 * source into RichObject runs between recognized tags. It records each start tag as a UBBTag whose
 * contentStart and contentEnd index a range of those runs, and matches end tags against a stack of
 * open tags. getRichObjects then writes alignment, image, size, underline, italic, strike, bold,
 * link and color settings onto the runs in each range, and getText flattens the runs back to plain
 * text. All state lives in the instance lists, which each parse clears, so parse must run before
 * getRichObjects or getText.
 */
package com.velrivex.common.richtextview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UBBParser {
	/**
	 * Known tag prefixes joined with '|'; getStartTag and getEndTag accept a name when it occurs
	 * as a substring of this string.
	 */
	private String mUsefulTags = "[size" + "|[img" + "|[u" + "|[i" + "|[b" + "|[strike" + "|[url" + "|[align" + "|[color" + "|[backcolor"; 
	/**
	 * Text runs in source order; tag ranges index into this list, and getRichObjects hands back
	 * this same list.
	 */
	private ArrayList<RichObject> mContents = new ArrayList<RichObject>();;
	/**
	 * Every start tag in the order it was opened, including self-closed tags and tags that are
	 * never closed.
	 */
	private ArrayList<UBBTag> mTags = new ArrayList<UBBTag>();;
	/**
	 * Tags opened but not yet matched; it is searched from the top, so an end tag closes the most
	 * recently opened tag of that name.
	 */
	private ArrayList<UBBTag> mTagsStack = new ArrayList<UBBTag>();;
	/**
	 * Color names keyed by exact, case-sensitive string to ARGB ints; parseColor checks it before
	 * trying hex.
	 */
	private HashMap<String, Integer> mColors = new HashMap<String, Integer>();
	
	public UBBParser () {
		initColors();
	}
	
	/**
	 * Only the three parse lists are emptied; the color table stays. parse calls this first, so a
	 * list returned by an earlier getRichObjects is emptied too.
	 */
	public void clear() {
		mContents.clear();
		mTags.clear();
		mTagsStack.clear();
	}
	
	private void initColors() {
		mColors.put("darkmagenta", 0xff8B008B);
		mColors.put("darkred", 0xff8B0000);
		mColors.put("rosybrown", 0xffBC8F8F);
		mColors.put("indianred", 0xffCD5C5C);			
		mColors.put("crimson", 0xffDC143C);						
		mColors.put("red", 0xffFF0000);						
		mColors.put("hotpink", 0xffFF69B4);						
		mColors.put("deeppink", 0xffFF1493);						
		mColors.put("lilacred", 0xffFF33CC);		
		mColors.put("orangered", 0xffFF4500);		
		mColors.put("tomato", 0xffFF6347);		
		mColors.put("salmon", 0xffFA8072);		
		mColors.put("coral", 0xffFF7F50);		
		mColors.put("lightcoral", 0xfff08080);		
		mColors.put("lightsalmon", 0xffFFA07A);		
		mColors.put("lightpink", 0xffFFB6C1);		
		mColors.put("pink", 0xffFFC0CB);		
		mColors.put("mistyrose", 0xffFFE4E1);		
		mColors.put("saddlebrown", 0xff8b4513);		
		mColors.put("maroon", 0xff800000);		
		mColors.put("sienna", 0xffa0522d);		
		mColors.put("sienna", 0xffa0522d);		
		mColors.put("firebrick", 0xffb22222);		
		mColors.put("brown", 0xffa52a2a);		
		mColors.put("chocolate", 0xffd2691e);		
		mColors.put("peru", 0xffcd853f);		
		mColors.put("darkgoldenrod", 0xffb8860b);		
		mColors.put("burlywood", 0xffdeb887);		
		mColors.put("palegoldenrod", 0xffeee8aa);		
		mColors.put("tan", 0xffd2b48c);		
		mColors.put("goldenrod", 0xffdaa520);		
		mColors.put("sandybrown", 0xfff4a460);		
		mColors.put("darkorange", 0xffff8c00);		
		mColors.put("orange", 0xffffa500);		
		mColors.put("gold", 0xffffd700);		
		mColors.put("yellow", 0xffffff00);		
		mColors.put("darkkhaki", 0xffbdb76b);		
		mColors.put("khaki", 0xfff0e68c);		
		mColors.put("navajowhite", 0xffffdead);		
		mColors.put("bisque", 0xffffe4c4);		
		mColors.put("moccasin", 0xffffe4b5);		
		mColors.put("peachpuff", 0xffffdab9);		
		mColors.put("darkslategray", 0xff2f4f4f);		
		mColors.put("darkgreen", 0xff006400);		
		mColors.put("darkolivegreen", 0xff556b2f);		
		mColors.put("forestgreen", 0xff228b22);		
		mColors.put("olivedrab", 0xff6b8e23);		
		mColors.put("green", 0xff008000);		
		mColors.put("mediumseagreen", 0xff3cb371);		
		mColors.put("seagreen", 0xff2e8b57);		
		mColors.put("lightseagreen", 0xff20b2aa);		
		mColors.put("teal", 0xff008080);		
		mColors.put("mediumaquamarine", 0xff66cdaa);		
		mColors.put("olive", 0xff808000);		
		mColors.put("darkseagreen", 0xff8fbc8b);		
		mColors.put("yellowgreen", 0xff9acd32);		
		mColors.put("limegreen", 0xff32cd32);		
		mColors.put("lightgreen", 0xff90ee90);		
		mColors.put("lime", 0xff00ff00);		
		mColors.put("greenyellow", 0xffadff2f);		
		mColors.put("chartreuse", 0xff7fff00);		
		mColors.put("lawngreen", 0xff7cfc00);		
		mColors.put("palegreen", 0xff98fb98);		
		mColors.put("springgreen", 0xff00ff7f);		
		mColors.put("mediumspringgreen", 0xff00fa9a);		
		mColors.put("aquamarine", 0xff7fffd4);		
		mColors.put("navyblue", 0x4b4b4b);		
		mColors.put("navy", 0xff000080);		
		mColors.put("mediumturquoise", 0xff48d1cc);		
		mColors.put("darkcyan", 0xff008b8b);		
		mColors.put("darkturquoise", 0xff00ced1);		
		mColors.put("turquoise", 0xff40e0d0);		
		mColors.put("paleturquoise", 0xffafeeee);		
		mColors.put("cyan", 0xff00ffff);		
		mColors.put("darkslateblue", 0xff483d8b);		
		mColors.put("darkblue", 0xff00008b);		
		mColors.put("midnightblue", 0xff191970);		
		mColors.put("indigo", 0xff4b0082);		
		mColors.put("lightslategray", 0xff778899);		
		mColors.put("steelblue", 0xff4682b4);		
		mColors.put("slateblue", 0xff6a5acd);		
		mColors.put("cadetblue", 0xff5f9ea0);		
		mColors.put("mediumblue", 0xff0000cd);		
		mColors.put("royalblue", 0xff4169e1);		
		mColors.put("mediumslateblue", 0xff7b68ee);		
		mColors.put("blue", 0xff0000ff);		
		mColors.put("cornflowerblue", 0xff6495ed);		
		mColors.put("dodgerblue", 0xff1e90ff);		
		mColors.put("deepskyblue", 0xff00bfff);		
		mColors.put("skyblue", 0xff87ceeb);		
		mColors.put("lightskyblue", 0xff87cefa);		
		mColors.put("lightblue", 0xffadd8e6);		
		mColors.put("lightsteelblue", 0xffb0c4de);		
		mColors.put("powderblue", 0xffb0e0e6);		
		mColors.put("mediumvioletred", 0xffc71585);		
		mColors.put("purple", 0xff800080);		
		mColors.put("palevioletred", 0xffdb7093);		
		mColors.put("blueviolet", 0xff8a2be2);		
		mColors.put("violet", 0xffee82ee);		
		mColors.put("darkviolet", 0xff9400d3);		
		mColors.put("Fuchsia", 0xffff00ff);		
		mColors.put("darkorchid", 0xff9932cc);		
		mColors.put("orchid", 0xffda70d6);		
		mColors.put("mediumpurple", 0xff9370db);		
		mColors.put("plum", 0xffdda0dd);		
		mColors.put("mediumorchid", 0xffba55d3);		
		mColors.put("thistle", 0xffd8bfd8);		
		mColors.put("lavender", 0xffe6e6fa);				
		mColors.put("black", 0xff000000);		
		mColors.put("dimgray", 0xff696969);		
		mColors.put("gray", 0xff808080);		
		mColors.put("slategray", 0xff708090);		
		mColors.put("darkgray", 0xffa9a9a9);		
		mColors.put("silver", 0xffc0c0c0);		
		mColors.put("lightgrey", 0xffd3d3d3);		
		mColors.put("gainsboro", 0xffdcdcdc);		
		mColors.put("blanchedalmond", 0xffffebcd);
		mColors.put("antiquewhite", 0xFFFAEBD7);
		mColors.put("papayawhip", 0xFFFFEFD5);
		mColors.put("linen", 0xFFFAF0E6);
		mColors.put("beige", 0xFFF5F5DC);
		mColors.put("oldlace", 0xfffdf5e6);
		mColors.put("cornsilk", 0xfffff8dc);
		mColors.put("lightgoldenrodyellow", 0xfffafad2);
		mColors.put("lightyellow", 0xffffffe0);
		mColors.put("lemonchiffon", 0xfffffacd);
		mColors.put("beige", 0xfff5f5dc);
		mColors.put("aliceblue", 0xfff0f8ff);
		mColors.put("lightcyan", 0xffe0ffff);
		mColors.put("azure", 0xfff0ffff);
		mColors.put("lavenderblush", 0xfffff0f5);
	}
	
	/**
	 * Applies each recorded tag to the runs in its half-open range and changes them in place. Tags
	 * are applied in the order they were opened, so where align, size, link or color ranges
	 * overlap, the later-opened inner tag wins. A tag that is never closed keeps contentEnd 0, and
	 * a self-closed tag has both bounds 0, so neither touches any run. The bounds check skips
	 * indexes outside the list.
	 */
	public ArrayList<RichObject> getRichObjects() {
		ArrayList<RichObject> contents = getContents();				
		ArrayList<UBBTag> tags = getTags();	
		if (tags != null) {
			int tagsSize = tags.size();
			for (int i = 0; i < tagsSize; i++) {
				UBBTag tag = tags.get(i);
				if (tag.name.equals("align")) {
					if (tag.value != null) {
						// Unknown align values fall back to 1, the same as left; center is 2 and
						// right is 3.
						int align = 1;
						if (tag.value.equals("left"))
							align = 1;
						else if (tag.value.equals("center"))
							align = 2;
						else if (tag.value.equals("right"))
							align = 3;
						for (int j = tag.contentStart; j < tag.contentEnd; j++) {
							if (j >= 0 && j < contents.size()) {
								RichObject richObj = contents.get(j);
								richObj.align = align;
							}
						}
					}
				} else if (tag.name.equals("img")) {					
					// The value is read as "w,h", so "[img=120,80]" gives 120 by 80. Both numbers
					// must parse and be positive, or the run's image size is left untouched.
					int w = 0, h = 0;
					if (tag.value != null && tag.value.length() > 0) {
						String size[] = tag.value.split(",");
						if (size.length > 1) {
							try {
								w = Integer.parseInt(size[0]);
								h = Integer.parseInt(size[1]);
							} catch (Exception e)
							{
								
							}
						}
					}
					
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							// image object
							richObj.type = 1;
							if (w > 0 && h > 0) {
								richObj.imgW = w;
								richObj.imgH = h;
							}
						}
					}
				} else if (tag.name.equals("size")) {					
					if (tag.value != null && tag.value.length() > 0) {
						// Only plain digit strings are used; a value such as "12px" leaves the
						// runs' size unchanged.
						if (TextUtils.isDigitsOnly(tag.value)) {
							int size;
							// Digits too long for an int throw NumberFormatException and fall back
							// to the largest level, 7.
							try {
								size = Integer.parseInt(tag.value);
							} catch (NumberFormatException e) {
								size = 7;
							}
							// Levels above 7 are capped, then levels 1 to 7 map to 8, 10, 12, 14,
							// 16, 24 and 34. For example, "[size=9]" gives 34. Level 0 matches no
							// case and is stored as 0.
							if (size > 7)
								size = 7;
							switch (size) {
							case 1:
								size = 8;
								break;
							case 2:
								size = 10;
								break;
							case 3:
								size = 12;
								break;
							case 4:
								size = 14;
								break;
							case 5:
								size = 16;
								break;
							case 6:
								size = 24;
								break;
							case 7:
								size = 34;
								break;
							}
							
							for (int j = tag.contentStart; j < tag.contentEnd; j++) {
								if (j >= 0 && j < contents.size()) {
									RichObject richObj = contents.get(j);
									richObj.size = size;						
								}
							}
						}
					}
				} else if (tag.name.equals("u")) {
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							richObj.underLine = true;						
						}
					}
				} else if (tag.name.equals("i")) {
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							richObj.italic = true;						
						}
					}
				} else if (tag.name.equals("strike")) {
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							richObj.strikeOut = true;						
						}
					}	
				} else if (tag.name.equals("b")) {
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							richObj.bold = true;						
						}
					}
				} else if (tag.name.equals("url")) {
					// link takes the raw tag value, which is null for a plain "[url]" with no '='.
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							richObj.link = tag.value;				
						}
					}
				} else if (tag.name.equals("color")) {
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							// parseColor returns 0 for a missing or unparsable value, so such a
							// tag writes 0 over any earlier color on these runs.
							richObj.color = parseColor(tag.value);				
						}
					}					
				} else if (tag.name.equals("backcolor")) {
					for (int j = tag.contentStart; j < tag.contentEnd; j++) {
						if (j >= 0 && j < contents.size()) {
							RichObject richObj = contents.get(j);
							richObj.bgClr = parseColor(tag.value);				
						}
					}
				}
			}
		}
		
		return contents;
	}
	
	/**
	 * Looks up the exact name in mColors first, and otherwise parses hex with an optional leading
	 * '#' and alpha forced to ff. For example, "#00ff00" gives 0xff00ff00. Null, empty or
	 * unparsable text gives 0.
	 */
	private int parseColor(String colorText) {
		int color = 0;
		if (colorText != null && colorText.length() != 0) {
			Integer clrValue = mColors.get(colorText);
			if (clrValue != null) {
				color = clrValue;				
			} else {
				int pos = 0;
				if (colorText.startsWith("#"))
					pos = 1;
				try {
					color = 0xff000000 | Integer.parseInt(colorText.substring(pos), 16);
				} catch (Exception e) {
					
				}
			}				
		}
		return color;
	}
	
	private ArrayList<UBBTag> getTags() {
		return mTags;
	}
	
	private ArrayList<RichObject> getContents() {
		return mContents;
	}
	
	/**
	 * Returns false with everything empty for an empty string, and true otherwise; ubb must not be
	 * null because its length is read first. Example: "a[b]x[/b]c" yields the runs "a", "x" and
	 * "c" plus a b tag with range 1 to 2, so only "x" is bold.
	 */
	public boolean parse(String ubb) {
		clear();
		int len = ubb.length();
		boolean result = false;
		if (len > 0) {			
			String source = new String(ubb);
			int p = 0;
			int lastEnd = p;
			while (p != -1) {
			    p = source.indexOf('[', p);
			    if (p == - 1)
			    	break;				    	
		    	
		    	boolean []isStartTag = new boolean[1];
		    	String name = nextTag(source, p, isStartTag);		    	
		    	// A '[' that starts no recognized tag stays as text: p steps past it while lastEnd
		    	// stays put, so it is folded into the next run.
		    	if (name == null) {
		    		p++;
		    		continue;
		    	}
		    	
		    	String text = null;
		    	// Text between the previous tag's ']' and this '[' becomes one run; adjacent tags
		    	// add no empty run.
		    	if (p > lastEnd) 		    		
		    		text = source.substring(lastEnd, p);
		    	if (text != null) {
		    		RichObject rs = new RichObject();
	    			rs.string = text;
	    			mContents.add(rs);
		    	}
		    	
		    	// nextTag has already confirmed that a ']' follows. When that ']' is the last
		    	// character, lastEnd becomes -1 so no empty trailing run is added.
		    	lastEnd = source.indexOf(']', p);
		    	if (lastEnd != -1) {
		    		if (++lastEnd == len)
		    			lastEnd = -1;
		    	}
		    	
		    	// The range of the nearest open tag with the same name ends at the current run
		    	// count, so it covers the runs added since it opened. An end tag with no open
		    	// match is dropped.
		    	if (!isStartTag[0]) {
		    		UBBTag t1 = null;
		    		int i;
		    		int count = mTagsStack.size();
		    		for (i = count - 1; i >= 0; i--) {
		    			t1 = mTagsStack.get(i);
		    			if (t1.name.equals(name)) 
		    				break;
		    		}
		    		if (i >= 0) {
		    			t1.contentEnd = mContents.size();
		    			t1.closed = true;
		    			mTagsStack.remove(i);
		    		}
		    	} else {
		    		UBBTag tag = new UBBTag();
		    		tag.parse(source.substring(p));
		    		
		    		// A tag ending in "/]" is self-closed and gets no range. Otherwise its range
		    		// starts at the current run count and the tag waits on the stack for its end
		    		// tag.
		    		if (!tag.closed) {
		    			int size = mContents.size();
		    			tag.contentStart = size;
		    			mTagsStack.add(tag);	
		    			mTags.add(tag);
		    		} else {
		    			mTags.add(tag);
		    		}		    		  
		    	}
		    	// The scan advances by one character; this tag's own text is skipped because
		    	// lastEnd already points past its ']'.
		    	p++;
		    }
		    
		    // Text after the last tag becomes the final run. With no tags at all, lastEnd is still
		    // 0, so the whole string becomes a single run.
		    if (lastEnd != -1) {
		    	String text = source.substring(lastEnd);
		    	if (text != null) {
		    		RichObject rs = new RichObject();
	    			rs.string = text;
	    			mContents.add(rs);
		    	}
		    }
		    
		    result = true;	
		}
		
		return result;
	}
	
	/**
	 * Joins the run strings and puts a fixed placeholder in place of each image run. In this class
	 * type is set to 1 only by getRichObjects, so that must run first for the placeholder to
	 * appear.
	 */
	public String getText() {
		String strText = "";
		int count = mContents.size();
		for (int i = 0; i < count; ++i) {
			RichObject p = mContents.get(i);
			if (p.type == 0) {
				RichObject text = p;
				if (text != null && text.string != null) {
					strText += text.string;
				}
			} else if (p.type == 1) {				
				strText += "[图片]";
			}
		}
		
		return strText;
	}
	
	/**
	 * Tries the position as a start tag, then as an end tag, and reports which one through
	 * isStartTag[0]. It returns null when the position is neither, leaving the flag false.
	 */
	String nextTag(String source, int pos, boolean[]isStartTag) {
    	String name = null;
    	
    	if (source != null) {
	    	isStartTag[0] = true;
	    	name = getStartTag(source, pos);
	    	if (name != null) 
	    		return name;
	    	
	    	isStartTag[0] = false;
	    	name = getEndTag(source, pos);
	    	if (name != null) 
	    		return name;
    	}
    	
    	return name;
    }
    
	String getStartTag(String source, int pos) {
    	int end;
    	String name = null;
    	
    	// A start tag needs a character in the 'A' to 'z' range right after '[' and a later ']'.
    	// Its name runs up to the first '=' when that comes before the ']'.
    	if (pos != -1 && pos + 1 < source.length() && source.charAt(pos + 1) >= 'A' && source.charAt(pos + 1) <= 'z') {
	    	end = source.indexOf(']', pos);
		    if (end != -1) {
		    	int t = source.indexOf('=', pos);
		    	if (t != -1 && t < end)
		    		end = t;
		    	
		    	// end - pos counts the '[' too, so names must be 1 to 18 characters long. For
		    	// example, "[b]" gives 2 and "[color=red]" gives 6.
		    	if ((end - pos) <= 1 || (end - pos) >= 20)
		    		return null;
		    	
            	name = source.substring(pos + 1, end);
    		    if (mUsefulTags.indexOf(name) != -1) {
    		    	return name;
    		    }
		    }		    
    	}
    	
    	return null;
    }
    
    String getEndTag(String source, int pos) {
    	int end;
    	String name = null;
    	    	
    	// An end tag is "[/" plus a name up to the next ']'. Every character of the name must lie
    	// between 'A' and 'z' and the name must occur in mUsefulTags, so "[/color]" yields
    	// "color".
    	if (pos != -1 && pos + 1 < source.length() && source.charAt(pos + 1) == '/') {
	    	end = source.indexOf(']', pos);
		    if (end != -1 && pos != -1) {
    		    name = source.substring(pos +2, end);
    		    if (name != null) {
	    			int len = name.length();
	    			int i = 0;
	    			for (; i < len; i++) {
	    				char c = name.charAt(i);
	    				if (c < 'A' || c > 'z')
		    				break;
	    			}
	    			if (i == len && mUsefulTags.indexOf(name) != -1) {
	    				return name;
	    			}
    	    	}
		    }    		    
    	}
	    
	    return null;
    }
    
    
	/**
	 * Holds one tag: its name and value, the half-open range of runs it covers, and closed. closed
	 * is set by parse for self-closed tags and for start tags once their end tag is found.
	 */
	public static class UBBTag
	{		
		public String name;
		public String value;					
		public int contentStart;
		public int contentEnd;
		public boolean closed;
		
		public String getValue() {
			return value;			
		}
		
		/**
		 * source must start at the tag's '[', and only text up to the first ']' is read.
		 * "[img=120,80]" gives the name img and the value "120,80"; with no '=' the value stays
		 * null.
		 */
		public void parse(String source) {
			if (source == null || source.length() == 0)
				return;

			int start = 0;
			int end = source.indexOf(']');
			if (end != -1) {
				// A '/' just before ']' marks the tag as self-closed. Because source starts with
				// '[', end is at least 1, so end - 1 is a valid index.
				if (source.charAt(end - 1) == '/') 
		    		closed = true;

		    	int p1 = source.indexOf('[', start);
		    	int p2 = end, p3 = end;
		    	int p = source.indexOf('=', start);
		    	if (p != -1 && p < end)
		    		p2 = p;

		    	if (p1 != -1 && p2 > p1) {
		    		name = source.substring(p1 + 1, p2);
		    		p1 = source.indexOf('=', start);
		        	if (p1 != -1 && p1 < end) 
		        		value = source.substring(p1 + 1, p3);
		    	}
			}			
		}
	}
}

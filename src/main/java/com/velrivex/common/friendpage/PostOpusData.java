/*
 * Serializable value holder for a post's image path, tags, content and state, whose toString
 * prints the tags array element by element.
 */
package com.velrivex.common.friendpage;

import java.io.Serializable;
import java.util.Arrays;

public class PostOpusData implements Serializable {
	private static final long serialVersionUID = -4459456322978324926L;
	public String imgPath;
	public String[] tags;
	public String content;
	
	public int state;

	@Override
	public String toString() {
		return "PostOpusData [imgPath=" + imgPath + ", tags="
				+ Arrays.toString(tags) + ", content=" + content + ", state="
				+ state + "]";
	}
}

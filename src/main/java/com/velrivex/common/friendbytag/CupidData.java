/*
 * Holds one user's profile for tag-based matching on top of PageDataInfo.ResultMessage: identity,
 * signature, location, follow and level fields, an image list, operate fields and the tags shared
 * with the viewer.
 */
package com.velrivex.common.friendbytag;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;

public class CupidData extends PageDataInfo.ResultMessage{
	
	/**
	 * Groups avatar, state flags and their display text as plain strings.
	 */
	public static class cupidstate{
		public String avatar;
		public String care_state;
		public String like_state;
		public String state;
		public String text_show;
		public String text;
	}
	
	public ArrayList<PageDataInfo.UserTag> sametags;
	public String uid;
	public String nickname = "";  //昵称
	public String signature;  //签名
	public String location_name;   //地区名称
	public String location_id;
	public String follow_state;  //关注状态
	public String state;
	public String level;
	public String kol;
	public String sex;
	public String img_show[];
	public boolean isgetinfo;
	public String result_message;
	
	
	
	public String operate;
	public String operate_text;
	
	
	
	
}

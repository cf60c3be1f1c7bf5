/*
 * Holds one user entry from a server result: id, avatar, location name and distance, follow state
 * and its details, level, sex, tags, signature, text and an image array, on top of the fields of
 * the server API's ResultMessage type.
 */
package com.velrivex.common.meetpage;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;

public class foodieData extends PageDataInfo.ResultMessage {
	
	public String userId;
	public String avatar;
	public PageDataInfo.FollowDetail follow_state_detail;
	public String location_name;
	public String follow_state;
	public String username;
	public String level;
	public String distance;
	public boolean attention_state;
	public String kol;
	public String sex;
	public String is_popup;
	public String text;
	public ArrayList<PageDataInfo.UserTag> tags;
	public String sign;
	public String[] imagedata;
}

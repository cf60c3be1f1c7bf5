/*
 * Holds one match-list entry on top of PageDataInfo.ResultMessage: user id, nickname, avatar, sex,
 * time and unread flag.
 */
package com.velrivex.common.friendbytag;

import com.velrivex.common.serverapi.PageDataInfo;

public class CupidMatchListData extends PageDataInfo.ResultMessage{
	public String nickname; //昵称
	public String avatar; //头像
	public String sex; //性别
	public String time;
	public String is_unread;
	public String user_id;
	public String kol;
}

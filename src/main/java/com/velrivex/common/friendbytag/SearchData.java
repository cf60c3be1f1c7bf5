/*
 * Holds one search response on top of PageDataInfo.ResultMessage: four lists, for tags, users,
 * threads and circles, and four boolean flags named to match them. It has no behavior.
 */
package com.velrivex.common.friendbytag;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;

public class SearchData extends PageDataInfo.ResultMessage {
	public ArrayList<PageDataInfo.UserTag> tags;		//标签
	public ArrayList<foodieData> users;	//用户
	public ArrayList<CircleInfo.MyThreadInfomation> threads;		//话题
	public ArrayList<CircleInfo.Circlemessage> quans;				//圈子
	
	public boolean morequan;
	public boolean morethread;
	public boolean moretag;
	public boolean moreuser;
}

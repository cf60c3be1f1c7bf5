/*
 * Holds the data behind the user's own profile screen: the user record, show, care and fan counts,
 * the new-fan count, credit info, image lists, visitors, tags, styles, a UI element and two flags.
 * It extends ResultMessage.
 */
package com.gardenix.common.mypage;

import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.CreditInfo;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.common.serverapi.PageDataInfo.UiMineElement;
import com.gardenix.common.serverapi.PageDataInfo.UserTag;
import com.gardenix.common.serverapi.PageDataInfo.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

public class MyInfo extends ResultMessage{
	public PageDataInfo.UserInfo mInfo;
	public String mShowCount;
	public String mCareCount;
	public String mFansCount;
	public int newFansCount;
	public CreditInfo ccInfo;
	
	/**
	 * The lists start empty instead of null, so callers can add to them or iterate over them
	 * directly.
	 */
	public List<String> imgPagers = new ArrayList<String>();
	public List<String> imgs = new ArrayList<String>();
	public List<PageDataInfo.VisitorInfo> mVisitors = new ArrayList<VisitorInfo>();
	
	public List<UserTag> mTags = new ArrayList<UserTag>();
	public List<String> styles = new ArrayList<String>();
	public UiMineElement element;
	public boolean isShield;
	public int is_popup;
	
	/**
	 * Lists every field except isShield and is_popup.
	 */
	@Override
	public String toString() {
		return "MyInfo [mInfo=" + mInfo + ", mShowCount=" + mShowCount
				+ ", mCareCount=" + mCareCount + ", mFansCount=" + mFansCount
				+ ", newFansCount=" + newFansCount + ", ccInfo=" + ccInfo
				+ ", imgPagers=" + imgPagers + ", imgs=" + imgs
				+ ", mVisitors=" + mVisitors + ", mTags=" + mTags
				+ ", styles=" + styles + ", element=" + element + "]";
	}
}

/*
 * Holds one user's profile response as plain public fields on top of PageDataInfo.ResultMessage,
 * with the counts kept as strings and several lists of images, tags and visitors.
 */
package com.velrivex.common.mypage;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

public class MyInfo extends PageDataInfo.ResultMessage {

	public String mShowCount;// 秀客
	public String mFansCount;// 粉丝
	public String mCareCount;// 关注
	public int is_popup;//是否需要显示高级认证弹窗
	public PageDataInfo.UserInfo mInfo;// 基本用户信息
	public PageDataInfo.FollowStateInfo followState;//是否相互关注了

	/**
	 * 新增粉丝数
	 */
	public int newFansCount;

	public List<String> imgPagers = new ArrayList<String>();// 大图列表
	public List<String> styles = new ArrayList<String>();// 风格列表
	public List<String> imgs = new ArrayList<String>();

	public int my_quan_num;
	public int my_show_num;

	public List<PageDataInfo.VisitorInfo> mVisitors = new ArrayList<PageDataInfo.VisitorInfo>();// 前三访问用户列表
	public List<PageDataInfo.UserTag> common_like_tags = new ArrayList<PageDataInfo.UserTag>();// 共同喜欢的标签列表
	public List<PageDataInfo.UserTag> mTags = new ArrayList<PageDataInfo.UserTag>();// 我喜欢的标签列表
	/**
	 * circleImgs and showImgs start as null, unlike the lists above, which start empty, so readers
	 * must check them before iterating.
	 */
	public List<PageDataInfo.CircleImagesInfo> circleImgs;// 封面列表
	public List<String> showImgs;// Show吧封面列表
	public boolean isShield;//是否被我屏蔽
	public PageDataInfo.CreditInfo ccInfo;//个人信用
	
	public PageDataInfo.UiMineElement element;
}

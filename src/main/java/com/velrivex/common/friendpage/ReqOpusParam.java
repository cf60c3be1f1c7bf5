/*
 * Holds the inputs of a request for a user's works list, with a field for its result.
 */
package com.velrivex.common.friendpage;

import com.velrivex.common.serverapi.PageDataInfo;

/**
 * 请求作品列表
 */
public class ReqOpusParam {
		public String userId;
		public String type;
		public String artId;
		public boolean isFirstLoad;
		public PageDataInfo.FriendsOpusListInfo result;
}

/*
 * Groups the public request fields with a slot for the friends opus list result.
 */
package com.gardenix.common.friendpage;

import com.gardenix.common.serverapi.PageDataInfo;

public class ReqOpusParam {
	public String type;
	public String userId;
	public String artId;
	public boolean isFirstLoad;
	public PageDataInfo.FriendsOpusListInfo result;
}

package com.velrivex.common.friendpage;

/**
 * isZan is an int flag, 1 or 0, not a boolean.
 */
public interface OnZanClickListener {
	/**点赞接口
	 * @param dynamic_feed_id 点赞的动态id
	 * @param isZan 1 点赞,  0取消点赞
	 */
	public void onZanClick(Object dynamic_feed_id, int isZan);
}

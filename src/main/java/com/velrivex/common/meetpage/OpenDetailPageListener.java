/*
 * Callback fired when an item in a list is opened; the caller decides what data holds.
 */
package com.velrivex.common.meetpage;

/**
 * 列表里的作品、帖子、活动被点开详情：data 为被点开的那一项（或它的模板id）。
 */
public interface OpenDetailPageListener {
	void onOpenDetail(Object data);
}

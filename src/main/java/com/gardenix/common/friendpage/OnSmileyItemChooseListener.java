package com.gardenix.common.friendpage;

import com.gardenix.common.emoji.EmojiInfo;

/**
 * onClickDel is called for the delete entry, onItemChoose for any other smiley.
 */
public interface OnSmileyItemChooseListener {
	public void onItemChoose(EmojiInfo info);

	public void onClickDel();
}

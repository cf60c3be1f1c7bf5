/*
 * Callback that receives either a chosen smiley entry or a delete tap.
 */
package com.velrivex.common.friendpage;

import com.velrivex.common.emoji.EmojiInfo;

public interface OnSmileyItemChooseListener {
	public void onItemChoose(EmojiInfo info);

	public void onClickDel();
}

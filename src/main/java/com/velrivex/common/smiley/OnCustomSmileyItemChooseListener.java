/*
 * Callback fired with the chosen smiley when the user picks one from the custom smiley panel.
 */
package com.velrivex.common.smiley;

/**
 * 自定义表情面板里选中一个表情
 */
public interface OnCustomSmileyItemChooseListener {
	public void onItemChoose(SmileyInfo info);
}

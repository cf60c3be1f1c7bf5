/*
 * Callback a page fires once its job is done, as EditProvincePage does.
 */
package com.velrivex.common.mypage;

/**
 * 完成回调：页面做完一件事（刷新、选择、修改）后通知打开它的一方
 */
public interface OnCompleteListener {
	public void onComplete();
}

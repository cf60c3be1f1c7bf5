package com.velrivex.common.friendpage;

import android.view.View;

/**
 * Any number of extra values may be passed, including none.
 */
public interface OnSomethingClickListener {
	/**点击接口
	 * @param v 点击的view，如果是某个具体的item，就拿到item的具体数据
	 * @param object 传一个Object, 用以获取点击某个内容的具体数据
	 */
	public void onClick(View v, Object... object);
}

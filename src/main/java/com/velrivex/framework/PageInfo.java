/*
 * toString prints pid, a space, then name, so 5 and Main give "5 Main".
 */
package com.velrivex.framework;

/**
 * 打开或关闭的页面：页面id（PageLoader 的编号，没有时为-1）与页面类名。
 */
public class PageInfo {
	public int pid;
	public String name;

	public PageInfo(int pid, String name) {
		this.pid = pid;
		this.name = name;
	}

	@Override
	public String toString() {
		return pid + " " + name;
	}
}

/*
 * Base for full-screen pages: each page gets its id from PageLoader and reports its start and end
 * to ThirdPartyStat under that id. Statistics info passed to setTongJiInfo is stamped with the
 * page id and sent to TongJi when the page starts, or at once if the page has already started and
 * the info differs from what it held. Lifecycle and key hooks do nothing by default, and the
 * boolean ones return false, meaning not intercepted.
 */
package com.velrivex.framework;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.TongJi;

import java.util.HashMap;

abstract public class BasePage extends RelativeLayout implements IPage {

	/**
	 * With -1, page start and end are not reported to ThirdPartyStat.
	 */
	private int mPid = -1;
	/**
	 * Set by onStart and not cleared in this class; it decides whether setTongJiInfo reports
	 * straight away.
	 */
	private boolean mStarted = false;
	private TongjiModeInfo mTongjiModeInfo;

	public BasePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public BasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public BasePage(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) {
		mPid = PageLoader.getPid(this);
	}
		
	public void setTongJiInfo(TongjiModeInfo tm) {
		if (tm != null) {
			tm.pid = getPid() + "";
		}
		// Comparing by key avoids resending info whose fields all match the current info, even
		// when it is a new object.
		if (tm != null && !isEqual(tm, mTongjiModeInfo) && mStarted) {
			TongJi.addTongjiMode(tm);
		}
		mTongjiModeInfo = tm;
	}
	
	public int getPid() {
		return PageLoader.getPid(this);
	}

	/**
	 * Two nulls count as equal; one null and one non-null do not.
	 */
	private boolean isEqual(TongjiModeInfo tm,  TongjiModeInfo tm2) {
		if (tm != null && tm2 != null) {
			String key1 = getKey(tm);
			String key2 = getKey(tm2);
			if (key1.equals(key2)) {
				return true;
			}
		}
		if (tm == tm2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fields are joined with no separator, and a null field adds the text "null".
	 */
	private String getKey(TongjiModeInfo tm) {
		String key = "";
		key += tm.mid;
		key += tm.did;
		key += tm.pid;
		key += tm.uid;
		key += tm.vid;
		key += tm.rmid;
		key += tm.rm;
		return key;
	}
	
	public void setParams(HashMap<String, String> params) {
		
	}

	/**
	 * 宿主或相册选好的文件（嵌入版圈子由 AppContext 交给最上面的页面）
	 */
	public void onPageResult(int type, String[] paths, HashMap<String, Object> params) {
		
	}
	
	public boolean onBack() {
		return false;
	}
	
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onClose() {
		
	}
	
	@Override
	public void onStop() {
		if (mPid != -1) {
			ThirdPartyStat.onPageEnd(getContext(), String.valueOf(mPid));
		}
	}

	@Override
	public void onStart() {
		if (mTongjiModeInfo != null) {
			TongJi.addTongjiMode(mTongjiModeInfo);
		}
		mStarted = true;
		
		if (mPid != -1)
			ThirdPartyStat.onPageStart(getContext(), String.valueOf(mPid));
	}
	
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onRestore() {
		
	}

	@Override
	public Object callMethod(String name, Object... params) {
		return Utils.callMethod(this, name, params);
	}

}

/*
 * Abstract base for pages that gives every IPage lifecycle callback a do-nothing default and adds
 * page statistics. At construction it looks up its page id from PageLoader and reports a page
 * start to ThirdPartyStat; onClose reports the matching end. It also holds one statistics mode
 * info, which is sent to TongJi.addTongjiMode in onStart, or at once when a different info is set
 * after start. callMethod hands a method name and its arguments to Utils.callMethod with this page
 * as the target.
 */
package com.gardenix.framework;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.garnefen.circle.TongJi;
import com.gardenix.common.statistics.ThirdPartyStat;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.HashMap;

public abstract class BasePage extends RelativeLayout implements IPage {
	/**
	 * Page id captured once at construction; -1 skips both the page start and page end statistics
	 * calls.
	 */
	private int mPid = -1;
	private TongjiModeInfo mTongjiModeInfo;
	/**
	 * Set by onStart and never cleared here, so after the first start each new, differing info is
	 * submitted at once.
	 */
	private boolean mStarted = false;
	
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
		if (mPid != -1) {
			ThirdPartyStat.onPageStart(context, String.valueOf(mPid));
		}
	}
	
	public void setTongJiInfo(TongjiModeInfo info) {
		// Overwrites the caller's pid with this page's current id, so the key comparison below
		// includes it.
		if (info != null)
			info.pid = ""+getPid();
		// Before onStart the info is only stored and onStart submits it; after start, submission
		// is skipped when the key matches the info already stored.
		if (info != null && !isEqual(info, mTongjiModeInfo) && mStarted)
			TongJi.addTongjiMode(info);
		mTongjiModeInfo = info;
	}
	
	public int getPid() {
		return PageLoader.getPid(this);
	}
	
	private boolean isEqual(TongjiModeInfo info1, TongjiModeInfo info2) {
		// Two non-null infos match when their concatenated keys are equal; otherwise only the same
		// reference, including both null, counts as a match.
		if (info1 != null && info2 != null) {
			String key1 = getKey(info1);
			String key2 = getKey(info2);
			if (key1.equals(key2)) {
				return true;
			}
		}
		if (info1 == info2)
			return true;
		return false;
	}

	private String getKey(TongjiModeInfo info) {
		// Fields are appended with no separator, and a null field adds the text null.
		String key = "";
		key += info.mid;
		key += info.did;
		key += info.pid;
		key += info.uid;
		key += info.vid;
		key += info.rmid;
		key += info.rm;
		return key;
	}

	public void setParams(HashMap<String, String> result) {
		
	}

	@Override
	public boolean onBack() {
		return false;
	}
	
	@Override
	public void onStop() {
		
	}

	@Override
	public void onStart() {
		// Each onStart call submits whatever info was stored beforehand.
		if (mTongjiModeInfo != null)
			TongJi.addTongjiMode(mTongjiModeInfo);
		mStarted = true;
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClose() {
		// Uses the same id that was passed to onPageStart, since mPid is not refreshed after
		// construction.
		if (mPid != -1) {
			ThirdPartyStat.onPageEnd(getContext(), String.valueOf(mPid));
		}
	}

	@Override
	public void onRestore() {
		
	}
	
	@Override
	public Object callMethod(String method, Object... params) {
		return Utils.callMethod(this, method, params);
	}

}

/*
 * Lifecycle callbacks that the hosting Activity forwards to a page. Besides the Activity's own
 * stages, a page gets onShow and onHide, plus saving and restoring its state through Bundles. The
 * key, result and permission callbacks report back whether the page handled them.
 */
package cn.garmevio.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

/**
 * 页面生命周期，由承载页面的 Activity 转发。返回 boolean 的方法返回 true 表示已处理。
 * onActivityResult_2 避开 View 自带的同名隐藏方法（与 com.velrivex.framework.IPage 相同）。
 */
public interface PageLifecycle
{
	void onCreate(Bundle savedInstanceState);

	void onResume();

	void onPause();

	void onSaveState(Bundle outState);

	void onStop();

	void onDestroy();

	void onRestoreState(Bundle savedState);

	void onShow();

	void onHide();

	boolean onPageKeyDown(int keyCode, KeyEvent event);

	boolean onPageKeyUp(int keyCode, KeyEvent event);

	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);

	boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}

/*
 * Callbacks a page receives from its host for lifecycle, back presses, activity results and key
 * events, on top of the module contract.
 */
package com.velrivex.framework;

import android.content.Intent;
import android.view.KeyEvent;

import com.velrivex.framework.module.IModule;

public interface IPage extends IModule {

	void onStart();
	
	void onPause();
	
	void onResume();
	
	void onStop();
	
	void onClose();
	
	void onRestore();
	
	// 这个函数的返回含义为“是否拦截”
	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	
	boolean onBack();

	boolean onActivityKeyDown(int keyCode, KeyEvent event);
	
	boolean onActivityKeyUp(int keyCode, KeyEvent event);

}

/*
 * Supplies a FrameLayout-based page whose PageLifecycle callbacks all have empty bodies, so a
 * subclass overrides only the hooks it needs. The three constructors pass straight through to
 * FrameLayout, so pages can be built in code or inflated from XML. The lifecycle, state and
 * show/hide hooks do nothing here, and the key, activity-result and permission hooks report the
 * event as not handled.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BasePage extends FrameLayout implements PageLifecycle
{
	public BasePage(@NonNull Context context)
	{
		super(context);
	}

	public BasePage(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BasePage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onSaveState(Bundle outState)
	{

	}

	@Override
	public void onStop()
	{

	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public void onRestoreState(Bundle savedState)
	{

	}

	@Override
	public void onShow()
	{

	}

	@Override
	public void onHide()
	{

	}

	/**
	 * Returns false, meaning the key was not handled; the key-up, activity-result and permission
	 * hooks below do the same.
	 */
	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		return false;
	}

	/**
	 * Not part of PageLifecycle, since it carries no override; it does nothing here and is open
	 * for subclasses to redefine.
	 */
	public void reset()
	{

	}
}

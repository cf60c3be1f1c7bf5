/*
 * Gives activities one setup hook. onCreate first runs FragmentActivity's own creation and then
 * calls the subclass's onInit with the same Bundle. The subclass usually calls setLayout from
 * onInit to install its content view.
 */
package app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity 基类：onCreate 之后调用子类的 onInit，子类用 setLayout 设置内容布局。
 */
public abstract class FriendHeadView extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the window and any restored fragments already exist. A
		// recreated activity runs onInit again with its saved Bundle.
		onInit(savedInstanceState);
	}

	protected abstract void onInit(Bundle savedInstanceState);

	protected void setLayout(int layoutResId)
	{
		setContentView(layoutResId);
	}
}

/*
 * Hosts the integration screen. onInit sets the layout and puts one IntegrationFragment in its
 * container. finish plays a left-in, right-out transition, and onDestroy releases the shared
 * IntegrationManager singleton.
 */
package com.elnenor.integration.activity;

import app.base.FriendHeadView;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnenor.integration.IntegrationResources;
import com.elnenor.integration.fragment.IntegrationFragment;
import com.elnenor.integration.manager.IntegrationManager;

public class IntegrationActivity extends FriendHeadView
{
	@Override
	protected void onInit(Bundle savedInstanceState)
	{
		setLayout(IntegrationResources.Layout.activity_other_integration);

		initFragment();
		initViews();
		initListeners();
	}

	private void initFragment()
	{
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		// When the activity is rebuilt from saved state, the fragment manager restores the
		// fragment already in the container, so returning here avoids stacking a second copy.
		if (supportFragmentManager.findFragmentById(IntegrationResources.Id.container_integration) != null)
		{
			return;
		}
		IntegrationFragment integrationFragment = new IntegrationFragment();
		supportFragmentManager.beginTransaction().add(IntegrationResources.Id.container_integration, integrationFragment).commit();
	}

	private void initViews()
	{

	}

	private void initListeners()
	{

	}

	@Override
	public void finish()
	{
		super.finish();
		// Called right after super.finish so that these enter and exit animations replace the
		// default ones for this closing transition.
		overridePendingTransition(IntegrationResources.Anim.anim_in_left, IntegrationResources.Anim.anim_out_right);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		IntegrationManager.getInstance().release();
	}
}

/*
 * A broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package com.velrivex.common.mqtt_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackGroundMsgDeamonReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

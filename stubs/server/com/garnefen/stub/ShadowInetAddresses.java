package com.garnefen.stub;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the run's network setting (README, "Stand-ins"): under Robolectric, the host here,
 * InetAddresses.isNumericAddress resolves names and calls every known host numeric, which makes the
 * Aliyun OSS SDK refuse an https:// endpoint named by host. As on a device, only a literal address is
 * numeric. Listed in src/test/resources/robolectric.properties.
 */
@Implements(value = InetAddresses.class, minSdk = 29)
public class ShadowInetAddresses {
	@Implementation
	protected static boolean isNumericAddress(String address) {
		return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.matches("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");
	}
}

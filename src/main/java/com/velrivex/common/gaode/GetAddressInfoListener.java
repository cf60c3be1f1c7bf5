/*
 * Callback that delivers a chosen place's coordinates, name, address and an error code.
 */
package com.velrivex.common.gaode;

public interface GetAddressInfoListener {
	public void OnComplete(double lat,double lon, String name,String address, int errorCode);
}

/*
 * Receives the results WeChat returns through an intent, passes each response to ShareCore and
 * finishes at once, so the page never stays on screen. onNewIntent covers delivery to an instance
 * that is still alive. Requests that WeChat starts are ignored.
 */
package com.garnefen.circle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrivex.common.share.ShareCore;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信授权登录、分享的结果由微信打开这个页面送回，交给 ShareCore 后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = WXAPIFactory.createWXAPI(this, ShareCore.WEIXIN_APP_ID);
		mApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
		mApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		ShareCore.getInstance(null).onWeiXinResp(resp);
	}
}

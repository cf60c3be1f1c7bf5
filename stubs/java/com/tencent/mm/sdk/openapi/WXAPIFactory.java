/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (a sign-in/share service not served by Maven
 * Central, no WeChat client here): hands out an IWXAPI that plays an installed client. Once the app
 * id is registered, sendReq answers as the client does, by starting the app's
 * "<package>.wxapi.WXEntryActivity" with an answer intent that handleIntent turns into onResp:
 * an authorisation gets a SendAuth.Resp whose code is this device's WeChat account (the system
 * property "weixin.code" when set, else one made once per device and kept in the app's
 * preferences); a share with a message is answered ERR_OK and kept in sharedMessages.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
	public static final List<WXMediaMessage> sharedMessages = new ArrayList<WXMediaMessage>();
	private static final String TYPE = "wx_standin_type", ERR = "wx_standin_errcode", CODE = "wx_standin_code",
			STATE = "wx_standin_state", TRANSACTION = "wx_standin_transaction";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean isWXAppInstalled() {
				// This is always true here. The WeChat SDK checks whether the WeChat client
				// package is on the device.
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null && id.length() > 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || registered.length() == 0 || req == null) {
					return false;
				}
				Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(TRANSACTION, req.transaction);
				if (req instanceof SendAuth.Req) {
					answer.putExtra(TYPE, "auth").putExtra(ERR, BaseResp.ErrCode.ERR_OK).putExtra(CODE, deviceCode(context))
							.putExtra(STATE, ((SendAuth.Req) req).state);
				} else if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
					sharedMessages.add(((SendMessageToWX.Req) req).message);
					answer.putExtra(TYPE, "share").putExtra(ERR, BaseResp.ErrCode.ERR_OK);
				} else {
					return false;
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE)) {
					return false;
				}
				BaseResp resp;
				if ("auth".equals(intent.getStringExtra(TYPE))) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					auth.state = intent.getStringExtra(STATE);
					resp = auth;
				} else {
					resp = new BaseResp();
				}
				resp.errCode = intent.getIntExtra(ERR, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}

	static String deviceCode(Context context) {
		String code = System.getProperty("weixin.code");
		if (code != null && code.length() > 0) {
			return code;
		}
		SharedPreferences sp = context.getSharedPreferences("weixin_standin", Context.MODE_PRIVATE);
		code = sp.getString("code", null);
		if (code == null) {
			code = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			sp.edit().putString("code", code).commit();
		}
		return code;
	}
}

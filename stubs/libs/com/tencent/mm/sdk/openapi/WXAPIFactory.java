// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing goes to the WeChat app, a host app that
// cannot exist here, so the API only keeps the requests sent to it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI();
	}
}

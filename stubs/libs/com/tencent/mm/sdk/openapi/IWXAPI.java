// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing goes to the WeChat app, a host app that
// cannot exist here, so the API only keeps the requests sent to it.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IWXAPI {

	/** Every request sent through any API object, oldest first. */
	public static final List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	IWXAPI() {
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		sent.add(req);
		return true;
	}
}

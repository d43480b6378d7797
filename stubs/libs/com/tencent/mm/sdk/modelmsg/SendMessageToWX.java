// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing goes to the WeChat app, a host app that
// cannot exist here, so the API only keeps the requests sent to it.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	/** A request to send a message to a WeChat chat (scene 0). */
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

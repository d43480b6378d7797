// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing goes to the WeChat app, a host app that
// cannot exist here, so the API only keeps the requests sent to it.
package com.tencent.mm.sdk.modelmsg;

/** The shared message: its object (e.g. a WXTextObject) and description. */
public class WXMediaMessage {

	public Object mediaObject;
	public String description;
}

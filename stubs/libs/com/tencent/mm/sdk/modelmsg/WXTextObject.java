// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing goes to the WeChat app, a host app that
// cannot exist here, so the API only keeps the requests sent to it.
package com.tencent.mm.sdk.modelmsg;

/** A text to share. */
public class WXTextObject {

	public String text;
}

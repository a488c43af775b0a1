// Stand-in for the WeChat SDK, which no registry serves: a message to share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public Object mediaObject;
}

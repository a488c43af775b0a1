// Stand-in for the WeChat SDK, which no registry serves: a send request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public int scene;
		public WXMediaMessage message;
	}
}

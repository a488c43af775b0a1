// Stand-in for the WeChat SDK, which no registry serves: there is no WeChat app here, so sendReq
// logs what it was given (title, page url, scene) and returns true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXWebpageObject page = (WXWebpageObject) req.message.mediaObject;
				Log.i("WXAPI", "sendReq title=" + req.message.title + " url=" + page.webpageUrl
						+ " scene=" + req.scene);
				return true;
			}
		};
	}
}

// Stand-in for the WeChat open SDK (a share service that can't be had here). The handle it makes
// registers the app id and reports an API level that supports sharing to moments; once registered,
// sendReq keeps each request in sentRequests and openWXApp counts each opening in openings.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<SendMessageToWX.Req>();
	public static int openings;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			// A fixed value here; the SDK asks the installed WeChat and gives 0 when it is absent.
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean openWXApp() {
				if (registeredAppId == null) {
					return false;
				}
				openings++;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registeredAppId == null) {
					return false;
				}
				sentRequests.add(req);
				return true;
			}
		};
	}
}

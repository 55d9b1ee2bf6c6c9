// Stand-in for the WeChat open SDK (a share service that can't be had here): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean openWXApp();

	boolean sendReq(SendMessageToWX.Req req);
}

// Stand-in for the WeChat open SDK (a share service that can't be had here): a message to share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}

// Stand-in for the WeChat open SDK (a share service that can't be had here): a text to share.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}

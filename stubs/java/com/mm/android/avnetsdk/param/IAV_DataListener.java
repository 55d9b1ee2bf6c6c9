// Stand-in for the Dahua AVNetSDK stream data listener (a camera device SDK).
package com.mm.android.avnetsdk.param;

public interface IAV_DataListener {
	int onData(AV_HANDLE avHandle, byte[] buffer, int offset, int length, AV_MediaInfo mediaInfo, Object reserved);
}

// Stand-in for the Dahua AVNetSDK live-view connection listener (a camera device SDK).
package com.mm.android.avnetsdk.param;

public interface IAV_NetWorkListener {
	int onConnectStatus(AV_HANDLE avHandle, boolean bDisconnect, AV_HANDLE reconHandle, Object reserved);
}

// Stand-in for the Dahua AVNetSDK login connection listener (a camera device SDK).
package com.mm.android.avnetsdk.param;

public interface ConnectStatusListener {
	int onConnectStatus(AV_HANDLE avHandle, boolean reconnectResult, String childDevID, int nErrorID, Object reserved);
}

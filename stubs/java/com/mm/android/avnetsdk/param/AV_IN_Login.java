// Stand-in for the Dahua AVNetSDK login request (a camera device SDK).
package com.mm.android.avnetsdk.param;

public class AV_IN_Login {
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public boolean bReconnect;
	public ConnectStatusListener connStatusListener;
}

// Stand-in for the Dahua AVNetSDK pan/tilt/zoom request (a camera device SDK).
package com.mm.android.avnetsdk.param;

public class AV_IN_PTZ {
	public int nChannelID;
	public boolean bStop;
	public int nType;
}

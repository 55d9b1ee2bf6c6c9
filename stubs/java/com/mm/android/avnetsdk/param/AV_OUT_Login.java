// Stand-in for the Dahua AVNetSDK login result (a camera device SDK).
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public int nChannelCount;
}

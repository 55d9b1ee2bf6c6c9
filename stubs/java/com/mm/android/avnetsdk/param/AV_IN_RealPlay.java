// Stand-in for the Dahua AVNetSDK live-view request (a camera device SDK).
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

public class AV_IN_RealPlay {
	public int nChannelID;
	public int nSubType;
	public BasicGLSurfaceView playView;
	public IAV_DataListener dataListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_PlayerEventListener playerEventListener;
}

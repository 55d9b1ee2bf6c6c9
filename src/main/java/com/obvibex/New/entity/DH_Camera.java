/*
 * A plain holder of one camera's state for the imported network SDK: whether it is initialised,
 * the login and live-play handles, and the parameter objects for login, live play and PTZ. Other
 * code sets the public fields; dh_channerCount starts at -1.
 */
package com.obvibex.New.entity;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;

public class DH_Camera {
	public boolean dh_netSDKIsInit = false;
	public AV_HANDLE dh_log_handle = null;
	public AV_HANDLE dh_realPlay = null;
	public AV_IN_Login dh_refInParam = null;
	public AV_OUT_Login dh_refOutParam = null;
	public AV_IN_RealPlay dh_playINParam = null;
	public AV_OUT_RealPlay dh_playOutParam = null;
	public AV_IN_PTZ dh_cloudInParam = null;
	public AV_OUT_PTZ dh_cloudOutParam = null;
	public int dh_channerCount = -1;
}

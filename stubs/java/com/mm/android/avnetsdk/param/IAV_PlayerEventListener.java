// Stand-in for the Dahua AVNetSDK player event listener (a camera device SDK).
package com.mm.android.avnetsdk.param;

import java.util.List;

import com.mm.android.avplaysdk.PlayEvent;

public interface IAV_PlayerEventListener {
	void onResolutionChange(AV_HANDLE handle, int width, int height);

	int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo position, Object reserved);

	void onNotSupportedEncode(AV_HANDLE handle);

	void onFrameRateChange(AV_HANDLE handle, int frameRate);

	void onFrameLost(AV_HANDLE handle);

	void playBackFinish(AV_HANDLE handle);

	void onPlayEvent(AV_HANDLE handle, PlayEvent event);

	void onRecordInfo(Object reserved, AV_Time start, AV_Time end, List<RecordFileInfo> files);
}

// Stand-in for the Hikvision network SDK's live-stream callback (a camera device SDK).
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int realHandle, int dataType, byte[] dataBuffer, int dataSize);
}

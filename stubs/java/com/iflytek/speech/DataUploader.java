// Stand-in for the iFlytek speech SDK (a speech service that can't be had here): uploads grammar
// data. Nothing is sent anywhere; the grammar id is made from the uploaded bytes and handed back
// on the main thread, then the upload ends without error.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.zip.CRC32;

public class DataUploader {
	public void uploadData(Context context, final SpeechListener listener, final String name, String params, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		final String grammarID = name + Long.toHexString(crc.getValue());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onData(grammarID.getBytes());
				listener.onEnd(null);
			}
		});
	}
}

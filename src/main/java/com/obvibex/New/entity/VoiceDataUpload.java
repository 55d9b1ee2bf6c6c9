/*
 * Uploads recognition grammar data to the speech service on a background thread. The thread logs
 * in and waits on the login state, then sends either a keyword list encoded as UTF-8 or an ABNF
 * grammar encoded as GB2312. The grammar ID that comes back is saved in the default
 * SharedPreferences under grammarID and applied to HomeActivityGroup.voiceRecognize, and a toast
 * reports the outcome.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.iflytek.speech.DataUploader;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.obvibex.New.mp.HomeActivityGroup;
import com.obvibex.New.util.Const;

import java.io.IOException;

public class VoiceDataUpload {
	private Context context;
	/**
	 * These constants select the upload kind in dataUpload; any other value still starts the
	 * thread but uploads nothing.
	 */
	public final static int GRAMAR_ABNF_DATA = 1;
	public final static int GRAMAR_KEYS_DATA = 2;

	public VoiceDataUpload(Context context) {
		this.context = context;
	}

	/**
	 * Returns at once; each call does its work on a new thread.
	 */
	public void dataUpload(int data_catagory,String datas) {
		new DataUploadThread(data_catagory,datas).start();
	}

	private class DataUploadThread extends Thread {
		private String data;
		private int data_catagory;
		public DataUploadThread(int data_catagory,String data) {
			this.data_catagory = data_catagory;
			this.data	   = data;
		}
		@Override
		public void run() {
			SpeechUser user = SpeechUser.getUser();
			user.login(context, null, null, "appid=YOUR_APP_ID", null);
			try {
				// Polls once a second, for up to 30 seconds, until the login state leaves Unlogin.
				// An interrupt or a failed login ends the wait, and the upload is still attempted,
				// so its listener reports the failure.
				for (int i = 0; i < 30 && user.getLoginState() == SpeechUser.Login_State.Unlogin; i++) {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			SpeechListener uploadListener = new SpeechListener() {

				@Override
				public void onEvent(int eventType, Bundle params) {
					
				}

				@Override
				public void onEnd(SpeechError error) {
					if (error != null) {
						Toast.makeText(context,"语法更新失败",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context,"语法更新成功",Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onData(byte[] data) {
					// The returned bytes are decoded with the platform default charset to form the
					// ID. The ID is persisted and also set as the grammar engine of the shared
					// recognizer.
					String grammarID = new String(data);
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("grammarID", grammarID);
					editor.commit();
					HomeActivityGroup.voiceRecognize.set_Identify_Categories(Const.grammar_recognition, null, grammarID);
				}
			};
			// An IOException here is only printed, and the listener reports nothing.
			try {
				if (data_catagory==GRAMAR_KEYS_DATA) {
					byte[] datas = data.getBytes("UTF-8");
					DataUploader dataUploader = new DataUploader();
					dataUploader.uploadData(context, uploadListener, "keys","subject=asr,data_type=keylist",datas);
				}else if (data_catagory==GRAMAR_ABNF_DATA) {
					byte datas [] = data.getBytes("gb2312");
					DataUploader dataUploader = new DataUploader();
					dataUploader.uploadData(context, uploadListener, "abnf","subject=asr,data_type=abnf",datas);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

}

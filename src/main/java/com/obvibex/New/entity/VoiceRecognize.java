/*
 * Wraps an SDK RecognizerDialog created from an appid and a connection delay; it forwards sample
 * rate, listener and engine settings to the dialog and shows it on request.
 */
package com.obvibex.New.entity;

import android.content.Context;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

public class VoiceRecognize {
	private RecognizerDialog recognizerDialog;
	private Context context;
	private int connectDelayTime;
	private String appid;
	public VoiceRecognize(String appid,Context context,int connectDelayTime) {
		this.appid				  = appid;
		this.context		 = context;
		this.connectDelayTime = connectDelayTime;
		// The dialog parameters are the two values joined by a comma; for example, appid abc with
		// delay 5000 gives abc,5000.
		String params = appid + "," + connectDelayTime;
		recognizerDialog = new RecognizerDialog(context,params);
	}
	public void setSampleRate(SpeechConfig.RATE rate) {
		recognizerDialog.setSampleRate(rate);
	}

	public void setListener(RecognizerDialogListener listener) {
		recognizerDialog.setListener(listener);
	}
	/**
	 * VoiceDataUpload calls this with Const.grammar_recognition and a newly uploaded grammar ID,
	 * which switches the dialog to that grammar.
	 */
	public void set_Identify_Categories(String catagory,String params,String grammer){
		recognizerDialog.setEngine(catagory,params,grammer);
	}
	public void showRecognizeDialog() {
		recognizerDialog.show();
	}
	
	public boolean isDialogShowing(){
		return recognizerDialog.isShowing();
	}
}

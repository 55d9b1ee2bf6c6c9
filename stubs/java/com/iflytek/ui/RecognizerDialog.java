// Stand-in for the iFlytek recogniser dialog (a speech service that can't be had here). There is
// no microphone or recogniser: the utterance is typed into the dialog, and OK hands that text to
// the listener (onResults, then onEnd(null)) on the main thread. It keeps the engine and grammar
// id that setEngine gave.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	public final EditText utteranceET;
	public final Button okBT;
	public String engine;
	public String grammar;
	private RecognizerDialogListener listener;

	/**
	 * params is ignored here; the SDK reads the app id from it.
	 */
	public RecognizerDialog(Context context, String params) {
		super(context);
		utteranceET = new EditText(context);
		okBT = new Button(context);
		okBT.setText("OK");
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(utteranceET);
		lay.addView(okBT);
		setContentView(lay);
		okBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(utteranceET.getText().toString()));
				dismiss();
				utteranceET.setText("");
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
			}
		});
	}

	/**
	 * An empty body: the rate changes nothing here, while the SDK records audio at that rate.
	 */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
		this.grammar = grammar;
	}
}

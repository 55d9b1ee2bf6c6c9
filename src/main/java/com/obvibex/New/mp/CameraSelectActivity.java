/*
 * Lists the current user's cameras from FileUtil(AppOpenActivity.UserName, "cameraDevices.txt") as
 * foldable rows, each holding one entry per channel. Choosing a channel returns result code 1 with
 * the cameraName and channerID extras and finishes the activity. A long press on a camera row
 * opens CameraSetActivity for that camera, and the add row opens it with an empty name. The list
 * is rebuilt in every onResume, so changes made in CameraSetActivity appear on return.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;

public class CameraSelectActivity extends Activity {

	private LinearLayout cameraAddlay;
	private LinearLayout cameralayContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_select);
		initActivity();
	}

	private void initActivity() {
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume rather than once in onCreate, so cameras added or edited in
		// CameraSetActivity show up when it returns.
		initCameralayContainer();
		super.onResume();
	}

	private void initCameralayContainer() {
		// Clears the old rows first; without this, each resume would append a second copy of every
		// camera.
		cameralayContainer.removeAllViews();

		FileUtil cameraDevicesFile = new FileUtil(AppOpenActivity.UserName,
				"cameraDevices.txt");
		ArrayList<String> cameraNames = cameraDevicesFile.readKeysfromSDFile();
		for (int i = 0; i < cameraNames.size(); i++) {
			LinearLayout cameraItemlay = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.camera_itemlay, null);

			final String cameraName = cameraNames.get(i);

			TextView cameraNameTV = (TextView) cameraItemlay
					.findViewById(R.id.cameraNameTV);
			cameraNameTV.setText(cameraName);
			// Cameras whose record lacks the seventh field get a single channel.
			int channerNum = 1;
			String content = cameraDevicesFile.readContentFromSDFile(cameraName);
			// For example, "a,b,c,d,e,f,4" splits into 7 fields and gives 4 channels; any other
			// field count keeps 1, and a non-numeric seventh field makes parseInt throw.
			String[] cameraInfo = content.split(",");
			// the seventh field, when present, holds the channel count
			if(cameraInfo.length == 7)
			{
				channerNum = Integer.parseInt(cameraInfo[6]);
			}

			final LinearLayout innerlay = (LinearLayout) cameraItemlay
					.findViewById(R.id.innerlay);
			initItemInnerlay(innerlay, channerNum, cameraName);

			final CheckBox cameraFoldCB = (CheckBox) cameraItemlay
					.findViewById(R.id.camerafoldCB);
			// The CheckBox has already toggled itself before onClick runs, so isChecked reports
			// the new state.
			cameraFoldCB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.VISIBLE);
					} else if (!cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.GONE);
					}
				}
			});

			// A click elsewhere on the row toggles the inner list and the CheckBox together,
			// keeping them in step.
			cameraItemlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.VISIBLE);
						cameraFoldCB.setChecked(true);
					} else if (cameraFoldCB.isChecked()) {
						innerlay.setVisibility(View.GONE);
						cameraFoldCB.setChecked(false);
					}
				}
			});

			// Returning true consumes the long press, so the row's click handler does not also
			// fold or unfold the row.
			cameraItemlay.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Intent cameraSetIntent = new Intent();
					cameraSetIntent.putExtra("CameraName", cameraName);
					cameraSetIntent.setClass(CameraSelectActivity.this,
							CameraSetActivity.class);
					startActivity(cameraSetIntent);

					return true;
				}
			});

			cameralayContainer.addView(cameraItemlay);
		}
		


	}

	private void initItemInnerlay(final LinearLayout innerlay, int channerNum, final String cameraName) {
		// Channels are numbered from 1 and labelled Camera1, Camera2 and so on; each entry's tag
		// holds its number for the result.
		for (int i = 1; i <= channerNum; i++) {
			final LinearLayout cameraChannerItemlay = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.camera_channer_item, null);
			TextView channerNameTV = (TextView) cameraChannerItemlay
					.findViewById(R.id.channerNameTV);
			channerNameTV.setText("Camera" + i);
			cameraChannerItemlay.setTag(Integer.valueOf(i));
			cameraChannerItemlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					CameraSelectActivity.this.setResult(1, new Intent().putExtra("cameraName", cameraName).putExtra("channerID", (Integer)cameraChannerItemlay.getTag()));
					CameraSelectActivity.this.finish();
				}
			});

			innerlay.addView(cameraChannerItemlay);
		}
	}

	private void setListeners() {
		cameraAddlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraSetIntent = new Intent();
				// Passes an empty name, whereas the long-press path passes the existing camera's
				// name.
				cameraSetIntent.putExtra("CameraName", "");
				cameraSetIntent.setClass(CameraSelectActivity.this,
						CameraSetActivity.class);
				startActivity(cameraSetIntent);

			}
		});

	}

	private void findViews() {
		cameraAddlay = (LinearLayout) findViewById(R.id.cameraAddlay);
		cameralayContainer = (LinearLayout) findViewById(R.id.cameralayContainer);

		TextView addDevTV = (TextView) findViewById(R.id.addDevTV);
		addDevTV.getPaint().setFakeBoldText(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			// Back returns the same result code 1 but without the cameraName and channerID extras,
			// and returning true stops the default back handling.
			setResult(1, new Intent());
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}

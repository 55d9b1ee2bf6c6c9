/*
 * Edits the door-unit settings kept in the per-user doorSetFile.txt key-value store through
 * FileUtil. initData fills each field from the file. When the file gives null for a key, it falls
 * back to the default SharedPreferences and then to a fixed literal. The save button calls
 * saveData, which replaces empty address parts with zeros, checks that they parse as integers,
 * then writes every field plus two derived keys, address_no_mark and address_no_local. The back
 * button finishes without saving. saveData writes the same keys that initData reads, so the two
 * must stay in step.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvibex.New.util.FileUtil;

public class DoorSetActivity extends Activity {
	private EditText louDongHaoET = null;
	private EditText danYuanHaoET = null;
	private EditText louChengHaoET = null;
	private EditText fangJianHaoET = null;
	private EditText deviceNOET = null;
	private EditText synchronizeNOET = null;
	private EditText ipAddressET=null;
	private ImageView saveBtn = null;
	private ImageView backBtn = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.door_set);
		initActivity();
	}

	private void initActivity() {
		findViews();
		initData();
		// Shows the pressed image on down. On up it restores the image and saves, without
		// finishing the activity. It returns false when saving fails and for any other action.
		saveBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					saveBtn.setImageResource(R.drawable.netset_save2);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					saveBtn.setImageResource(R.drawable.netset_save1);
					if (saveData())
						Toast.makeText(DoorSetActivity.this, "数据保存成功", Toast.LENGTH_SHORT).show();
					else
						handled = false;
				} else {
					handled = false;
				}
				return handled;
			}
		});
		// Finishes the activity on up; unlike the camera screen's back button, it returns false
		// for cancel and every other action.
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					backBtn.setImageResource(R.drawable.netset_back2);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					backBtn.setImageResource(R.drawable.netset_back1);
					finish();
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	private void findViews() {
		danYuanHaoET = (EditText) findViewById(R.id.danyuanhaoET);
		deviceNOET = (EditText) findViewById(R.id.deviceCodeET);
		fangJianHaoET = (EditText) findViewById(R.id.fangjianhaoET);
		ipAddressET=(EditText)findViewById(R.id.ipAddressNumET);
		louChengHaoET = (EditText) findViewById(R.id.louchenghaoET);
		louDongHaoET = (EditText) findViewById(R.id.loudonghaoET);
		synchronizeNOET = (EditText) findViewById(R.id.synchronizationCodeET);
		saveBtn = (ImageView) findViewById(R.id.doorset_saveIV);
		backBtn = (ImageView) findViewById(R.id.doorset_backIV);
	}

	/**
	 * For each key the file value wins; only a null from the file falls back to the preference of
	 * the same key, and then to the literal default. For example, with "deviceNO_local" stored
	 * nowhere the field shows "0".
	 */
	private void initData() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		FileUtil doorSetFileUtil = new FileUtil(AppOpenActivity.UserName, "doorSetFile.txt");
		
		String louDongHaoStr = doorSetFileUtil
				.readContentFromSDFile("louDongHao_local");
		if (louDongHaoStr == null)
			louDongHaoET.setText(preferences.getString(
					"louDongHao_local", "0000"));
		else
			louDongHaoET.setText(louDongHaoStr);

		String danYuanHaoStr = doorSetFileUtil
				.readContentFromSDFile("danYuanHao_local");
		if (danYuanHaoStr == null)
			danYuanHaoET.setText(preferences.getString(
					"danYuanHao_local", "00"));
		else
			danYuanHaoET.setText(danYuanHaoStr);

		String louChengHaoStr = doorSetFileUtil
				.readContentFromSDFile("louChengHao_local");
		if (louChengHaoStr == null)
			louChengHaoET.setText(preferences.getString(
					"louChengHao_local", "00"));
		else
			louChengHaoET.setText(louChengHaoStr);

		String fangJianHaoStr = doorSetFileUtil
				.readContentFromSDFile("fangJianHao_local");
		if (fangJianHaoStr == null)
			fangJianHaoET.setText(preferences.getString(
					"fangJianHao_local", "00"));
		else
			fangJianHaoET.setText(fangJianHaoStr);

		String deviceNOStr = doorSetFileUtil
				.readContentFromSDFile("deviceNO_local");
		if (deviceNOStr == null)
			deviceNOET.setText(preferences.getString(
					"deviceNO_local", "0"));
		else
			deviceNOET.setText(deviceNOStr);

		String synchronizeNOStr = doorSetFileUtil
				.readContentFromSDFile("synchronizeNO_local");
		if (synchronizeNOStr == null)
			synchronizeNOET.setText(preferences.getString(
					"synchronizeNO_local", "123456"));
		else
			synchronizeNOET.setText(synchronizeNOStr);
		
		String ipAddressStr =	 doorSetFileUtil.readContentFromSDFile("terminal_ip_local");
		if (ipAddressStr== null)
			ipAddressET.setText(preferences.getString(
					"terminal_ip_local", "000.000.000.000"));
		else
			ipAddressET.setText(ipAddressStr);
	}

	/**
	 * Returns true only when all four address parts parse as integers. The device number, sync
	 * code and IP text are stored as typed after trimming, with no checks.
	 */
	private boolean saveData() {
		FileUtil doorSetFile = new FileUtil(AppOpenActivity.UserName, "doorSetFile.txt");
		
		String louDongHaoStr = louDongHaoET.getText().toString().trim();
		String danYuanHaoStr = danYuanHaoET.getText().toString().trim();
		String louChengHaoStr = louChengHaoET.getText().toString().trim();
		String fangJianHaoStr = fangJianHaoET.getText().toString().trim();
		String deviceNOStr = deviceNOET.getText().toString().trim();
		String synchronizeNOStr = synchronizeNOET.getText().toString().trim();
		String ipAddressStr = ipAddressET.getText().toString().trim();

		// Blank parts become zero strings of the same widths as initData's defaults: four digits
		// for the building and two for each of the others.
		if (louDongHaoStr.length() <= 0)
			louDongHaoStr = "0000";
		if (danYuanHaoStr.length() <= 0)
			danYuanHaoStr = "00";
		if (louChengHaoStr.length() <= 0)
			louChengHaoStr = "00";
		if (fangJianHaoStr.length() <= 0)
			fangJianHaoStr = "00";
		// Example: building "0001", unit "02", floor "03", room "04" and device "5" give addressNO
		// "0001020304" and addressNO_camera "00010203045".
		String addressNO = louDongHaoStr + danYuanHaoStr + louChengHaoStr
				+ fangJianHaoStr;
		String addressNO_camera = addressNO + deviceNOStr;

		int louDongHao = 0;
		int danYuanHao = 0;
		int louChengHao = 0;
		int fangJianHao = 0;

		boolean dataValid = true;
		// All four parses run before any write, so a non-numeric part throws before the file is
		// touched and nothing from this save is stored.
		try {
			louDongHao = Integer.parseInt(louDongHaoStr);
			danYuanHao = Integer.parseInt(danYuanHaoStr);
			louChengHao = Integer.parseInt(louChengHaoStr);
			fangJianHao = Integer.parseInt(fangJianHaoStr);
			// Writes "B" only when the building number is positive and unit, floor and room are
			// all zero, e.g. "0003","00","00","00". Any other combination, including all zeros,
			// writes "S".
			if ((louDongHao > 0) && ((danYuanHao == 0) && (louChengHao == 0))
					&& (fangJianHao == 0))
				 doorSetFile.writeToSDFile("address_no_mark",
						"B");
			else
				 doorSetFile.writeToSDFile("address_no_mark",
						"S");
			 doorSetFile.writeToSDFile("louDongHao_local",
					louDongHaoStr);
			 doorSetFile.writeToSDFile("danYuanHao_local",
					danYuanHaoStr);
			 doorSetFile.writeToSDFile("louChengHao_local",
					louChengHaoStr);
			 doorSetFile.writeToSDFile("fangJianHao_local",
					fangJianHaoStr);
			 doorSetFile.writeToSDFile("deviceNO_local", deviceNOStr);
			
			 doorSetFile.writeToSDFile("synchronizeNO_local",
					synchronizeNOStr);
			 // Stores the concatenated address with the device number appended, not the bare
			 // addressNO.
			 doorSetFile.writeToSDFile("address_no_local", addressNO_camera);
			 doorSetFile.writeToSDFile("terminal_ip_local", ipAddressStr);

		} catch (NumberFormatException e) {
			dataValid = false;
			Toast.makeText(DoorSetActivity.this, "数据保存失败", Toast.LENGTH_SHORT).show();
		}
		return dataValid;
	}
}

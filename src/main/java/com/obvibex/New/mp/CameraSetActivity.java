/*
 * Edits or creates one camera device record in the per-user cameraDevices.txt store, read and
 * written through FileUtil. onCreate sets up a full-screen window, then initActivity binds the
 * views, fills them and attaches touch listeners. The fields are filled from the stored record
 * when the CameraName extra is non-empty, and with defaults otherwise. The save button's listener
 * validates the form, writes a comma-separated record keyed by the device name and closes the
 * screen; the back button closes it without saving. setCameraName is the state that save and
 * validation share to tell an edit from an addition.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CameraSetActivity extends Activity
{

	private EditText cameraNameET;
	private EditText cameraAddrET;
	private EditText cameraPortET;
	private EditText cameraUsrET;
	private EditText cameraPwdET;
	/**
	 * Holds the channel count; validation requires 1 to 5 digits here, the same rule as the port.
	 */
	private EditText cameraChannerET;
	private Spinner cameraBrandSP;
	private Spinner cameraConModeSP;
	private ImageView cameraset_backIV;
	private ImageView cameraset_saveIV;
	/**
	 * Name of the device being edited, from the CameraName intent extra; empty means a new device.
	 * Both saveCamera and the duplicate-name check compare against it.
	 */
	private String setCameraName;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_set);
		initActivity();
	}

	private void initActivity()
	{
		// findViews must run first because dataInit and setListeners use the view fields it
		// assigns.
		findViews();
		dataInit();
		setListeners();
	}

	private void setListeners()
	{
		this.cameraset_backIV.setOnTouchListener(new View.OnTouchListener()
		{
			// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener,
			// so the up or cancel event that restores the image and finishes the activity is
			// actually delivered.
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					CameraSetActivity.this.cameraset_backIV
							.setImageResource(R.drawable.netset_back2);
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					CameraSetActivity.this.cameraset_backIV
							.setImageResource(R.drawable.netset_back1);
					CameraSetActivity.this.finish();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					CameraSetActivity.this.cameraset_backIV
							.setImageResource(R.drawable.netset_back1);
					CameraSetActivity.this.finish();
				} else
					result = false;
				return result;
			}
		});
		this.cameraset_saveIV.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					CameraSetActivity.this.cameraset_saveIV
							.setImageResource(R.drawable.netset_save2);
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					CameraSetActivity.this.cameraset_saveIV
							.setImageResource(R.drawable.netset_save1);
					// Only a form that passes every check is saved and closed; on failure the
					// screen stays open showing the toast from the failed check.
					if (isComplianceWithRule())
					{
						saveCamera();
						CameraSetActivity.this.finish();
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					CameraSetActivity.this.cameraset_saveIV
							.setImageResource(R.drawable.netset_save1);
					if (isComplianceWithRule())
					{
						saveCamera();
						CameraSetActivity.this.finish();
					}
				} else
					result = false;
				return result;
			}

			// Joins brand, connection mode, address, port, user, password and channel with commas
			// in that order, because dataInit reads the record back by position 0 to 6. The
			// entered device name is the key. With an empty setCameraName a new entry is written.
			// Otherwise writeToUpdateKeyname receives the old key, the new key and the record.
			private void saveCamera()
			{

				String msgString = "";
				FileUtil cameraFile = new FileUtil(AppOpenActivity.UserName, "cameraDevices.txt");
				msgString = msgString + CameraSetActivity.this.cameraBrandSP.getSelectedItem().toString() + ",";
				msgString = msgString + CameraSetActivity.this.cameraConModeSP.getSelectedItem().toString() + ",";
				msgString = msgString + CameraSetActivity.this.cameraAddrET.getEditableText().toString() + ",";
				msgString = msgString + CameraSetActivity.this.cameraPortET.getEditableText().toString() + ",";
				msgString = msgString + CameraSetActivity.this.cameraUsrET.getEditableText().toString() + ",";
				msgString = msgString + CameraSetActivity.this.cameraPwdET.getEditableText().toString() + ",";
				msgString = msgString + CameraSetActivity.this.cameraChannerET.getEditableText().toString();
				if (CameraSetActivity.this.setCameraName.equals(""))
				{
					cameraFile.writeToSDFile(CameraSetActivity.this.cameraNameET
							.getEditableText().toString(), msgString);
				} else
					cameraFile.writeToUpdateKeyname(
							CameraSetActivity.this.setCameraName,
							CameraSetActivity.this.cameraNameET
									.getEditableText().toString(), msgString);
			}

			// Checks the fields in form order and stops at the first failure, showing one toast
			// for it. Name, address, user and password must be non-empty, and port and channel
			// must match the digit pattern in full.
			private boolean isComplianceWithRule()
			{
				// matches() requires the whole text to be 1 to 5 digits: "8000" passes, while "",
				// "80a" and "123456" fail.
				Pattern intPattern = Pattern.compile("\\d{1,5}");
				String port = CameraSetActivity.this.cameraPortET
						.getEditableText().toString();
				String channer = CameraSetActivity.this.cameraChannerET
						.getEditableText().toString();
				boolean result;
				if (CameraSetActivity.this.cameraNameET.getEditableText()
						.toString().equals(""))
				{
					result = false;
					Toast.makeText(CameraSetActivity.this, "设备名称不能为空", 2000)
							.show();
				} else if (CameraSetActivity.this.cameraAddrET
						.getEditableText().toString().equals(""))
				{
					result= false;
					Toast.makeText(CameraSetActivity.this, "地址不能为空", 2000)
							.show();
				} else if (!intPattern.matcher(port).matches())
				{
					result = false;
					Toast.makeText(CameraSetActivity.this, "端口格式错误", 2000)
							.show();
				} else if (CameraSetActivity.this.cameraUsrET
						.getEditableText().toString().equals(""))
				{
					result = false;
					Toast.makeText(CameraSetActivity.this, "用户名不能为空", 2000)
							.show();
				} else if (CameraSetActivity.this.cameraPwdET
						.getEditableText().toString().equals(""))
				{
					result= false;
					Toast.makeText(CameraSetActivity.this, "密码不能为空", 2000)
							.show();
				} else if (!intPattern.matcher(channer).matches())
				{
					result = false;
					Toast.makeText(CameraSetActivity.this, "通道数格式错误", 2000)
							.show();
				} else
				{
					// The duplicate scan runs only when the entered name differs from
					// setCameraName, so an edit that keeps its name does not collide with its own
					// entry. For a new device setCameraName is empty, so the scan always runs.
					if (!CameraSetActivity.this.setCameraName
							.equals(CameraSetActivity.this.cameraNameET
									.getText().toString()))
				 {
					FileUtil cameraFile = new FileUtil(AppOpenActivity.UserName, "cameraDevices.txt");
					ArrayList<String> cameraNames = cameraFile
							.readKeysfromSDFile();
					// Returns false at the first stored key equal to the entered name, after a
					// toast.
					for (int i = 0; i < cameraNames.size(); i++)
					{
						
						if (cameraNames.get(i)
								.equals(CameraSetActivity.this.cameraNameET
										.getText().toString()))
						{
							Toast.makeText(CameraSetActivity.this,
									"设备名称已存在", 2000).show();
							return false;
						}
					
					}
						result = true;
					} else
						result = true;
				}
				return result;
			}

		});
	}

	private void dataInit()
	{
		// An empty extra takes the add path below; a non-empty one loads that device's stored
		// record into the form.
		this.setCameraName = getIntent().getStringExtra("CameraName");
		if (!this.setCameraName.equals(""))
		{
			FileUtil cameraDevicesFile = new FileUtil(AppOpenActivity.UserName, "cameraDevices.txt");
			
			String msg = cameraDevicesFile
					.readContentFromSDFile(this.setCameraName);
			// Positions follow saveCamera's order: 0 brand, 1 mode, 2 address, 3 port, 4 user, 5
			// password, 6 channel.
			String[] arrayMsg = msg.split(",");
			// Maps the stored brand and mode text back to spinner positions 0 or 1; any other text
			// leaves the spinner's current selection unchanged.
			if(arrayMsg[0].equals("海康"))
				this.cameraBrandSP.setSelection(0);
			else if(arrayMsg[0].equals("大华"))
				this.cameraBrandSP.setSelection(1);
			if(arrayMsg[1].equals("IP"))
				this.cameraConModeSP.setSelection(0);
			else if(arrayMsg[1].equals("域名"))
				this.cameraConModeSP.setSelection(1);
			cameraNameET.setText(setCameraName);
			cameraAddrET.setText(arrayMsg[2]);
			cameraPortET.setText(arrayMsg[3]);
			cameraUsrET.setText(arrayMsg[4]);
			cameraPwdET.setText(arrayMsg[5]);
			cameraChannerET.setText(arrayMsg[6]);
		} else
		{
			// A new device starts with a prefilled user name and password, so validation's
			// non-empty checks pass unless the user clears them.
			cameraUsrET.setText("admin");
			cameraPwdET.setText("12345");
		}
	}

	private void findViews()
	{
		this.cameraNameET = ((EditText) findViewById(R.id.cameraNameET));
		this.cameraAddrET = ((EditText) findViewById(R.id.cameraAddrET));
		this.cameraPortET = ((EditText) findViewById(R.id.cameraPortET));
		this.cameraUsrET = ((EditText) findViewById(R.id.cameraUsrET));
		this.cameraPwdET = ((EditText) findViewById(R.id.cameraPwdET));
		this.cameraChannerET = ((EditText) findViewById(R.id.channerNumET));
		this.cameraConModeSP = ((Spinner) findViewById(R.id.cameraConModeSP));
		this.cameraBrandSP = ((Spinner) findViewById(R.id.cameraBrandSP));
		this.cameraset_backIV = ((ImageView) findViewById(R.id.cameraset_backIV));
		this.cameraset_saveIV = ((ImageView) findViewById(R.id.cameraset_saveIV));
	}
}

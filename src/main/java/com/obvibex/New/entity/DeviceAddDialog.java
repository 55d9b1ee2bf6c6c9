/*
 * Builds a tickable list of every device in every location for the current user, and lets the
 * caller collect the ticked ones as one comma-separated string. resumeDevicesLV reads location
 * names from locationNames.txt and device lists from devsConfig.txt through FileUtil. It then
 * rebuilds deviceNames and resets checks to the same length. DevicesAdapter reads both by
 * position, so the two must always be replaced together. editTimerName is only stored and handed
 * back for the caller.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvibex.New.mp.AppOpenActivity;
import com.obvibex.New.mp.R;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;

/**
 * 添加设备对话框：列出所有区域的所有设备，每个设备可勾选。
 * 设备项为状态位加"区域名+设备名"，如"1客厅光管"。
 */
public class DeviceAddDialog extends LinearLayout {
	private Context context;
	private ListView devicesLV;
	private ArrayList<String> deviceNames = new ArrayList<String>();
	/**
	 * One flag per entry of deviceNames, at the same index; it is only resized in resumeDevicesLV.
	 */
	private boolean[] checks = new boolean[0];
	private String editTimerName;

	public DeviceAddDialog(Context context) {
		super(context);
		this.context = context;
		inflate(context, R.layout.dialog_timer_devices, this);
		devicesLV = (ListView) findViewById(R.id.devicesLV);
		resumeDevicesLV();
	}

	/**
	 * 重新读取区域和设备，清除勾选
	 */
	public void resumeDevicesLV() {
		deviceNames.clear();
		FileUtil locationNamesFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
		ArrayList<String> locKeys = locationNamesFile.readKeysfromSDFile();
		for (int i = 0; i < locKeys.size(); i++) {
			// The display name is the first comma-separated field of the location's entry, so an
			// entry "客厅,x" gives "客厅".
			String locName = locationNamesFile.readContentFromSDFile(locKeys.get(i)).split(",")[0];
			String devs = devsConfigFile.readContentFromSDFile(locKeys.get(i));
			// A location with no devices adds nothing, so it leaves no gap in the indexes.
			if (devs != null && !devs.equals("")) {
				String[] devNames = devs.split(",");
				for (int j = 0; j < devNames.length; j++) {
					// Location name and device name are joined with no separator, so 客厅 and 光管
					// give 客厅光管.
					deviceNames.add(locName + devNames[j]);
				}
			}
		}
		// A fresh array drops all earlier ticks; it is sized after the list is complete so that
		// the indexes line up.
		checks = new boolean[deviceNames.size()];
		devicesLV.setAdapter(new DevicesAdapter());
	}

	/**
	 * 勾选的设备，以","分隔，每项以"1"(开)开头；未勾选任何设备时为null
	 */
	public String getAddedDevs() {
		String addedDevs = null;
		for (int i = 0; i < checks.length; i++) {
			if (checks[i]) {
				// With ticks at two positions this yields "1客厅光管,1卧室空调"; the first hit turns null
				// into an empty prefix, so no leading comma appears.
				addedDevs = (addedDevs == null ? "" : addedDevs + ",") + "1" + deviceNames.get(i);
			}
		}
		return addedDevs;
	}

	public String getEditTimerName() {
		return editTimerName;
	}

	public void setEditTimerName(String editTimerName) {
		this.editTimerName = editTimerName;
	}

	private class DevicesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return deviceNames.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each CheckBox
			// listener belongs to its own position.
			View itemlay = View.inflate(context, R.layout.dialog_timer_device_item, null);
			((TextView) itemlay.findViewById(R.id.dialog_deviceNameTV)).setText(deviceNames.get(position));
			CheckBox stateCB = (CheckBox) itemlay.findViewById(R.id.dialog_deviceStateCB);
			// The tick state is set before the listener is attached, so restoring it does not
			// write back into checks.
			stateCB.setChecked(checks[position]);
			stateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checks[position] = isChecked;
				}
			});
			return itemlay;
		}
	}
}

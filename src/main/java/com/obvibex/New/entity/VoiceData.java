/*
 * Builds speech-recognition grammar data from the current user's location and device files, read
 * through FileUtil under AppOpenActivity.UserName. getKeys produces a comma-separated list of
 * location, device and action phrases. writeAbnfFile assembles an ABNF grammar from the same
 * files, and the read methods return grammar text decoded as GB2312, taken either from the bundled
 * asset or from the user's file.
 */
package com.obvibex.New.entity;

import android.content.Context;

import com.obvibex.New.mp.AppOpenActivity;
import com.obvibex.New.util.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class VoiceData {
	private Context context;

	public VoiceData(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Joins each location's display name, the first comma field of its locationNames entry, with
	 * every device listed under the same key in devsConfig, adds one phrase for each of the two
	 * actions, and then drops the trailing comma. Example: name A with devices lamp,fan gives
	 * Alamp开,Alamp关,Afan开,Afan关.
	 */
	public String getKeys() {
		String keys="";
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
		ArrayList<String> locationNames = locationNameFile.readKeysfromSDFile();
		for (String locationName:locationNames) {
			String realName = locationNameFile.readContentFromSDFile(locationName).split(",")[0];
			String[] devices = devsConfigFile.readContentFromSDFile(locationName).split(",");
			for (int i = 0; i < devices.length; i++) {
				keys += realName+devices[i] + "开"+"," +realName+devices[i] + "关" + ","; 
			}
		}
		if (!keys.equals("")) {
			keys = keys.substring(0,keys.length()-1);
		}
		return keys;
	}
	
	
	/**
	 * Reads the asset in a single read sized by available() and decodes it as GB2312; any
	 * exception leaves the empty string.
	 */
	public String readDefaultAbnfFile(){
		String grammar ="";
		try (InputStream in = context.getAssets().open("dialog.abnf")) {
			int len = in.available();
			byte [] buf = new byte[len];
			in.read(buf, 0, len);
			grammar = new String(buf,"gb2312");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return grammar;
	}

	public void writeAbnfFile() {
		FileUtil dialogFile = new FileUtil(AppOpenActivity.UserName, "dialog.abnf");
		StringBuilder sb = new StringBuilder();
		sb.append("#ABNF 1.0 gb2312;").append("\r\n");
		sb.append("language zh-CN;").append("\r\n");
		sb.append("mode voice;").append("\r\n").append("\r\n");
		sb.append("root $main;").append("\r\n");
		// The root rule accepts location, device, action or action, location, device; the
		// $location and $device rules come from the user's files.
		sb.append("$main = $location $device $action | $action $location $device;").append("\r\n");
		String locationText = getDialogLocationText();
		sb.append(locationText).append("\r\n");
		String deviceText = getDialogDeviceText();
		sb.append(deviceText).append("\r\n");
		sb.append("$action = 开 | 关 ;").append("\r\n");
		dialogFile.writeGeneralFile(sb.toString());
	}
	
	/**
	 * When decoding throws, including when the buffer is null, the empty string is returned.
	 */
	public String readAbnfFile(){
		String grammar ="";
		FileUtil dialogFile = new FileUtil(AppOpenActivity.UserName, "dialog.abnf");
		byte[] buf = dialogFile.readGeneralFile();
		try {
			grammar = new String(buf,"gb2312");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return grammar;
	}

	/**
	 * Collects every device across all locations, replaces each repeat of an earlier entry with
	 * the marker "0", and skips markers when building the alternatives. Each name therefore
	 * appears once, and a device named "0" is left out.
	 */
	private String getDialogDeviceText() {
		FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
		ArrayList<String> locationNameKeys = devsConfigFile.readKeysfromSDFile();
		ArrayList<String> devices = new ArrayList<String>();
		for (String locNamekey : locationNameKeys) {
			String[] locationDevices = devsConfigFile.readContentFromSDFile(locNamekey).split(",");
			for (String device : locationDevices) {
				devices.add(device);
			}
		}
		for (int i = 0; i < devices.size(); i++) {
			for (int j = 0; j < i; j++) {
				if (devices.get(i).equals(devices.get(j))) {
					devices.set(i, "0");
					break;
				}
			}
		}
		// 设备名的整个行
		String dialogDeviceText = "$device =";
		for (String device : devices) {
			if (!device.equals("0")) {
				dialogDeviceText = dialogDeviceText + " " + device + " " + "|";
			}
		}
		// Trims the final " |"; for example, devices lamp, fan, lamp give $device = lamp | fan;.
		dialogDeviceText = dialogDeviceText.substring(0, dialogDeviceText.length() - 2);
		dialogDeviceText += ";";
		return dialogDeviceText;
	}

	/**
	 * Each location's display name becomes one alternative, and duplicates are kept.
	 */
	private String getDialogLocationText() {
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		ArrayList<String> locationNameKeys = locationNameFile.readKeysfromSDFile();
		String locationText = "$location =";
		for (String locationNameKey : locationNameKeys) {
			locationText = locationText + " " + locationNameFile.readContentFromSDFile(locationNameKey).split(",")[0]+ " " + "|";
		}
		locationText = locationText.substring(0, locationText.length() - 2);
		locationText += ";";
		return locationText;
	}
}

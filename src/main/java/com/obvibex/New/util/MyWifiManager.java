/*
 * Wraps the platform WifiManager and ConnectivityManager to turn Wi-Fi on and off, hold Wi-Fi and
 * multicast locks, scan and connect. All state is static, so every instance and the static helpers
 * share one WifiManager, the cached connection info, the scan and configured lists, and both
 * locks. The constructor or getMacAddress must run before the instance methods, which use
 * mWifiManager without checking it. startScan must run before connectConfiguration or lookUpScan,
 * which read the lists it fills.
 */
package com.obvibex.New.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class MyWifiManager {
	
	private static Context context = null;
	private static WifiManager mWifiManager = null;
	private static WifiInfo mWifiInfo = null;
	private static List mWifiList = null;
	private static List mWifiConfiguration = null;
	private static WifiManager.WifiLock mWifiLock = null;
	private static WifiManager.MulticastLock multicastLock = null;

	public MyWifiManager(Context context){
		MyWifiManager.context = context;
		// Only the first Context given sets the manager; later instances reuse it while still
		// replacing the static context.
		if (mWifiManager == null)
			mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	public static String getMacAddress(Context context) {
		if (mWifiManager == null)
			mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Turns Wi-Fi on if it is off before the connection info is read.
		if (!mWifiManager.isWifiEnabled()) 
			mWifiManager.setWifiEnabled(true);
		// WifiInfo is fetched again at each call and cached. getBSSID, getIPAddress, getNetworkId
		// and getWifiInfo return the latest snapshot, or null or 0 before openWifi or getMacAddress
		// has run.
		mWifiInfo = mWifiManager.getConnectionInfo();

		return (mWifiInfo == null) ? null : mWifiInfo.getMacAddress();
	}

	private static boolean getNetworkState(Context context, int type) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getNetworkInfo(type);
		// A type with no NetworkInfo counts as not connected.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * Mobile net
	 */
	public static boolean isMobileConnected(Context context) {
		return getNetworkState(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isNetworkConnected(Context context, int type) {
		return getNetworkState(context, type);
	}

	/**
	 * Wifi net
	 */
	public static boolean isWifiConnected(Context context) {
		return getNetworkState(context, ConnectivityManager.TYPE_WIFI);
	}
	
	/**
	 * Add Network
	 * 
	 * @param mWifiConfiguration
	 */
	public void addNetwork(WifiConfiguration mWifiConfiguration) {
		int wifiId = mWifiManager.addNetwork(mWifiConfiguration);
		// enableNetwork with true tries to connect to this network and disables the others.
		mWifiManager.enableNetwork(wifiId, true);
	}

	/**
	 * Connect Network
	 */
	public void connectConfiguration(int index) {
		// The index counts into the configured list fetched at the last startScan; an index past
		// its end does nothing.
		if (index >= mWifiConfiguration.size()) {
			return;
		}
		// Connect by networkId
		mWifiManager.enableNetwork(((WifiConfiguration) mWifiConfiguration
				.get(index)).networkId, true);
	}
	
	/**
	 * not filter multicast packets
	 */
	public void disableFilterMulticast() {
		if (multicastLock == null) {
			multicastLock = mWifiManager.createMulticastLock("multicastLock");
		}
		// The isHeld check stops the lock from being acquired twice, so one enableFilterMulticast
		// releases it.
		if (!multicastLock.isHeld()) {
			multicastLock.acquire();
			System.out.println("Already held the multicast Lock ... ");
		}
	}
	
	public void disableWifi() {	
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * Disconnect Wifi
	 */
	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}
	
	/**
	 * filter multicast packets
	 */
	public void enableFilterMulticast() {
		// Releases only a lock that exists and is held; before disableFilterMulticast has run this
		// does nothing.
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
			System.out.println("Already release multicast Lock ... ");
		}
	}

	/**
	 * Get BSSID
	 */
	public String getBSSID() {
		return (mWifiInfo == null) ? null : mWifiInfo.getBSSID();
	}

	/**
	 * Get Configuration List
	 */
	public List getConfiguration() {
		return mWifiConfiguration;
	}

	/**
	 * Get DHCP info
	 */
	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	/**
	 * Get IP address
	 */
	public int getIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	/**
	 * Get networkID
	 */
	public int getNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	/**
	 * Get WifiManager
	 * 
	 * @return
	 */
	public WifiManager getWIFIManager() {
		return mWifiManager;
	}

	/**
	 * Get WifiInfo
	 */
	public String getWifiInfo() {
		return (mWifiInfo == null) ? null : mWifiInfo.toString();
	}

	/**
	 * Get Scan List
	 */
	public List getWifiList() {
		return mWifiList;
	}

	/**
	 * Lock Wifi
	 */
	public void holdWifiLock() {
		if (mWifiLock == null) {
			mWifiLock = mWifiManager.createWifiLock("wifiService");
			// Not reference counted, so a single release frees the lock however many times acquire
			// ran.
			mWifiLock.setReferenceCounted(false);
		}
		if (!mWifiLock.isHeld())
			mWifiLock.acquire();
		// Printed on every call, whether or not the lock was just acquired.
		System.out.println("Already held the wifi Lock ... ");
	}

	/**
	 * Look Up the Scan List
	 * 
	 * @return
	 */
	public StringBuilder lookUpScan() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mWifiList.size(); i++) {
			// Each entry is written as "Index_" plus its position, a colon and the ScanResult
			// text, for example "Index_0:" for the first.
			builder.append("Index_" + i + ":");
			builder.append(((ScanResult) mWifiList.get(i)).toString());
			builder.append("\n");
		}
		return builder;
	}

	/**
	 * Open the Wifi
	 */
	public void openWifi() {
		// Open Wifi
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			System.out.println("==== Opening WIFI connection ====");
		}
		// Order: Wi-Fi on, multicast lock, Wi-Fi lock, then info fetched and cached. releaseWifi
		// undoes only the two locks.
		disableFilterMulticast();
		holdWifiLock();
		mWifiInfo = mWifiManager.getConnectionInfo();
	}
	
	public void releaseWifi() {
		// Releases the multicast lock first and then the Wi-Fi lock; Wi-Fi itself stays on.
		enableFilterMulticast();
		releaseWifiLock();
	}

	/**
	 * Unlock Wifi
	 * 
	 */
	public void releaseWifiLock() {
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
			System.out.println("Already release wifi Lock ... ");
		}
	}

	/**
	 * Start Scan
	 */
	public void startScan() {
		mWifiManager.startScan();
		// getScanResults and getConfiguredNetworks return what the system holds at that moment;
		// both lists are replaced on each call.
		mWifiList = mWifiManager.getScanResults();
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}
}

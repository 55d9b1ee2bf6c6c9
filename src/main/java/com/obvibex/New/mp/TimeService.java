package com.obvibex.New.mp;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class TimeService extends Service {

	private TimeReceiver timeReceiver =new TimeReceiver(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// TIME_TICK arrives once a minute, only to receivers registered in code, matching the
		// timers' minute precision. Registered once per service, however often it is started.
		registerReceiver(timeReceiver,new IntentFilter(Intent.ACTION_TIME_TICK));
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}
}

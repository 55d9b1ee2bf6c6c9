/*
 * Hosts three sub-screens (talkback, camera and alarm) inside one container and swaps among them
 * when the matching tab image is tapped. Each tab's click listener resets all three tab images,
 * highlights its own, then calls switchActivity with its view id. switchActivity starts the chosen
 * activity through the LocalActivityManager and puts its window's decor view into the container.
 * currentActivityId records the id now shown, so selecting the same tab again does nothing. A
 * camera result with result code 1 is passed on to the hosted CameraActivity.
 */
package com.obvibex.New.mp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvibex.New.entity.ExitApplication;

public class SecurityActivityGroup extends ActivityGroup {

	private LinearLayout container;
	private ImageView security_talkbackIV;
	private ImageView videoIV;
	private ImageView bealarmIV;
	/**
	 * Holds the view id of the tab whose activity is shown; it starts at 0, which matches none of
	 * the tab ids, so the first switch always runs.
	 */
	public  int currentActivityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_tabhost);
		ExitApplication.getInstance().addActivity(this);
		initActivity();
	}
	
	private void initActivity(){
		findViews();
		setListeners();
		// Opens the talkback screen at start, setting currentActivityId to its id.
		switchActivity(R.id.security_talkbackIV);
	}
	
	private void findViews() {
		this.container = (LinearLayout) findViewById(R.id.container);
		this.security_talkbackIV = (ImageView) findViewById(R.id.security_talkbackIV);
		this.videoIV = (ImageView) findViewById(R.id.videoIV);
		this.bealarmIV = (ImageView) findViewById(R.id.bealarmIV);
	}
	private void setListeners() {
		security_talkbackIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three backgrounds go back to their normal images first, so only the tapped
				// tab ends up with its pressed image.
				reset();
				security_talkbackIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.security_talkback2));
				switchActivity(R.id.security_talkbackIV);
			}
		});
		videoIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset();
				videoIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.video2));
				switchActivity(R.id.videoIV);
			}
		});
		bealarmIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset();
				bealarmIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.toalarm2));
				switchActivity(R.id.bealarmIV);
			}
		});
	}
	private void reset(){
		security_talkbackIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.security_talkback));
		videoIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.video));
		bealarmIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.toalarm));
	}
	
	private void switchActivity(int currentId) {
		// A repeat tap on the shown tab still repaints the tab images in the listener but returns
		// here, so the hosted activity is not restarted.
		if (currentActivityId == currentId) {
			return;
		}
		Intent intent = null;
		switch (currentId) {
		case R.id.security_talkbackIV:
			intent = new Intent(this, TalkBackActivity.class);
			break;
		case R.id.videoIV:
			intent = new Intent(this, CameraActivity.class);
			break;
		case R.id.bealarmIV:
			intent = new Intent(this, AlarmActivity.class);
			break;
		default:
			break;
		}

		if (intent != null) {
			// If any camera is in use, ask it to clean up before switching
			for (int i = 0; i < CameraActivity.cameraNames.length; i++) {
				if (CameraActivity.cameraNames[i] != null) {

					sendBroadcast(new Intent("com.ams.newsmarthome.mp.CameraCleanUpAction"));

					try {
						// Blocks the UI thread for 500 ms after the broadcast, before the camera
						// screen's view is removed and replaced.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			
			// The old sub-screen's view must come out before the new decor view is added, or both
			// would stack in the container.
			container.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every screen is started under the single id "subActivity", so the manager keeps one
			// hosted activity slot and each switch replaces what it held.
			Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
			container.addView(subActivity.getDecorView());
			currentActivityId = currentId;
		}
	}
	

	@Override
	protected void onDestroy() {
		Log.d("SmartHome","SecurityActivityGroupDestroyed...");
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is taken to mean a camera selection. The current local activity is cast to
		// CameraActivity to receive it.
		if (resultCode == 1) {
			CameraActivity currentActivity = (CameraActivity) getLocalActivityManager().getCurrentActivity();
			currentActivity.onCameraSelectResult(requestCode, data);
		}
	}
}

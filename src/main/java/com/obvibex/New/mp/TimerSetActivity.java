/*
 * Provides the screen for creating or editing a named timer: a time picked in a clock dialog,
 * repeat weekdays picked in a checkbox dialog, and a name, all saved to per-user text files
 * through FileUtil. initeActivity builds both dialogs before looking up views, and onResume then
 * fills the fields either from the stored record keyed by TimerActivity.settimerItemName or with
 * defaults. A single onTouch handler routes every tap by view id. The dialog buttons update the
 * shared pHour, pMinutes and weekConfig, and the save button writes those values. Save and cancel
 * both broadcast an activity-change action that carries R.id.timerIV.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvibex.New.entity.ExitApplication;
import com.obvibex.New.entity.TimeCircle;
import com.obvibex.New.entity.WeekSetDialog;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;

/**
 * 定时设置界面
 */
public class TimerSetActivity extends Activity implements OnTouchListener {
	private RelativeLayout secondlay, thirdlay;//定时，重复时间设置的容器
	private TextView weekdaydisTV;//重复时间显示
	private TextView timedisTV;//定时时间显示
	private EditText renameTimerET;//重新命名编辑框
	private ImageView ensureIV, cancelIV;//保存，取消

	private TimeCircle timeCircle;//定时设置对话框
	private WeekSetDialog weekSetDialog;//重复时间设置对话框

	private TextView timecancelTV, timeensureTV;//表盘设置对话框的取消确定
	private TextView weekcancelTV, weekensureTV;//重复时间选择对话框的取消确定

	private Dialog weekDialog, timeDialog;//对话框

	/**
	 * One entry per weekday, where index 0 is Monday and index 6 is Sunday, as setweekdisText
	 * reads it. A value of 1 marks a repeat day. Confirming the week dialog replaces this array
	 * with the one returned by getChecks.
	 */
	private byte[] weekConfig = new byte[7];//重复时间配置
	private int pHour = 12, pMinutes = 0;//时间配置


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timer_set);
		ExitApplication.getInstance().addActivity(this);
		initeActivity();
	}

	@Override
	protected void onResume() {
		// An empty settimerItemName means a new timer; otherwise it is the key of the record being
		// edited. The record value is "H:M;weekbits;flag", so "7:5;1000001;1" gives hour 7, minute
		// 5, Monday and Sunday. If the value does not split into three parts, or the time does not
		// split into two, the fields keep their current values.
		if (!TimerActivity.settimerItemName.equals("")) {
			FileUtil fileUtil = new FileUtil(AppOpenActivity.UserName, "timerName.txt");
			String timeinfo = fileUtil.readContentFromSDFile(TimerActivity.settimerItemName);
			String[] infos = timeinfo.split(";");
			if (infos.length == 3) {
				String[] time = infos[0].split(":");
				if (time.length == 2) {
					pHour = Integer.parseInt(time[0]);
					pMinutes = Integer.parseInt(time[1]);
					setdisTime(pHour, pMinutes);
					setdisWeek(infos[1]);
					renameTimerET.setText(TimerActivity.settimerItemName);
				}
			}
		} else {
			pHour = 12;
			pMinutes = 0;
			setdisTime(pHour, pMinutes);
			setdisWeek("0000000");
			renameTimerET.setText("");
		}
		super.onResume();
	}
	 //时间显示
	private void setdisTime(int pHour, int pMinutes) {
		// Pads each part to two digits, so 7 and 5 show as "07:05". Saved records are not padded,
		// and parseInt in onResume reads either form.
		String hourText = pHour + "";
		String minuteText = pMinutes + "";
		if (pHour < 10)
			hourText = "0" + pHour;
		if (pMinutes < 10)
			minuteText = "0" + pMinutes;
		String time = hourText + ":" + minuteText;
		timedisTV.setText(time);
	}
	 //星期显示
	private void setdisWeek(String week) {
		// Ignores any string whose length is not exactly 7, leaving weekConfig unchanged. Each
		// character is parsed on its own, so "0010000" selects only Wednesday.
		if (week.length() != 7)
			return;
		for (int i = 0; i < weekConfig.length; i++)
			weekConfig[i] = Byte.parseByte(week.substring(i, i + 1));
		// Pushes the loaded days into the dialog so its checkboxes match the displayed text.
		weekSetDialog.setChecks(weekConfig);
		setweekdisText();
	}
	//初始化
	private void initeActivity() {
		// The dialog views must exist before findViews, because four of the buttons are looked up
		// inside them. TimeCircle starts at 12:00 because onResume has not run yet.
		timeCircle = new TimeCircle(TimerSetActivity.this, pHour, pMinutes);//获取时间设置界面对象
		for (int i = 0; i < weekConfig.length; i++)//星期禁用默认
			weekConfig[i] = 0;
		weekSetDialog = new WeekSetDialog(this, weekConfig);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timeDialog = new Dialog(this, R.style.FullScreenDialog);
		weekDialog = new Dialog(this, R.style.FullScreenDialog);
		timeDialog.addContentView(timeCircle, params);
		weekDialog.addContentView(weekSetDialog, params);
		findViews();
		setListeners();
	}
	//查找控件
	private void findViews() {
		secondlay = (RelativeLayout) findViewById(R.id.secondlay);
		thirdlay = (RelativeLayout) findViewById(R.id.thirdlay);
		weekdaydisTV = (TextView) findViewById(R.id.weekdaydisTV);
		timedisTV = (TextView) findViewById(R.id.timedisTV);
		renameTimerET = (EditText) findViewById(R.id.renametimerET);
		ensureIV = (ImageView) findViewById(R.id.timerensureIV);
		cancelIV = (ImageView) findViewById(R.id.timercancelIV);
		// These ids are searched in the dialog content views, not in the activity layout.
		timecancelTV = (TextView) timeCircle.findViewById(R.id.timeSetCancelTV);
		timeensureTV = (TextView) timeCircle.findViewById(R.id.timeSetEnsureTV);
		weekcancelTV = (TextView) weekSetDialog.findViewById(R.id.dialog_week_cancelTV);
		weekensureTV = (TextView) weekSetDialog.findViewById(R.id.dialog_week_ensureTV);	
	}
	//设置监听
	private void setListeners() {
		secondlay.setOnTouchListener(this);
		thirdlay.setOnTouchListener(this);
		timecancelTV.setOnTouchListener(this);
		timeensureTV.setOnTouchListener(this);
		weekcancelTV.setOnTouchListener(this);
		weekensureTV.setOnTouchListener(this);
		ensureIV.setOnTouchListener(this);
		cancelIV.setOnTouchListener(this);
	}
	//监听
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The two layout cases open their dialog on whatever touch action arrives. The button
		// cases return true on ACTION_DOWN so that the matching ACTION_UP is delivered; they
		// highlight on down and clear the highlight on up.
		switch (v.getId()) {
		case R.id.secondlay:
			// Reloads the dialog from the last confirmed values, so a cancelled edit does not
			// carry over to the next opening.
			timeCircle.setpHour(pHour);
			timeCircle.setpMinute(pMinutes);
			timeCircle.onResume();
			timeDialog.show();
			break;
		case R.id.thirdlay://设置星期日期对话框
			weekDialog.show();
			break;
		case R.id.timeSetEnsureTV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				timeensureTV.setBackgroundColor(Color.rgb(0, 170, 232));
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				timeensureTV.setBackgroundColor(Color.TRANSPARENT);
				timeDialog.cancel();
				// Called before the hour and minute are read back, and also on cancel.
				timeCircle.correctPos();
				pHour = timeCircle.getpHour();
				pMinutes = timeCircle.getpMinute();
				timedisTV.setText(timeCircle.getTimeText());
				return true;
			}
			break;
		case R.id.timeSetCancelTV://时间设置取消
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				timecancelTV.setBackgroundColor(Color.rgb(0, 170, 232));
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				timecancelTV.setBackgroundColor(Color.TRANSPARENT);
				timeDialog.cancel();
				// Cancelling leaves pHour and pMinutes untouched.
				timeCircle.correctPos();
				return true;
			}
			break;
		case R.id.dialog_week_ensureTV://重复时间设置确定
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				weekensureTV.setBackgroundColor(Color.rgb(0, 170, 232));
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				weekensureTV.setBackgroundColor(Color.TRANSPARENT);
				weekConfig = weekSetDialog.getChecks();
				setweekdisText();
				weekDialog.cancel();
				return true;
			}
			break;
		case R.id.dialog_week_cancelTV://重复时间设置取消
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				weekcancelTV.setBackgroundColor(Color.rgb(0, 170, 232));
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				weekcancelTV.setBackgroundColor(Color.TRANSPARENT);
				weekDialog.cancel();
				return true;
			}
			break;
		case R.id.timerensureIV://定时设置确认
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ensureIV.setImageResource(R.drawable.timerensure2);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ensureIV.setImageResource(R.drawable.timerensure1);
				String name = renameTimerET.getText().toString();
				// An empty name is rejected. The duplicate check runs only for new timers, so an
				// edited timer can keep its own name.
				if (name.equals("")) {
					showMessage("请输入定时名称");
					return true;
				}
				if (timerNameExists() && TimerActivity.settimerItemName.equals("")) {
					showMessage("定时名称重复");
					return true;
				}
				FileUtil timerFileUtil = new FileUtil(AppOpenActivity.UserName, "timerName.txt");
				FileUtil devFile = new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
				//将设置的结果写入文本文件
				String weekstr = "";
				// Appending bytes writes their decimal digits, so {1,0,0,0,0,0,1} becomes
				// "1000001".
				for (int i = 0; i < weekConfig.length; i++)
					weekstr += weekConfig[i];
				if (TimerActivity.settimerItemName.equals("")) {
					//在timerName文件中加入信息，状态为此定时可用
					timerFileUtil.writeToSDFile(renameTimerET.getText().toString(), pHour + ":" + pMinutes + ";" + weekstr + ";1");
				} else if (!TimerActivity.settimerItemName.equals("")) {
					// An edit re-keys the entry under the typed name in both files. The device
					// list stored in timerDevices.txt moves to the new key, and a missing list is
					// stored as an empty string.
					timerFileUtil.writeToUpdateKeyname(TimerActivity.settimerItemName, renameTimerET.getText().toString(), pHour + ":" + pMinutes + ";" + weekstr
							+ ";1");
					String str = devFile.readContentFromSDFile(TimerActivity.settimerItemName);
					if (str == null)
						str = "";
					devFile.writeToUpdateKeyname(TimerActivity.settimerItemName, renameTimerET.getText().toString(), str);
				}
				Intent intent = new Intent();
				intent.setAction("com.ams.newsmarthome.mp.ActivitychangeAction");
				intent.putExtra("activityId", R.id.timerIV);
				sendBroadcast(intent);
			}
			break;
		case R.id.timercancelIV://定时设置取消
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cancelIV.setImageResource(R.drawable.timercancel2);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				cancelIV.setImageResource(R.drawable.timercancel1);
				Intent intent = new Intent();
				intent.setAction("com.ams.newsmarthome.mp.ActivitychangeAction");
				intent.putExtra("activityId", R.id.timerIV);
				sendBroadcast(intent);
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Checks whether the typed name already appears among the keys of timerName.txt, comparing
	 * exact, case-sensitive strings one by one.
	 */
	private boolean timerNameExists() {
		boolean exists = false;
		String timername = renameTimerET.getText().toString();
		FileUtil timerFileUtil = new FileUtil(AppOpenActivity.UserName, "timerName.txt");
		ArrayList<String> keys = timerFileUtil.readKeysfromSDFile();
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equals(timername)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Joins the names of the selected days with commas and removes the trailing comma; for
	 * example, {1,0,1,0,0,0,0} gives "星期一,星期三". If no day is set, the text is empty.
	 */
	private void setweekdisText() {
		StringBuilder builder = new StringBuilder();
		if (weekConfig[0] == 1)
			builder.append("星期一,");
		if (weekConfig[1] == 1)
			builder.append("星期二,");
		if (weekConfig[2] == 1)
			builder.append("星期三,");
		if (weekConfig[3] == 1)
			builder.append("星期四,");
		if (weekConfig[4] == 1)
			builder.append("星期五,");
		if (weekConfig[5] == 1)
			builder.append("星期六,");
		if (weekConfig[6] == 1)
			builder.append("星期日,");
		if (builder.toString().length() > 0)
			builder.deleteCharAt(builder.toString().length() - 1);
		weekdaydisTV.setText(builder.toString());
	}

	private void showMessage(String str) {
		Toast.makeText(this, str, 2000).show();
	}

}

/*
 * An hour-and-minute picker built from two scroll columns, each holding its two-digit values three
 * times over so the wheel can wrap. A touch release or an arrow press posts a message to
 * scrollHandler. The handler waits until the scroll offset stops changing for 50 ms, snaps it to a
 * whole row and keeps it in the middle copy, then derives pHour or pMinute from the row index.
 * setdisTime turns those values into the HH:MM text that getTimeText returns. The row height is
 * known only after the first layout pass, so all positioning waits for that.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvibex.New.mp.R;

public class TimeCircle extends LinearLayout implements View.OnTouchListener{
	private ScrollView hourScrollView,minuteScrollView;
	private TextView hourTV,minuteTV;
	private LinearLayout hourverticallay,minuteverticallay;
	private ImageView hourSetUpIV,hourSetDownIV,minuteSetUpIV,minuteSetDownIV;
	/**
	 * itemHeight is the pixel height of one value row, set on the first layout. hour_last_Y and
	 * minute_last_Y are the last sampled offsets, which the handler compares against to tell that
	 * a column has stopped.
	 */
	private int itemHeight,hour_last_Y,minute_last_Y;
	private String timeText="";
	private final int HourScrollFlag = 1,MinuteScrollFlag = 2,direction_Up = 1,direction_Down = 2;
	private Handler scrollHandler;
	private int flag,pHour,pMinute;
	private OnTouchListener scrollTouchListener = new OnTouchListener() {
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release is handled here: it samples the offset and queues a settle check 50
			// ms later. Returning false lets the ScrollView keep processing the gesture, including
			// any fling.
			if (event.getAction()==MotionEvent.ACTION_UP){
				ScrollView scrollView =(ScrollView) v;
				if (scrollView == hourScrollView) {
					flag = HourScrollFlag;
					hour_last_Y = scrollView.getScrollY();
				} else {
					flag = MinuteScrollFlag;
					minute_last_Y = scrollView.getScrollY();
				}
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(flag, scrollView), 50);
			}
			return false;
		}
	};

	public int getpHour() {
		return pHour;
	}

	public int getpMinute() {
		return pMinute;
	}

	/**
	 * Queues an immediate settle check for both columns: a column whose offset still matches its
	 * last sample snaps at once, and any other keeps polling every 50 ms.
	 */
	public void correctPos(){
		scrollHandler.sendMessage(scrollHandler.obtainMessage(HourScrollFlag, hourScrollView));
		scrollHandler.sendMessage(scrollHandler.obtainMessage(MinuteScrollFlag, minuteScrollView));
	}
	
	/**
	 * Creates only the snapping handler; the child views are inflated by the three-argument
	 * constructor, which calls this one first. The Handler binds to the looper of the constructing
	 * thread.
	 */
	public TimeCircle(Context context) {
		super(context);
		scrollHandler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ScrollView scrollView = (ScrollView) msg.obj;
				if (msg.what == HourScrollFlag) {
					// An unchanged offset means the column has stopped, so it is snapped;
					// otherwise the new offset is stored and another check is queued.
					if (hour_last_Y == scrollView.getScrollY()) {
						// num is the top visible row and the remainder decides the rounding; the
						// selected value sits in the middle of three visible rows, hence the extra
						// +1. Example: with itemHeight 40 and offset 1016, num is 25 and over_px
						// is 16, which is below 20, so the column snaps to 1000 and pHour becomes
						// 26 % 24 = 2.
						int num = hour_last_Y/itemHeight,over_px = hour_last_Y%itemHeight;
						if (over_px>=itemHeight/2) {
							locationto((num+1)*itemHeight, scrollView, HourScrollFlag);
							pHour = (num+1+1)%24;
						}else if (over_px<itemHeight/2) {
							locationto(num*itemHeight, scrollView, HourScrollFlag);
							pHour = (num+1)%24;
						}
						setdisTime();
					} else {
						hour_last_Y = scrollView.getScrollY();
						scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(HourScrollFlag, scrollView), 50);
					}
				}else if (msg.what == MinuteScrollFlag) {
					if (minute_last_Y == scrollView.getScrollY()) {
						int num = minute_last_Y/itemHeight,over_px = minute_last_Y%itemHeight;
						if (over_px>=itemHeight/2) {
							locationto((num+1)*itemHeight, scrollView, MinuteScrollFlag);
							pMinute = (num+1+1)%60;
						}else if (over_px<itemHeight/2) {
							locationto(num*itemHeight, scrollView, MinuteScrollFlag);
							pMinute = (num+1)%60;
						}
						setdisTime();
					} else {
						minute_last_Y = scrollView.getScrollY();
						scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(MinuteScrollFlag, scrollView), 50);
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Inflates the layout, wires the listeners and fills both columns, then leaves sizing and the
	 * first scroll until layout has measured the minute text.
	 */
	public TimeCircle(Context context,int pHour,int pMinute) {
		this(context);
		this.pHour = pHour;
		this.pMinute = pMinute;
		inflate(context, R.layout.dialog_set_time, this);
		findViews();
		setlisteners();
		flag=HourScrollFlag;
		setHourText(hourTV);
		setMinuteText(minuteTV);
		ViewTreeObserver observer = hourScrollView.getViewTreeObserver();      // 为获取控件高度，必须在加载完毕后执行
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The minute column holds 180 rows, three copies of 60, so its measured height
				// divided by 180 gives the row height, with any fraction dropped.
				int totalheight = minuteTV.getHeight();
				itemHeight = totalheight/180;
				// The listener removes itself, so sizing and the initial scroll happen only once.
				if (hourScrollView.getViewTreeObserver().isAlive()) 
					hourScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Each window is three rows tall, which puts the selected value in the middle row.
				LayoutParams timelayParams = new LayoutParams(LayoutParams.FILL_PARENT, itemHeight*3);
				hourverticallay.setLayoutParams(timelayParams);
				minuteverticallay.setLayoutParams(timelayParams);
 				// Scrolling to (value + copy size - 1) rows places the value in the middle row;
 				// for example, pHour 0 scrolls to row 23, which shows 23, 00, 01.
 				hourScrollView.scrollTo(0, (pHour+24-1)*itemHeight);
 				minuteScrollView.scrollTo(0, (pMinute+60-1)*itemHeight);
 				setdisTime();
			}
		});
		hourScrollView.setOnTouchListener(scrollTouchListener);
		minuteScrollView.setOnTouchListener(scrollTouchListener);
	}
	private void setlisteners() {
		hourSetUpIV.setOnTouchListener(this);
		hourSetDownIV.setOnTouchListener(this);
		minuteSetDownIV.setOnTouchListener(this);
		minuteSetUpIV.setOnTouchListener(this);
	}
	/**
	 * Keeps the column inside its middle copy. A target in the first copy jumps forward one copy
	 * length, and a target past row 48 (or 120 for minutes) jumps back one, both without animation
	 * because the repeated text shows the same value there; any other target is animated. Example
	 * for hours with itemHeight 40: a target of 400 jumps to 1360.
	 */
	private void locationto(int position,ScrollView scrollView,int category) {
		switch (category) {
		case HourScrollFlag:
			if (position<itemHeight*(24)) {
				System.out.println(position);
				scrollView.scrollTo(0, itemHeight*(24)+position);
			}else if (position>itemHeight*(48)) {
				scrollView.scrollTo(0, position-itemHeight*(24));
			}else {
				scrollView.smoothScrollTo(0, position);
			}
			break;
		case MinuteScrollFlag:
			if (position<itemHeight*(60)) {
				scrollView.scrollTo(0, itemHeight*(60)+position);
			}else if (position>itemHeight*(120)) {
				scrollView.scrollTo(0, position-itemHeight*(60));
			}else {
				scrollView.smoothScrollTo(0, position);
			}
			break;
		}
	}
	/**
	 * Stores the value only; the column and the time text change on the next onResume or snap.
	 */
	public void setpHour(int pHour) {
		this.pHour = pHour;
	}
	public void setpMinute(int pMinute) {
		this.pMinute = pMinute;
	}

	/**
	 * Builds 180 two-digit entries, 00 to 59 three times with no separator; values up to 9 get a
	 * leading zero.
	 */
	private void setMinuteText(TextView minuteTextView) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 60; j++) {
				if (j<=9) {
					sb.append("0"+j);
				}else{
					sb.append(j+"");
				}
			}
		}
		minuteTextView.setText(sb.toString());
	}

	/**
	 * Pads each part to two digits; for example, pHour 7 and pMinute 5 give 07:05.
	 */
	protected void setdisTime() {
		String hourText="",minutesText="";
		hourText+=pHour;
		minutesText+=pMinute;
		if (pHour<10) {
			hourText="0"+pHour;
		}
		if (pMinute<10) {
			minutesText="0"+pMinute;
		}
		timeText=hourText+":"+minutesText;
	}
	
	public String getTimeText() {
		return timeText;
	}

	private void setHourText(TextView hourTextView) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 24; j++) {
				if (j<=9) {
					sb.append("0"+j);
				}else{
					sb.append(j+"");
				}
			}
		}
		hourTextView.setText(sb.toString());
	}

	/**
	 * Moves the chosen column by one row, where up means a positive offset; pHour and pMinute
	 * change only when the settle handler snaps the column. An unknown category or direction does
	 * nothing.
	 */
	public void scrollView(int category,int direction){
		switch (category) {
		case HourScrollFlag:
			if (direction == direction_Up) {
				hourScrollView.smoothScrollBy(0, itemHeight);
			} else if (direction == direction_Down) {
				hourScrollView.smoothScrollBy(0, -itemHeight);
			}
			break;
		case MinuteScrollFlag:
			if (direction == direction_Up) {
				minuteScrollView.smoothScrollBy(0, itemHeight);
			} else if (direction == direction_Down) {
				minuteScrollView.smoothScrollBy(0, -itemHeight);
			}
			break;
		default:
			break;
		}
	}
	
	private void findViews() {
		hourTV = (TextView) findViewById(R.id.hourTV);
		minuteTV = (TextView) findViewById(R.id.minuteTV);
		hourScrollView = (ScrollView) findViewById(R.id.hourScroll);
		minuteScrollView = (ScrollView) findViewById(R.id.minuteScroll);
		hourverticallay = (LinearLayout) findViewById(R.id.hourverticallay);
		minuteverticallay = (LinearLayout) findViewById(R.id.minuteverticallay);
		hourSetUpIV = (ImageView) findViewById(R.id.hourSetUpIV);
		hourSetDownIV = (ImageView) findViewById(R.id.hourSetDownIV);
		minuteSetUpIV = (ImageView) findViewById(R.id.minuteSetUpIV);
		minuteSetDownIV = (ImageView) findViewById(R.id.minuteSetDownIV);
	}

	/**
	 * Each arrow press scrolls its column one row and queues a settle check so the value is
	 * recomputed. The four arrows consume their events, and any other view gets false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled=true;
		switch (v.getId()) {
		case R.id.hourSetUpIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrollView(HourScrollFlag, direction_Up);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(HourScrollFlag,hourScrollView), 50);
				hourSetUpIV.setImageResource(R.drawable.timesetup);
			}else if (event.getAction()==MotionEvent.ACTION_UP) {
				hourSetUpIV.setImageResource(R.drawable.timesetup);
			}
			break;
		case R.id.hourSetDownIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrollView(HourScrollFlag, direction_Down);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(HourScrollFlag,hourScrollView), 50);
				hourSetDownIV.setImageResource(R.drawable.timesetdown);
			}else if (event.getAction()==MotionEvent.ACTION_UP) {
				hourSetDownIV.setImageResource(R.drawable.timesetdown);
			}
			break;
		case R.id.minuteSetUpIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrollView(MinuteScrollFlag, direction_Up);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(MinuteScrollFlag,minuteScrollView), 50);
				minuteSetUpIV.setImageResource(R.drawable.timesetup);
			}else if (event.getAction()==MotionEvent.ACTION_UP) {
				minuteSetUpIV.setImageResource(R.drawable.timesetup);
			}
			break;
		case R.id.minuteSetDownIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrollView(MinuteScrollFlag, direction_Down);
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(MinuteScrollFlag,minuteScrollView), 50);
				minuteSetDownIV.setImageResource(R.drawable.timesetdown);
			}else if (event.getAction()==MotionEvent.ACTION_UP) {
				minuteSetDownIV.setImageResource(R.drawable.timesetdown);
			}
			break;
		default:
			handled=false;
			break;
		}
		return handled;
	}
	/**
	 * Reapplies pHour and pMinute to the columns, for example after setpHour. Before the first
	 * layout itemHeight is 0, so the call does nothing.
	 */
	public void onResume() {
		if (itemHeight>0) {
			hourScrollView.scrollTo(0, itemHeight*(pHour+24-1));
			hourScrollView.smoothScrollTo(0, itemHeight*(pHour+24-1));
			minuteScrollView.scrollTo(0, itemHeight*(pMinute+60-1));
			minuteScrollView.smoothScrollTo(0, itemHeight*(pMinute+60-1));
			setdisTime();
		}
	}
	
}

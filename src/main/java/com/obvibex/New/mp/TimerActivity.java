/*
 * Shows the current user's saved timers as foldable rows and lets the user switch each timer on or
 * off, open it for editing, delete it, and manage the devices it controls. Timer settings are
 * stored per name in timerName.txt as ';'-separated text. Each timer's devices are stored in
 * timerDevices.txt as a comma-separated list whose entries start with a one-character state, '0'
 * or '1', followed by the device name. onResume rebuilds every row from these files, and
 * initTimerdevsContainerlay rebuilds a timer's device rows after changes. One shared dialog adds
 * devices, so the add button records its row in the cur_ fields and the confirm handler merges the
 * chosen devices and refreshes that row.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvibex.New.entity.DeviceAddDialog;
import com.obvibex.New.entity.ExitApplication;
import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;

public class TimerActivity extends Activity{
	
	private LinearLayout timerlayContainer;
	private TextView timerAddTV;
	private ScrollView timerlayConSV;
	private Dialog deviceDialog;//设备列表对话框
	private DeviceAddDialog deviceDialoglayout;
	private TextView dialog_DevicesCancelTV;
	private TextView dialog_DevicesEnsureTV;
	/**
	 * Empty means a new timer is being added; otherwise it holds the name of the row whose edit
	 * button was released. It is public and static, so it can be read without an instance of this
	 * activity.
	 */
	public static String settimerItemName="";//设置定时器时，从哪个定时器项发送
	
	private LinearLayout cur_timerItemdevsConlay= null;//当前向定时器添加设备的定时器项
	/**
	 * Name of the timer the device dialog was last opened for; the confirm handler refreshes a row
	 * only when this is non-empty and cur_timerItemdevsConlay is set.
	 */
	private String cur_timerName="";
	/**
	 * Scroll view of that same row, scrolled to its bottom after devices are added so the newest
	 * entries are visible.
	 */
	private ScrollView cur_devs_SV=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);
		ExitApplication.getInstance().addActivity(this);
		// Builds the dialog and looks up views once; the rows themselves are built in onResume,
		// which runs after onCreate.
		initeActivity();
		
	}
	
	@Override
	protected void onResume() {
		// Rows are rebuilt on every resume, so changes saved while another screen was shown, such
		// as an edited timer, appear on return.
		initTimerlayContainer();
		super.onResume();
	}
	
	private void initTimerlayContainer(){
		// Without clearing, each resume would append a second copy of every row.
		timerlayContainer.removeAllViews();//删除原先的布局
		final FileUtil timerNameFile=new FileUtil(AppOpenActivity.UserName, "timerName.txt");
		final FileUtil timerDevicesFile=new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
		// Each entry serves both as the row's label and as the key for reading that timer's config
		// and its device list.
		final ArrayList<String> timerNames=timerNameFile.readKeysfromSDFile();//读取存储的定时器名称
		for(int i=0;i<timerNames.size();i++){
			final FrameLayout timerItemlay=(FrameLayout) getLayoutInflater().inflate(R.layout.timer_itemlay, null);
			final ScrollView timerItemdevsSV=(ScrollView) timerItemlay.findViewById(R.id.timer_devs_SV);
			// Each row starts collapsed at 55dp; the fold checkbox animates it between this height
			// and 315dp.
			FrameLayout.LayoutParams frameParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,DensityUtil.dip2px(this, 55));
			timerItemlay.setLayoutParams(frameParams);
			final TextView timerNameTV=(TextView) timerItemlay.findViewById(R.id.timerNameTV);
			TextView timertimeTV=(TextView) timerItemlay.findViewById(R.id.timertimeTV);
			final CheckBox timerfoldCB=(CheckBox) timerItemlay.findViewById(R.id.timerfoldCB);
			final CheckBox timerItemCB=(CheckBox) timerItemlay.findViewById(R.id.timerItemCB);
			final ImageView deleteTimerIV=(ImageView) timerItemlay.findViewById(R.id.timerdeleteIV);
			final ImageView editTimerIV=(ImageView) timerItemlay.findViewById(R.id.timereditIV);
			final String timerName=timerNames.get(i);
			timerNameTV.setText(timerName);
			// The tag lets the delete handler find this row again among the container's children
			// by name.
			timerItemlay.setTag(timerName);//设置布局的TAG为定时器名称
			
			final LinearLayout timerItemdevsContainlay=(LinearLayout) timerItemlay.findViewById(R.id.timerItemdevsContainlay);
			initTimerdevsContainerlay(timerItemdevsContainlay,timerName);//初始化定时器里面的设备
			
			final ImageView addTimerdevIV=(ImageView) timerItemlay.findViewById(R.id.addtimerdevIV);
			
			// Read once here and captured by the enable checkbox listener below, so every toggle
			// rewrites the text as it was when the row was built.
			final String config=timerNameFile.readContentFromSDFile(timerNames.get(i));
			
			String fields[]=config.split(";");
			// An empty config still splits into one empty field, but one made only of ';' splits
			// into none, which this check guards against. getdistime returns null unless the first
			// field has exactly one ':'.
			if(fields.length>0){
				//设置时间映射方法
				String disTime=getdistime(fields[0]);
				timertimeTV.setText(disTime);
			}

			// The stored config is split on ';'. The first field is the time, and when there are
			// exactly three fields the third is the enabled flag, 1 or 0.
			if(fields.length==3){//若配置文件中有星期几重复，这CHECK生效
				// A third field other than 1 or 0 leaves the checkbox at its layout default; a
				// non-numeric one makes parseInt throw.
				if(Integer.parseInt(fields[2])==1){
					timerItemCB.setChecked(true);
				}else if(Integer.parseInt(fields[2])==0){
					timerItemCB.setChecked(false);
				}
			}
			//scrollView会和它父布局的触摸事件冲突，需要判断触摸事件，决定父布局的滚动
			timerItemdevsSV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallowing interception for the whole gesture keeps the outer timerlayConSV
					// from taking the drag, so this inner list scrolls; returning false leaves the
					// event to the inner ScrollView itself.
					if (event.getAction() == MotionEvent.ACTION_UP) {// 当触点抬起时允许父控件拦截
						timerlayConSV.requestDisallowInterceptTouchEvent(false);
					}else{
						timerlayConSV.requestDisallowInterceptTouchEvent(true);// 其他情况禁止父控件拦截
					}
					return false;
				}
			});
			
			//设置是否重复checkbox的监听器
			timerItemCB.setTag(""+i);//存储i
			timerItemCB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(timerItemCB.isChecked()){
						int i=Integer.parseInt((String) timerItemCB.getTag());
						// This replaces only the last character of the config read when the row
						// was built, so that character must be the enabled flag. For example
						// "7:30;x;0" becomes "7:30;x;1".
						timerNameFile.writeToUpdateKeyname(timerNames.get(i), timerNames.get(i), (config.substring(0, config.length()-1))+"1");
					}else if(!timerItemCB.isChecked()){
						int i=Integer.parseInt((String) timerItemCB.getTag());
						timerNameFile.writeToUpdateKeyname(timerNames.get(i), timerNames.get(i), (config.substring(0, config.length()-1))+"0");
					}
				}
			});
			//设置下拉按钮点击监听器
			timerfoldCB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Heights are converted from dp to pixels here on the UI thread, before the
					// animation thread starts.
					if(timerfoldCB.isChecked()){//要打开定时器内部的按钮
						new OpenThread(timerItemlay, DensityUtil.dip2px(TimerActivity.this, 315), DensityUtil.dip2px(TimerActivity.this, 55)).start();
					}else if(!timerfoldCB.isChecked()){//要闭合定时器内部的按钮
						new CloseThread(timerItemlay, DensityUtil.dip2px(TimerActivity.this, 315), DensityUtil.dip2px(TimerActivity.this, 55)).start();
					}
				}
			});
			
			//设置删除ImageView触摸监听器
			deleteTimerIV.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                // Deletion happens on touch-down rather than release: both files' entries are
	                // removed and the row is dropped at once, while later events only restore the
	                // icon.
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                	deleteTimerIV.setImageResource(R.drawable.timerdelete2);
	                	timerNameFile.deleteContent(timerName);
	                	timerDevicesFile.deleteContent(timerName);
		                for(int j=0;j<timerlayContainer.getChildCount();j++){
		                	View child=timerlayContainer.getChildAt(j);
		                	// Matches the tag set when the row was built; the loop stops at the
		                	// first match.
		                	if(child.getTag().equals(timerName)){
		                		timerlayContainer.removeViewAt(j);
		                		break;
		                	}
		                }
	                    return true;  
	                } else if ((event.getAction() == MotionEvent.ACTION_UP)  
	                        || (event.getAction() == MotionEvent.ACTION_CANCEL)) {  
	                	deleteTimerIV.setImageResource(R.drawable.timerdelete);
	                    return true;  
	                } else {  
	                    return false;  
	                }  
	            }  
	        }); 
			//设置编辑ImageView触摸监听器
			editTimerIV.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                // The edit action fires on ACTION_UP or ACTION_CANCEL; ACTION_DOWN only swaps
	                // in the pressed image.
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                	editTimerIV.setImageResource(R.drawable.timeredit2);
	                    return true;  
	                } else if ((event.getAction() == MotionEvent.ACTION_UP)  
	                        || (event.getAction() == MotionEvent.ACTION_CANCEL)) {  
	                	editTimerIV.setImageResource(R.drawable.timeredit);
	                	// Assigned before the broadcast, so the timer's name is already in place
	                	// when the broadcast goes out.
	                	settimerItemName=timerName;
	                	Intent intent=new Intent();
						// Same action and extra as the add button sends, so editing and adding
						// differ only in the value of settimerItemName.
						intent.setAction("com.ams.newsmarthome.mp.ActivitychangeAction");
						intent.putExtra("activityId",R.id.timerAddlay);
						sendBroadcast(intent);
	                    return true;  
	                } else {  
	                    return false;  
	                }  
	            }  
	        }); 
			
			addTimerdevIV.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                	addTimerdevIV.setImageResource(R.drawable.adddevice2);
	                    return true;  
	                } else if ((event.getAction() == MotionEvent.ACTION_UP)  
	                        || (event.getAction() == MotionEvent.ACTION_CANCEL)) {  
	                	addTimerdevIV.setImageResource(R.drawable.adddevice);
	                	// The dialog carries the timer name itself; the confirm handler reads it
	                	// back with getEditTimerName to choose whose device list to update.
	                	deviceDialoglayout.setEditTimerName(timerName);
	                	deviceDialoglayout.resumeDevicesLV();//恢复设备列表
	                	
	                	cur_timerItemdevsConlay=timerItemdevsContainlay;//存起来当前向定时器添加设备的背景布局，以便添加成功后再刷新定时器内部
	                	cur_timerName=timerName;
	                	cur_devs_SV=timerItemdevsSV;

	                	// Shown only after the cur_ fields are set, since the confirm handler
	                	// relies on them to refresh this row.
	                	deviceDialog.show();
	                    return true;  
	                } else {  
	                    return false;  
	                }  
	            }  
	        });
			
			timerlayContainer.addView(timerItemlay);
		}
	}
	
	private void initeActivity(){
		// The dialog and its content view must exist before findViews, which looks up the cancel
		// and confirm buttons inside deviceDialog; setListeners then needs all of those views.
		deviceDialog=new Dialog(this,R.style.FullScreenDialog);
		deviceDialoglayout=new DeviceAddDialog(this);
		deviceDialog.setContentView(deviceDialoglayout);
		findViews();
		setListeners();
	}
	
	
	
	/**
	 * 把定时器里的时间映射为指定格式
	 */
	private String getdistime(String time){
		// Pads hour and minute to two digits, so "7:5" becomes "07:05" and "12:30" stays as is. A
		// time without exactly one ':' gives null, and a non-numeric part makes parseInt throw.
		String hourText;
		String disTime=null;
		String parts[]=time.split(":");
		if(parts.length==2){
			if(Integer.parseInt(parts[0])<10){
				hourText="0"+parts[0]+":";
			}else{
				hourText=parts[0]+":";
			}
			
			if(Integer.parseInt(parts[1])<10){
				disTime=hourText+"0"+parts[1];
			}else{
				disTime=hourText+parts[1];
			}
		}
		return disTime;
	}
	
	
	private void setListeners(){
		timerAddTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settimerItemName="";//当新增定时器时，传回布局的信息置为“” 
				Intent intent=new Intent();
				intent.setAction("com.ams.newsmarthome.mp.ActivitychangeAction");
				intent.putExtra("activityId",R.id.timerAddlay);
				sendBroadcast(intent);
			}
		});
		
		//为定时器添加设备--取消
		dialog_DevicesCancelTV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP closes the dialog; the green background marks the press until
				// then.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					dialog_DevicesCancelTV.setBackgroundColor(Color.GREEN);
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					dialog_DevicesCancelTV.setBackgroundColor(Color.TRANSPARENT);
					deviceDialog.cancel();
					return true;
				}
				return false;
			}
		});
		/**
		 * 为定时器添加设备--确定
		 */
		dialog_DevicesEnsureTV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Saving happens on touch-down, while closing the dialog happens only on
				// ACTION_UP.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					dialog_DevicesEnsureTV.setBackgroundColor(Color.GREEN);
					String editTimerName=deviceDialoglayout.getEditTimerName();
					String addDevsCfg=deviceDialoglayout.getAddedDevs();
					// A null result from getAddedDevs leaves both the file and the row untouched.
					if(addDevsCfg!=null){
						FileUtil timerDevicesFile=new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
						String  curtimerCfg=timerDevicesFile.readContentFromSDFile(editTimerName);
						if(curtimerCfg!=null){//若定时器内部原来有设备
							// Entries are compared without their first character, so a device
							// already on the timer is not added again even if its state differs,
							// and the stored entry keeps its old state. For example, current
							// "1Lamp,0Fan" plus added "0Lamp,1TV" gives "1Lamp,0Fan,1TV".
							String curDevscfg[]=curtimerCfg.split(",");
							String addDevices[]=addDevsCfg.split(",");
							for(int i=0;i<addDevices.length;i++){//比对原设备和新添加的设备，若原有设备列表存在新添加的设备，新添加的置为“0”
								for(int j=0;j<curDevscfg.length;j++){
									if(addDevices[i].substring(1).equals(curDevscfg[j].substring(1))){
										// Marked as "0" so the append loop below skips it.
										addDevices[i]="0";
										break;
									}
								}
							}
							for(int i=0;i<addDevices.length;i++){
								if(!addDevices[i].equals("0")){
									curtimerCfg=curtimerCfg+","+addDevices[i];
								}
							}
							timerDevicesFile.writeToSDFile(editTimerName, curtimerCfg);
						}else{//如果为空
							// No stored list yet, so the chosen devices are saved as they came
							// from the dialog.
							timerDevicesFile.writeToSDFile(editTimerName, addDevsCfg);
						}
						
						//-----是否需要重新绘制定时器内部设备列表
						if(cur_timerItemdevsConlay!=null&&!cur_timerName.equals("")){//cur_timerItemdevsConlay 和cur_timerName是保存点击正在设置设备的背景和TAG
							initTimerdevsContainerlay(cur_timerItemdevsConlay,cur_timerName);//重新初始化定时器内部设备列表
							if(cur_devs_SV!=null){
								// Posting defers the scroll until after the queued layout pass, so
								// it reaches the newly added rows.
								cur_devs_SV.post(new Runnable() {
									@Override
									public void run() {
										cur_devs_SV.fullScroll(ScrollView.FOCUS_DOWN);
									}
								});
							}
						}
					}
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					dialog_DevicesEnsureTV.setBackgroundColor(Color.TRANSPARENT);
					deviceDialog.cancel();
					return true;
				}
				return false;
			}
		});
		
	}
	/**
	 * 初始化--定时器内设备列表
	 */
	private void initTimerdevsContainerlay(final LinearLayout timerItemdevsContainlay,final String timerName){
		timerItemdevsContainlay.removeAllViews();//删除原来所有布局信息
		FileUtil timerDevicesFile=new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
		// A timer with no stored device list is left with an empty container.
		String config=timerDevicesFile.readContentFromSDFile(timerName);
		if(config!=null){
			final String[] devices=config.split(",");
			for(int i=0;i<devices.length;i++){
				// pos and devices are captured by the listeners below and refer to the list as
				// read now, so the rows must be rebuilt after the stored list changes.
				final int pos=i;//存储对应设备的位置

				LinearLayout timer_dev_itemlay=(LinearLayout) getLayoutInflater().inflate(R.layout.timer_dev_item, null);
				TextView devTV=(TextView) timer_dev_itemlay.findViewById(R.id.devTV);
				final ImageView devStateIV=(ImageView) timer_dev_itemlay.findViewById(R.id.devStateIV);
				final ImageView devDelIV=(ImageView) timer_dev_itemlay.findViewById(R.id.devDelIV);
				devTV.setText(devices[i].substring(1));
				// The first character is the state, '0' for off and anything else for on; the rest
				// is the name shown. The tag mirrors the state so a click knows which way to
				// toggle.
				if(devices[i].substring(0, 1).equals("0")){
					devStateIV.setImageResource(R.drawable.timer_dev_close);
					devStateIV.setTag("0");
				}else{
					devStateIV.setImageResource(R.drawable.timer_dev_open);
					devStateIV.setTag("1");
				}
				
				//devDelIV的触摸监听器
				devDelIV.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The stored list is re-read, every entry with the same name is dropped
						// whatever its state, and the trailing comma is trimmed. For example,
						// removing Fan from "1Lamp,0Fan,1TV" writes "1Lamp,1TV"; removing the only
						// device writes an empty string.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		                	devDelIV.setImageResource(R.drawable.delete_dev_item2);
							FileUtil timerDevicesFile=new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
							String config=timerDevicesFile.readContentFromSDFile(timerName);
							if(config!=null){
								String configDevices[]=config.split(",");//获取定时器配置的设备
								config="";
								for(int j=0;j<configDevices.length;j++){
									if(!configDevices[j].substring(1).equals(devices[pos].substring(1))){
										config=config+configDevices[j]+",";
									}
								}
								if(!config.equals(""))
									config=config.substring(0, config.length()-1);
								timerDevicesFile.writeToUpdateKeyname(timerName, timerName, config);
								// Rebuilding re-creates every device row, so each listener
								// captures positions in the list as just written.
								initTimerdevsContainerlay(timerItemdevsContainlay, timerName);
								return true;
							}
							return true;
		                } else if ((event.getAction() == MotionEvent.ACTION_UP)  
		                        || (event.getAction() == MotionEvent.ACTION_CANCEL)) {  
		                	devDelIV.setImageResource(R.drawable.delete_dev_item);
		                    return true;  
		                } else {  
		                    return false;  
		                }  
					}
				});
				
				devStateIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag, not the image, holds the state; it is flipped before the file
						// is written.
						if(devStateIV.getTag().equals("0")){//点击之前关闭状态，图片设置为打开
							devStateIV.setImageResource(R.drawable.timer_dev_open);
							devStateIV.setTag("1");
							changeDevConfig(timerName, devices[pos], 1);
						}else{//点击之前打开状态，图片设置为关闭状态，
							devStateIV.setImageResource(R.drawable.timer_dev_close);
							devStateIV.setTag("0");
							changeDevConfig(timerName, devices[pos], 0);
						}
					}
					
					// Rewrites the stored list with the matching name's state character set to
					// state, keeping order and all other entries; for example, state 1 for Fan on
					// "1Lamp,0Fan" gives "1Lamp,1Fan". Unlike deletion, the row is not rebuilt,
					// since only the icon and tag change.
					private void changeDevConfig(String timerName,String deviceName,int state){
						FileUtil timerDevicesFile=new FileUtil(AppOpenActivity.UserName, "timerDevices.txt");
						String config=timerDevicesFile.readContentFromSDFile(timerName);
						if(config!=null){
							String configDevices[]=config.split(",");//获取定时器配置的设备
							config="";
							for(int j=0;j<configDevices.length;j++){
								if(configDevices[j].substring(1).equals(deviceName.substring(1))){
									if(state==1){//变更为打开模式
										config=config+"1"+configDevices[j].substring(1)+",";
									}else{
										config=config+"0"+configDevices[j].substring(1)+","; //变更为关闭模式
									}
								}else{
									config=config+configDevices[j]+",";
								}
							}
							if(!config.equals(""))
								config=config.substring(0, config.length()-1);
							timerDevicesFile.writeToUpdateKeyname(timerName, timerName, config);
						}
					}
				});
				
				timerItemdevsContainlay.addView(timer_dev_itemlay);
			}
		}
	}
	
	private void findViews(){
		timerAddTV=(TextView) findViewById(R.id.addTV);
		timerlayContainer=(LinearLayout) findViewById(R.id.timerlayContainer);
		timerlayConSV=(ScrollView) findViewById(R.id.timerlayConSV);

		// Looked up in deviceDialog rather than the activity, since these buttons belong to the
		// dialog's content view.
		dialog_DevicesCancelTV=(TextView) deviceDialog.findViewById(R.id.dialog_device_cancelTV);
		dialog_DevicesEnsureTV = (TextView) deviceDialog.findViewById(R.id.dialog_device_ensureTV);
	}
	
	/**
	 * 点击定时项的向下箭头，打开定时
	 */
	private class OpenThread extends Thread {

		/**
		 * Created in the constructor, which runs on the UI thread when the fold box is clicked, so
		 * this Handler uses that thread's looper and handleMessage runs where view layout params
		 * may be changed.
		 */
		private Handler handler;
		private int frameOpendHeight, frameClosedHeight;
		private FrameLayout frameLayout;

		public OpenThread(FrameLayout fl, final int opened, final int closed) {
			super();
			frameLayout = fl;
			frameOpendHeight = opened;
			frameClosedHeight = closed;

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					int height = bundle.getInt("height");
					// The row gets LinearLayout params with the new pixel height, matching its
					// parent timerlayContainer.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);

					frameLayout.setLayoutParams(params);
				}
			};
		}

		@Override
		public void run() {
			super.run();
			// Grows from the closed height in steps of a 120th of the difference, sending each
			// height to the handler every 6 ms. With closed 55 and opened 315 pixels, the step is
			// 260/120 = 2 by integer division, so 130 steps land exactly on 315.
			int i = frameClosedHeight;

			do {
				i += (frameOpendHeight - frameClosedHeight) / 120;
				try {
					sleep(6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("height", i);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} while (i < frameOpendHeight);

			// When the step does not divide the range, the loop overshoots; a step of 3 from 55
			// stops at 316, so one more message sets exactly 315.
			if (i != frameOpendHeight) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("height", frameOpendHeight);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 点击定时项的向上箭头，关闭定时
	 */
	private class CloseThread extends Thread {

		private Handler handler;
		private int frameOpendHeight, frameClosedHeight;
		private FrameLayout frameLayout;

		public CloseThread(FrameLayout fl, final int opened, final int closed) {
			super();
			frameLayout = fl;
			frameOpendHeight = opened;
			frameClosedHeight = closed;

			// 传入一个像素高度，将更新frame布局的高度值
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					int height = bundle.getInt("height");
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
					frameLayout.setLayoutParams(params);
				}
			};
		}

		@Override
		public void run() {
			super.run();
			// Mirrors OpenThread.run, shrinking by the same step until at or below the closed
			// height. With the 55 and 315 example and a step of 2, it reaches 55 exactly after 130
			// steps.
			int i = frameOpendHeight;

			do {
				i -= (frameOpendHeight - frameClosedHeight) / 120;
				try {
					sleep(6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("height", i);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} while (i > frameClosedHeight);

			if (i != frameClosedHeight) {
				// A new Message works like obtainMessage here, because sendMessage sets this
				// handler as its target.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("height", frameClosedHeight);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
}

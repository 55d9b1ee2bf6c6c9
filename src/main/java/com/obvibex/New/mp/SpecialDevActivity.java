package com.obvibex.New.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obvibex.New.entity.ReceiveControl;
import com.obvibex.New.entity.RotatView;

import java.util.ArrayList;

/**
 * 特殊设备界面显示类
 */
public class SpecialDevActivity extends Activity implements OnTouchListener{

	private static final char STX = '\u0002';	// 指令起始符
	private static final char ETX = '\u0003';	// 指令结束符

	private String devName = null; // 得到设备名称
	private LinearLayout dev_btsContainlay = null; // 设备按钮布局（根据不同设备的不同个别，按钮不同）
	private ImageView switchBtIV = null; // 开关按钮
	private ImageView backBtIV = null; // 返回按钮

	private boolean isDevOpen = false; // 设备开关状态，false表示关闭
	private SpecDevResponseReceiver specDevResponseReceiver ;// 特殊设备消息广播接收类
	private final String Learn_Mode = "1";	//学习模式
	private final String Control_Mode = "0";	//控制模式
	/************************************************************************************************/
	//空调相关变量
	private ImageView temupIV,temdownIV,dkmodeIV,dkwindIV,
	makecoolstatusIV,delwetstatusIV,delairstatusIV,makehotstatusIV,makeautostatusIV,
	lowwindstatusIV,middlewindstatusIV,highwindstatusIV;
	private TextView currenttemTV,settemTV;

	private ReceiveControl dkModeRecCon = new ReceiveControl();	//空调模式接收器
	private ReceiveControl dkWindRecCon = new ReceiveControl();	//空调风速接收器

	private int dksetTem = 20;	//设置空调温度
	private int dksetmode = 1;	//设置空调模式
	private int dksetwind = 1;	//设置空调风速

	private final int DK_CUTTEM_CHANGE = 2;	//温度改变
	private final int DK_MODE_CHANGE = 3;	//模式改变
	private final int DK_WIND_CHANGE = 4;	//风速改变
	/**************************************************************************************************/
	//背景音乐变量
	private int bgvoice = 16;
	private final int BG_PLAY = 1;
	private final int BG_PAUSE = 2;
	private int bgConmand = BG_PLAY;

	/****************************************************************************************************/
	//				LED灯变量
	private float degree = 0f;	//旋转角度
	private float brightNum = 100f;	//亮度
	private float saturationNum = 100f;	//饱和度
	private Handler ledDealHandler;
	private int rgb[];
	/***************************************************************************************************/
	//电视机变量
	ArrayList<ViewGroup> box_lay_list;
	private FrameLayout genDevFramlay;
	private LinearLayout tvDev_Containerlay;

	private ViewPager boxPager;
	private PagerAdapter boxPagerAdapter = new PagerAdapter(){

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0==arg1);
		}

		@Override
		public int getCount() {
			return box_lay_list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(box_lay_list.get(position));		
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(box_lay_list.get(position));
			return box_lay_list.get(position);
		}

	};	

	private ImageButton box_move_upIB,box_move_leftIB,box_move_downIB,box_move_rightIB,box_ensureIB;
	private ImageButton box_voice_upIB,box_voice_downIB;
	private ImageButton box_channer_addIB,box_channer_minusIB;
	private ImageButton box_playbehindIB,box_playforwardIB,box_playIB,box_pauseIB;
	private ImageButton box_dev_stateIB,box_voice_stateIB;
	private ImageButton box_1IB,box_2IB,box_3IB,box_4IB,box_5IB,box_6IB,box_7IB,box_8IB,box_9IB,box_0IB,box_menuIB;
	private ImageButton box_returnIB;

	private ImageButton tv_voice_upIB,tv_voice_downIB,tv_avIB,tv_dev_stateIB;
	/***************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_device);

		//获取界面传递过来的设备名字
		Intent intent = getIntent();
		devName = intent.getStringExtra("devName");	
		// 开关布局View
		dev_btsContainlay = (LinearLayout) findViewById(R.id.dev_btsContainerlay);
		// 开关按钮
		switchBtIV = (ImageView) findViewById(R.id.switchBtIV);
		// 返回按钮
		backBtIV = (ImageView) findViewById(R.id.backIV);
		//普通设备layout
		genDevFramlay = (FrameLayout)findViewById(R.id.genDevFramlay);
		//电视机layout
		tvDev_Containerlay = (LinearLayout)findViewById(R.id.tvDev_Containerlay);

		String devState = intent.getStringExtra("devState");
		if(devState.equals("0")){	//传递过来的设备控制信息（0:关闭 1:开启）
			switchBtIV.setImageResource(R.drawable.dev_state_close);
			isDevOpen = false;
		}else if(devState.equals("1")){
			switchBtIV.setImageResource(R.drawable.dev_state_open);
			isDevOpen = true;
		}

		// 初始化设备容器
		initDevContainer(devName);
		// 注册广播接收器
		registerReceiver();

		backBtIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean processed = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					backBtIV.setImageResource(R.drawable.back_special_dev2);
					processed = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					backBtIV.setImageResource(R.drawable.back_special_dev);
					sendCheckStateCode();
					sendBroadcast(new Intent("com.ams.newsmarthome.mp.ActivitychangeAction").putExtra("activityId", 1));
					processed = true;
				}
				return processed;
			}
		});

		switchBtIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean processed = false;

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					switchBtIV.setImageResource(R.drawable.dev_but_down);
					//发送对应请求数据
					String code = getCode(devName,isDevOpen);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
					processed = true;
				}else if((event.getAction() == MotionEvent.ACTION_UP)|(event.getAction() == MotionEvent.ACTION_CANCEL)){
					if(isDevOpen){
						isDevOpen = false;
						switchBtIV.setImageResource(R.drawable.dev_state_close);
					}else{
						isDevOpen = true;
						switchBtIV.setImageResource(R.drawable.dev_state_open);
					}
					processed = true;
				}
				return processed;
			}
		});

	}

	protected String getCode(String devName,boolean isDevOpen) {
		String code = "";
		code+="B41E00";
		code+=RegionControlActivity.locationCode;
		if(devName.equals("空调")){
			code+=getDeviceCode(devName);
			code+="01";
			if(isDevOpen)
				code+="0200";
			else
				code+="0100";
			code+="07";
			code+=getCheckSum(code);
		}else if(devName.equals("背景音乐")){
			code+=getDeviceCode(devName);
			code+="01";
			if(isDevOpen)
				code+="0200";
			else
				code+="0100";
			code+="07";
			code+=getCheckSum(code);
		}else if(devName.equals("调光灯")){
			code+=getDeviceCode(devName);
			code+="01";
			if(isDevOpen)
				code+="0200";
			else
				code+="0100";
			code+="07";
			code+=getCheckSum(code);
		}else if(devName.equals("LED灯")){
			code+=getDeviceCode(devName);
			code+="01";
			if(isDevOpen)
				code+="0200";
			else
				code+="0100";
			code+="07";
			code+=getCheckSum(code);
		}
		return code;
	}

	//注册特殊设备广播接收器
	private void registerReceiver() {
		specDevResponseReceiver = new SpecDevResponseReceiver();
		IntentFilter dkFilter = new IntentFilter("com.ams.newsmarthome.mp.SpecDevResponse");
		registerReceiver(specDevResponseReceiver, dkFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(specDevResponseReceiver);	//取消注册广播接收器
		super.onDestroy();
	}

	/**
	 * 根据设备名称初始化设备布局容器矩形
	 * @param devName 设备名称
	 */
	private void initDevContainer(String devName) {
		if(devName.equals("调光灯")){

			RelativeLayout dimmer_lightslay = (RelativeLayout) getLayoutInflater().inflate(R.layout.dev_dimmer_lights, null);			
			dev_btsContainlay.addView(dimmer_lightslay);
			initDimmerLightViews(dimmer_lightslay);
		}else if(devName.equals("空调")){

			LinearLayout air_conditionlay = (LinearLayout)getLayoutInflater().inflate(R.layout.dev_aircondition, null);			
			dev_btsContainlay.addView(air_conditionlay);	
			LinearLayout airDislay = (LinearLayout)air_conditionlay.findViewById(R.id.airdisLay);
			LinearLayout airBtslay = (LinearLayout)air_conditionlay.findViewById(R.id.airbtslay);

			LinearLayout.LayoutParams airdisParams = (LinearLayout.LayoutParams) airDislay.getLayoutParams();
			airdisParams.height = getWindowManager().getDefaultDisplay().getHeight()/4;

			airDislay.setLayoutParams(airdisParams);
			airBtslay.setLayoutParams(airdisParams);

			initDKViews(air_conditionlay);

		}else if(devName.equals("背景音乐")){

			LinearLayout bgMusiclay = (LinearLayout)getLayoutInflater().inflate(R.layout.bgsound, null);			
			dev_btsContainlay.addView(bgMusiclay);

			initBgSoundViews(bgMusiclay);
		}else if(devName.equals("LED灯")){
			LinearLayout ledLay = (LinearLayout)getLayoutInflater().inflate(R.layout.led, null);			
			dev_btsContainlay.addView(ledLay);
			initLedViews(ledLay);
		}else if(devName.equals("电视机")){

			genDevFramlay.setVisibility(View.GONE);
			tvDev_Containerlay.setVisibility(View.VISIBLE);

			boxPager = (ViewPager)findViewById(R.id.box_pager);

			//添加对应的boxViews
			LayoutInflater Inflater = LayoutInflater.from(this);
			FrameLayout box_p1 = (FrameLayout)Inflater.inflate(R.layout.box_p1_layout,null);
			LinearLayout box_p2 = (LinearLayout)Inflater.inflate(R.layout.box_p2_layout,null);

			box_lay_list = new ArrayList<ViewGroup>();
			box_lay_list.add(box_p1);
			box_lay_list.add(box_p2);
			boxPager.setAdapter(boxPagerAdapter);

			initTvBoxViews(box_p1,box_p2);
		}
	}
	/**
	 * 初始化LED灯控件
	 * @param ledLay	LED灯布局
	 */
	private void initLedViews(LinearLayout ledLay) {

		final RotatView ledRotatView = (RotatView)ledLay.findViewById(R.id.ledRotatView);
		final ImageView rgbResultIV = (ImageView)ledLay.findViewById(R.id.rgbResultIV);
		final SeekBar saturationSB = (SeekBar)ledLay.findViewById(R.id.SaturationSB);
		final SeekBar brightSB = (SeekBar)ledLay.findViewById(R.id.BrightSB);

		saturationSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
				saturationNum = seekBar.getProgress();
				ledDealHandler.sendEmptyMessage(0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,

					boolean fromUser) {
				saturationNum = progress;
			}
		});

		brightSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				brightNum = seekBar.getProgress();
				ledDealHandler.sendEmptyMessage(0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,

					boolean fromUser) {
				brightNum = progress;
			}
		});
		ledRotatView.setRotatDrawableResource(R.drawable.led_pointer);

		ledDealHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 操作进行中时每200ms重新计算并发送一次颜色
				if(ledRotatView.isRotating()|saturationSB.isPressed()|brightSB.isPressed()){
					degree = ledRotatView.getRotateDegree();
					rgb = hsb2rgb(degree,saturationNum/100,brightNum/100);	//处理颜色

					rgbResultIV.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
					sendLedControlCode(rgb);
					if(!isDevOpen){
						isDevOpen = true;
						switchBtIV.setImageResource(R.drawable.dev_state_open);
					}

					ledDealHandler.sendEmptyMessageDelayed(0, 200);
				}
			}

		};

		ledRotatView.setDegreeDealHandler(ledDealHandler);
	}
	/**
	 * 发送LED控制指令
	 * @param rgb
	 */
	protected void sendLedControlCode(int[] rgb) {
		String ledActionCode = getLedActionCode(rgb);
		if(ledActionCode != null){
			String deviceCode = getDeviceCode("LED灯");
			if(deviceCode != null){
				String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+ledActionCode;
				code+=getCheckSum(code);
				code = code.toUpperCase();
				HomeActivity.client.SendMsg(STX+code+ETX);
			}
		}

	}
	/**
	 * 通过获得的rgb数值，得到对应的发送指令
	 * @param rgb
	 * @return
	 */
	private String getLedActionCode(int[] rgb) {
		String actionCode = "";
		for(int i=0;i<rgb.length;i++){
			String tmpCode = Integer.toHexString(rgb[i]);
			if(tmpCode.length()==1) tmpCode = "0"+tmpCode;
			actionCode+=tmpCode;
		}
		return actionCode;
	}

	/*
	 	函数说明： 将HSB色彩系统转换为RGB色彩系统 
		其中第二个参数和第三个参数应置为0到1之间的小数
	 */
	private  int [] hsb2rgb(float h, float s, float v)
	{
		// 转盘角度换算为色相（偏移90度）
		if(h >= 0 && h <= 270){
			h += 90;
		}else{
			h = h - 270;
		}
		assert Float.compare(h,0)>=0 && Float.compare(h,360)<=0;
		assert Float.compare(s,0)>=0 && Float.compare(s,1)<=0;
		assert Float.compare(v,0)>=0 && Float.compare(v,1)<=0;


		float r = 0, g = 0, b = 0;
		int i = (int)((h/60)%6);
		float f = h/60-i;
		float p = v*(1-s);
		float q = v*(1-f*s);
		float t = v*(1-(1-f)*s);
		switch(i){
		case 0:{
			r = v;
			g = t;
			b = p;
			break;
		}
		case 1:{
			r = q;
			g = v;
			b = p;
			break;
		}
		case 2:{
			r = p;
			g = v;
			b = t;
			break;
		}
		case 3:{
			r = p;
			g = q;
			b = v;
			break;
		}
		case 4:{
			r = t;
			g = p;
			b = v;
			break;

		}
		case 5:{
			r = v;
			g = p;
			b = q;
			break;
		}
		default:{
		}
		}

		int rgbWords[] = {(int)(r*255.0),(int)(g*255.0),(int)(b*255.0)};
		return rgbWords;
	}
	private void initTvBoxViews(FrameLayout box_p1,LinearLayout box_p2) {
		tv_voice_upIB = (ImageButton)findViewById(R.id.tv_voice_upIB);
		tv_voice_downIB = (ImageButton)findViewById(R.id.tv_voice_downIB);
		tv_avIB = (ImageButton)findViewById(R.id.tv_av_IB);
		tv_dev_stateIB = (ImageButton)findViewById(R.id.tv_dev_stateIB);

		tv_voice_upIB.setTag(Control_Mode);
		tv_voice_downIB.setTag(Control_Mode);
		tv_avIB.setTag(Control_Mode);
		tv_dev_stateIB.setTag(Control_Mode);

		tv_voice_upIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){

					tv_voice_upIB.setBackgroundResource(R.drawable.tv_voice_up2);
					if(!tv_voice_upIB.getTag().equals(Learn_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(tv_voice_upIB.getTag().equals(Learn_Mode))
						tv_voice_upIB.setBackgroundResource(R.drawable.tv_voice_up_learn);
					else
						tv_voice_upIB.setBackgroundResource(R.drawable.tv_voice_up1);
				}
				return false;
			}
		});
		tv_voice_upIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				tv_voice_upIB.setBackgroundResource(R.drawable.tv_voice_up_learn);
				tv_voice_upIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		tv_voice_downIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tv_voice_downIB.setBackgroundResource(R.drawable.tv_voice_down2);
					if(tv_voice_downIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() ==MotionEvent.ACTION_UP)){
					if(tv_voice_downIB.getTag().equals(Learn_Mode))
						tv_voice_downIB.setBackgroundResource(R.drawable.tv_voice_down_learn);
					else
						tv_voice_downIB.setBackgroundResource(R.drawable.tv_voice_down1);
				}
				return false;
			}
		});
		tv_voice_downIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				tv_voice_downIB.setBackgroundResource(R.drawable.tv_voice_down_learn);
				tv_voice_downIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		tv_avIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){

					tv_avIB.setBackgroundResource(R.drawable.tv_av2);
					if(tv_avIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() ==MotionEvent.ACTION_UP)){
					if(tv_avIB.getTag().equals(Learn_Mode))
						tv_avIB.setBackgroundResource(R.drawable.tv_av_learn);
					else
						tv_avIB.setBackgroundResource(R.drawable.tv_av1);
				}
				return false;
			}
		});
		tv_avIB.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				tv_avIB.setBackgroundResource(R.drawable.tv_av_learn);
				tv_avIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		tv_dev_stateIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tv_dev_stateIB.setBackgroundResource(R.drawable.dev_but_down);
					if(tv_dev_stateIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(tv_dev_stateIB.getTag().equals(Learn_Mode))
						tv_dev_stateIB.setBackgroundResource(R.drawable.dev_state_change_learn);
					else
						tv_dev_stateIB.setBackgroundResource(R.drawable.dev_state_close);
				}
				return false;
			}
		});

		tv_dev_stateIB.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				tv_dev_stateIB.setBackgroundResource(R.drawable.dev_state_change_learn);
				tv_dev_stateIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_move_upIB = (ImageButton)box_p1.findViewById(R.id.box_move_upIB);
		box_move_downIB = (ImageButton)box_p1.findViewById(R.id.box_move_downIB);
		box_move_leftIB = (ImageButton)box_p1.findViewById(R.id.box_move_leftIB);
		box_move_rightIB = (ImageButton)box_p1.findViewById(R.id.box_move_rightIB);
		box_ensureIB = (ImageButton)box_p1.findViewById(R.id.box_ensureIB);

		box_voice_upIB = (ImageButton)box_p1.findViewById(R.id.box_voice_upIB);
		box_voice_downIB = (ImageButton)box_p1.findViewById(R.id.box_voice_downIB);

		box_channer_addIB = (ImageButton)box_p1.findViewById(R.id.box_channer_addIB);
		box_channer_minusIB = (ImageButton)box_p1.findViewById(R.id.box_channer_minusIB);

		box_playbehindIB = (ImageButton)box_p1.findViewById(R.id.box_playbehindIB);
		box_playforwardIB = (ImageButton)box_p1.findViewById(R.id.box_playforwardIB);
		box_playIB = (ImageButton)box_p1.findViewById(R.id.box_playIB);
		box_pauseIB = (ImageButton)box_p1.findViewById(R.id.box_pauseIB);

		box_dev_stateIB = (ImageButton)box_p1.findViewById(R.id.box_dev_stateIB);
		box_voice_stateIB = (ImageButton)box_p1.findViewById(R.id.box_voice_stateIB);

		//初始化按键状态标记（"0":控制 "1":学习）
		box_move_upIB.setTag(Control_Mode);
		box_move_downIB.setTag(Control_Mode);
		box_move_leftIB.setTag(Control_Mode);
		box_move_rightIB.setTag(Control_Mode);
		box_ensureIB.setTag(Control_Mode);
		box_voice_upIB.setTag(Control_Mode);
		box_voice_downIB.setTag(Control_Mode);
		box_channer_addIB.setTag(Control_Mode);
		box_channer_minusIB.setTag(Control_Mode);
		box_playbehindIB.setTag(Control_Mode);
		box_playforwardIB.setTag(Control_Mode);
		box_playIB.setTag(Control_Mode);
		box_pauseIB.setTag(Control_Mode);
		box_dev_stateIB.setTag(Control_Mode);
		box_voice_stateIB.setTag(Control_Mode);

		box_move_upIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_move_upIB.setBackgroundResource(R.drawable.box_move_up2);
					if(box_move_upIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_move_upIB.getTag().equals(Learn_Mode))
						box_move_upIB.setBackgroundResource(R.drawable.box_move_up_learn);
					else
						box_move_upIB.setBackgroundResource(R.drawable.box_move_up1);
				}
				return false;
			}
		});
		box_move_upIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_move_upIB.setBackgroundResource(R.drawable.box_move_up_learn);
				box_move_upIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_move_downIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_move_downIB.setBackgroundResource(R.drawable.box_move_down2);
					if(box_move_downIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_move_downIB.getTag().equals(Learn_Mode))
						box_move_downIB.setBackgroundResource(R.drawable.box_move_down_learn);
					else
						box_move_downIB.setBackgroundResource(R.drawable.box_move_down1);
				}
				return false;
			}
		});
		box_move_downIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_move_downIB.setBackgroundResource(R.drawable.box_move_down_learn);
				box_move_downIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_move_leftIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_move_leftIB.setBackgroundResource(R.drawable.box_move_left2);
					if(box_move_leftIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_move_leftIB.getTag().equals(Learn_Mode))
						box_move_leftIB.setBackgroundResource(R.drawable.box_move_left_learn);
					else
						box_move_leftIB.setBackgroundResource(R.drawable.box_move_left1);
				}
				return false;
			}
		});
		box_move_leftIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_move_leftIB.setBackgroundResource(R.drawable.box_move_left_learn);
				box_move_leftIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_move_rightIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_move_rightIB.setBackgroundResource(R.drawable.box_move_right2);
					if(box_move_rightIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_move_rightIB.getTag().equals(Learn_Mode))
						box_move_rightIB.setBackgroundResource(R.drawable.box_move_right_learn);
					else
						box_move_rightIB.setBackgroundResource(R.drawable.box_move_right1);
				}
				return false;
			}
		});
		box_move_rightIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_move_rightIB.setBackgroundResource(R.drawable.box_move_right_learn);
				box_move_rightIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_ensureIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_ensureIB.setBackgroundResource(R.drawable.box_ensure2);
					if(box_ensureIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_ensureIB.getTag().equals(Learn_Mode))
						box_ensureIB.setBackgroundResource(R.drawable.box_ensure_learn);
					else
						box_ensureIB.setBackgroundResource(R.drawable.box_ensure1);
				}
				return false;
			}
		});
		box_ensureIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_ensureIB.setBackgroundResource(R.drawable.box_ensure_learn);
				box_ensureIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_voice_upIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_voice_upIB.setBackgroundResource(R.drawable.box_voice_up2);
					if(box_voice_upIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_voice_upIB.getTag().equals(Learn_Mode))
						box_voice_upIB.setBackgroundResource(R.drawable.box_voice_up_learn);
					else
						box_voice_upIB.setBackgroundResource(R.drawable.box_voice_up1);
				}
				return false;
			}
		});
		box_voice_upIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_voice_upIB.setBackgroundResource(R.drawable.box_voice_up_learn);
				box_voice_upIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_voice_downIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_voice_downIB.setBackgroundResource(R.drawable.box_voice_down2);
					if(box_voice_downIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_voice_downIB.getTag().equals(Learn_Mode))
						box_voice_downIB.setBackgroundResource(R.drawable.box_voice_down_learn);
					else
						box_voice_downIB.setBackgroundResource(R.drawable.box_voice_down1);
				}
				return false;
			}
		});
		box_voice_downIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_voice_downIB.setBackgroundResource(R.drawable.box_voice_down_learn);
				box_voice_downIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_channer_addIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_channer_addIB.setBackgroundResource(R.drawable.box_channer_add2);
					if(box_channer_addIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_channer_addIB.getTag().equals(Learn_Mode))
						box_channer_addIB.setBackgroundResource(R.drawable.box_channer_add_learn);
					else
						box_channer_addIB.setBackgroundResource(R.drawable.box_channer_add1);
				}
				return false;
			}
		});
		box_channer_addIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_channer_addIB.setBackgroundResource(R.drawable.box_channer_add_learn);
				box_channer_addIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_channer_minusIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_channer_minusIB.setBackgroundResource(R.drawable.box_channer_minus2);
					if(box_channer_minusIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_channer_minusIB.getTag().equals(Learn_Mode))
						box_channer_minusIB.setBackgroundResource(R.drawable.box_channer_minus_learn);
					else
						box_channer_minusIB.setBackgroundResource(R.drawable.box_channer_minus1);
				}
				return false;
			}
		});
		box_channer_minusIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_channer_minusIB.setBackgroundResource(R.drawable.box_channer_minus_learn);
				box_channer_minusIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_playbehindIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_playbehindIB.setBackgroundResource(R.drawable.box_playbehind2);
					if(box_playbehindIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_playbehindIB.getTag().equals(Learn_Mode))
						box_playbehindIB.setBackgroundResource(R.drawable.box_playbehind_learn);
					else
						box_playbehindIB.setBackgroundResource(R.drawable.box_playbehind1);
				}
				return false;
			}
		});
		box_playbehindIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_playbehindIB.setBackgroundResource(R.drawable.box_playbehind_learn);
				box_playbehindIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_playforwardIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_playforwardIB.setBackgroundResource(R.drawable.box_playforward2);
					if(box_playforwardIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_playforwardIB.getTag().equals(Learn_Mode))
						box_playforwardIB.setBackgroundResource(R.drawable.box_playforward_learn);
					else
						box_playforwardIB.setBackgroundResource(R.drawable.box_playforward1);
				}
				return false;
			}
		});
		box_playforwardIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_playforwardIB.setBackgroundResource(R.drawable.box_playforward_learn);
				box_playforwardIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_playIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_playIB.setBackgroundResource(R.drawable.box_play2);
					if(box_playIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_playIB.getTag().equals(Learn_Mode))
						box_playIB.setBackgroundResource(R.drawable.box_play_learn);
					else
						box_playIB.setBackgroundResource(R.drawable.box_play1);
				}
				return false;
			}
		});
		box_playIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_playIB.setBackgroundResource(R.drawable.box_play_learn);
				box_playIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_pauseIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_pauseIB.setBackgroundResource(R.drawable.box_pause2);
					if(box_pauseIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_pauseIB.getTag().equals(Learn_Mode))
						box_pauseIB.setBackgroundResource(R.drawable.box_pause_learn);
					else
						box_pauseIB.setBackgroundResource(R.drawable.box_pause1);
				}
				return false;
			}
		});
		box_pauseIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_pauseIB.setBackgroundResource(R.drawable.box_pause_learn);
				box_pauseIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_dev_stateIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_dev_stateIB.setBackgroundResource(R.drawable.box_dev_state_press);
					if(box_dev_stateIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_dev_stateIB.getTag().equals(Learn_Mode))
						box_dev_stateIB.setBackgroundResource(R.drawable.box_dev_state_change_learn);
					else
						box_dev_stateIB.setBackgroundResource(R.drawable.box_dev_state_close);
				}
				return false;
			}
		});

		box_dev_stateIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_dev_stateIB.setBackgroundResource(R.drawable.box_dev_state_change_learn);
				box_dev_stateIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_voice_stateIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_voice_stateIB.setBackgroundResource(R.drawable.box_voice_state_press);
					if(box_voice_stateIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() ==MotionEvent.ACTION_UP)){
					if(box_voice_stateIB.getTag().equals(Learn_Mode))
						box_voice_stateIB.setBackgroundResource(R.drawable.box_voice_state_change_learn);
					else
						box_voice_stateIB.setBackgroundResource(R.drawable.box_voice_state_open);
				}
				return false;
			}
		});
		box_voice_stateIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_voice_stateIB.setBackgroundResource(R.drawable.box_voice_state_change_learn);
				box_voice_stateIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_1IB = (ImageButton)box_p2.findViewById(R.id.box_1IB);
		box_2IB = (ImageButton)box_p2.findViewById(R.id.box_2IB);
		box_3IB = (ImageButton)box_p2.findViewById(R.id.box_3IB);
		box_4IB = (ImageButton)box_p2.findViewById(R.id.box_4IB);
		box_5IB = (ImageButton)box_p2.findViewById(R.id.box_5IB);
		box_6IB = (ImageButton)box_p2.findViewById(R.id.box_6IB);
		box_7IB = (ImageButton)box_p2.findViewById(R.id.box_7IB);
		box_8IB = (ImageButton)box_p2.findViewById(R.id.box_8IB);
		box_9IB = (ImageButton)box_p2.findViewById(R.id.box_9IB);
		box_0IB = (ImageButton)box_p2.findViewById(R.id.box_0IB);
		box_menuIB = (ImageButton)box_p2.findViewById(R.id.box_menuIB);

		box_returnIB = (ImageButton)box_p2.findViewById(R.id.box_returnIB);

		//初始化按键状态标记（"0":控制 "1":学习）
		box_1IB.setTag(Control_Mode);
		box_2IB.setTag(Control_Mode);
		box_3IB.setTag(Control_Mode);
		box_4IB.setTag(Control_Mode);
		box_5IB.setTag(Control_Mode);
		box_6IB.setTag(Control_Mode);
		box_7IB.setTag(Control_Mode);
		box_8IB.setTag(Control_Mode);
		box_9IB.setTag(Control_Mode);
		box_0IB.setTag(Control_Mode);
		box_menuIB.setTag(Control_Mode);
		box_returnIB.setTag(Control_Mode);

		box_1IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_1IB.setBackgroundResource(R.drawable.box1_2);
					if(box_1IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_1IB.getTag().equals(Learn_Mode))
						box_1IB.setBackgroundResource(R.drawable.box1_learn);
					else
						box_1IB.setBackgroundResource(R.drawable.box1_1);
				}
				return false;
			}
		});
		box_1IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_1IB.setBackgroundResource(R.drawable.box1_learn);
				box_1IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_2IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_2IB.setBackgroundResource(R.drawable.box2_2);
					if(box_2IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_2IB.getTag().equals(Learn_Mode))
						box_2IB.setBackgroundResource(R.drawable.box2_learn);
					else
						box_2IB.setBackgroundResource(R.drawable.box2_1);
				}
				return false;
			}
		});
		box_2IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_2IB.setBackgroundResource(R.drawable.box2_learn);
				box_2IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_3IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_3IB.setBackgroundResource(R.drawable.box3_2);
					if(box_3IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_3IB.getTag().equals(Learn_Mode))
						box_3IB.setBackgroundResource(R.drawable.box3_learn);
					else
						box_3IB.setBackgroundResource(R.drawable.box3_1);
				}
				return false;
			}
		});
		box_3IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_3IB.setBackgroundResource(R.drawable.box3_learn);
				box_3IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_4IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_4IB.setBackgroundResource(R.drawable.box4_2);
					if(box_4IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_4IB.getTag().equals(Learn_Mode))
						box_4IB.setBackgroundResource(R.drawable.box4_learn);
					else
						box_4IB.setBackgroundResource(R.drawable.box4_1);
				}
				return false;
			}
		});
		box_4IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_4IB.setBackgroundResource(R.drawable.box4_learn);
				box_4IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_5IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_5IB.setBackgroundResource(R.drawable.box5_2);
					if(box_5IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_5IB.getTag().equals(Learn_Mode))
						box_5IB.setBackgroundResource(R.drawable.box5_learn);
					else
						box_5IB.setBackgroundResource(R.drawable.box5_1);
				}
				return false;
			}
		});
		box_5IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_5IB.setBackgroundResource(R.drawable.box5_learn);
				box_5IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_6IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_6IB.setBackgroundResource(R.drawable.box6_2);
					if(box_6IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_6IB.getTag().equals(Learn_Mode))
						box_6IB.setBackgroundResource(R.drawable.box6_learn);
					else
						box_6IB.setBackgroundResource(R.drawable.box6_1);
				}
				return false;
			}
		});
		box_6IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_6IB.setBackgroundResource(R.drawable.box6_learn);
				box_6IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_7IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_7IB.setBackgroundResource(R.drawable.box7_2);
					if(box_7IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_7IB.getTag().equals(Learn_Mode))
						box_7IB.setBackgroundResource(R.drawable.box7_learn);
					else
						box_7IB.setBackgroundResource(R.drawable.box7_1);
				}
				return false;
			}
		});
		box_7IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_7IB.setBackgroundResource(R.drawable.box7_learn);
				box_7IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_8IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_8IB.setBackgroundResource(R.drawable.box8_2);
					if(box_8IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_8IB.getTag().equals(Learn_Mode))
						box_8IB.setBackgroundResource(R.drawable.box8_learn);
					else
						box_8IB.setBackgroundResource(R.drawable.box8_1);
				}
				return false;
			}
		});
		box_8IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_8IB.setBackgroundResource(R.drawable.box8_learn);
				box_8IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_9IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_9IB.setBackgroundResource(R.drawable.box9_2);
					if(box_9IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_9IB.getTag().equals(Learn_Mode))
						box_9IB.setBackgroundResource(R.drawable.box9_learn);
					else
						box_9IB.setBackgroundResource(R.drawable.box9_1);
				}
				return false;
			}
		});
		box_9IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_9IB.setBackgroundResource(R.drawable.box9_learn);
				box_9IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_menuIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_menuIB.setBackgroundResource(R.drawable.box_menu2);
					if(box_menuIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_menuIB.getTag().equals(Learn_Mode))
						box_menuIB.setBackgroundResource(R.drawable.box_menu_learn);
					else
						box_menuIB.setBackgroundResource(R.drawable.box_menu1);
				}
				return false;
			}
		});
		box_menuIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_menuIB.setBackgroundResource(R.drawable.box_menu_learn);
				box_menuIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_0IB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_0IB.setBackgroundResource(R.drawable.box0_2);
					if(box_0IB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() == MotionEvent.ACTION_UP)){
					if(box_0IB.getTag().equals(Learn_Mode))
						box_0IB.setBackgroundResource(R.drawable.box0_learn);
					else
						box_0IB.setBackgroundResource(R.drawable.box0_1);
				}
				return false;
			}
		});
		box_0IB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_0IB.setBackgroundResource(R.drawable.box0_learn);
				box_0IB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});

		box_returnIB.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					box_returnIB.setBackgroundResource(R.drawable.box_return2);
					if(box_returnIB.getTag().equals(Control_Mode))
						sendTVControlCode(v.getId());
				}else if((event.getAction() == MotionEvent.ACTION_CANCEL)|(event.getAction() ==MotionEvent.ACTION_UP)){
					if(box_returnIB.getTag().equals(Learn_Mode))
						box_returnIB.setBackgroundResource(R.drawable.box_return_learn);
					else
						box_returnIB.setBackgroundResource(R.drawable.box_return1);
				}
				return false;
			}
		});
		box_returnIB.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				box_returnIB.setBackgroundResource(R.drawable.box_return_learn);
				box_returnIB.setTag(Learn_Mode);
				sendTVLearnCode(v.getId());
				return true;
			}
		});
	}

	/**
	 * 发送电视机学习按键指令
	 * @param id
	 */
	protected void sendTVLearnCode(int id) {
		String tvLearnCode = getTVLearnCode(id);
		if(tvLearnCode != null){
			String deviceCode = getDeviceCode("电视机");
			if(deviceCode != null){
				String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+tvLearnCode+"07";
				code += getCheckSum(code);
				code = code.toUpperCase();
				HomeActivity.client.SendMsg(STX+code+ETX);
			}
		}
	}
	/**
	 * 根据按键ID得到对应的学习指令
	 * @param id
	 * @return
	 */
	private String getTVLearnCode(int id) {
		String learnCode = null;
		switch(id){
		case R.id.tv_dev_stateIB:
			learnCode = "0101";
			break;
		case R.id.tv_av_IB:
			learnCode = "0201";
			break;
		case R.id.tv_voice_upIB:
			learnCode = "0301";
			break;
		case R.id.tv_voice_downIB:
			learnCode = "0401";
			break;
		case R.id.box_dev_stateIB:
			learnCode = "0501";
			break;
		case R.id.box_voice_stateIB:
			learnCode = "0601";
			break;
		case R.id.box_returnIB:
			learnCode = "0701";
			break;
		case R.id.box_ensureIB:
			learnCode = "0801";
			break;
		case R.id.box_move_upIB:
			learnCode = "0901";
			break;
		case R.id.box_move_downIB:
			learnCode = "0A01";
			break;
		case R.id.box_move_leftIB:
			learnCode = "0B01";
			break;
		case R.id.box_move_rightIB:
			learnCode = "0C01";
			break;
		case R.id.box_voice_upIB:
			learnCode = "0D01";
			break;
		case R.id.box_voice_downIB:
			learnCode = "0E01";
			break;
		case R.id.box_channer_addIB:
			learnCode = "0F01";
			break;
		case R.id.box_channer_minusIB:
			learnCode = "1001";
			break;
		case R.id.box_menuIB:
			learnCode = "1101";
			break;
		case R.id.box_playbehindIB:
			learnCode = "1201";
			break;
		case R.id.box_playforwardIB:
			learnCode = "1301";
			break;
		case R.id.box_playIB:
			learnCode = "1401";
			break;
		case R.id.box_pauseIB:
			learnCode = "1501";
			break;
		case R.id.box_0IB:
			learnCode = "1601";
			break;
		case R.id.box_1IB:
			learnCode = "1701";
			break;
		case R.id.box_2IB:
			learnCode = "1801";
			break;
		case R.id.box_3IB:
			learnCode = "1901";
			break;
		case R.id.box_4IB:
			learnCode = "1A01";
			break;
		case R.id.box_5IB:
			learnCode = "1B01";
			break;
		case R.id.box_6IB:
			learnCode = "1C01";
			break;
		case R.id.box_7IB:
			learnCode = "1D01";
			break;
		case R.id.box_8IB:
			learnCode = "1E01";
			break;
		case R.id.box_9IB:
			learnCode = "1F01";
			break;
		}
		return learnCode;
	}

	/**
	 * 发送电视机控制指令
	 * @param id
	 */
	protected void sendTVControlCode(int id) {
		String tvActionCode = getTVActionCode(id);
		if(tvActionCode != null){
			String deviceCode = getDeviceCode("电视机");
			if(deviceCode != null){
				String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+tvActionCode+"07";
				code += getCheckSum(code);
				code = code.toUpperCase();
				HomeActivity.client.SendMsg(STX+code+ETX);
			}
		}
	}
	/**
	 * 根据按键ID得到对应的控制指令
	 * @param id
	 * @return
	 */
	private String getTVActionCode(int id) {

		String actionCode = null;
		switch(id){
		case R.id.tv_dev_stateIB:
			actionCode = "0100";
			break;
		case R.id.tv_av_IB:
			actionCode = "0200";
			break;
		case R.id.tv_voice_upIB:
			actionCode = "0300";
			break;
		case R.id.tv_voice_downIB:
			actionCode = "0400";
			break;
		case R.id.box_dev_stateIB:
			actionCode = "0500";
			break;
		case R.id.box_voice_stateIB:
			actionCode = "0600";
			break;
		case R.id.box_returnIB:
			actionCode = "0700";
			break;
		case R.id.box_ensureIB:
			actionCode = "0800";
			break;
		case R.id.box_move_upIB:
			actionCode = "0900";
			break;
		case R.id.box_move_downIB:
			actionCode = "0A00";
			break;
		case R.id.box_move_leftIB:
			actionCode = "0B00";
			break;
		case R.id.box_move_rightIB:
			actionCode = "0C00";
			break;
		case R.id.box_voice_upIB:
			actionCode = "0D00";
			break;
		case R.id.box_voice_downIB:
			actionCode = "0E00";
			break;
		case R.id.box_channer_addIB:
			actionCode = "0F00";
			break;
		case R.id.box_channer_minusIB:
			actionCode = "1000";
			break;
		case R.id.box_menuIB:
			actionCode = "1100";
			break;
		case R.id.box_playbehindIB:
			actionCode = "1200";
			break;
		case R.id.box_playforwardIB:
			actionCode = "1300";
			break;
		case R.id.box_playIB:
			actionCode = "1400";
			break;
		case R.id.box_pauseIB:
			actionCode = "1500";
			break;
		case R.id.box_0IB:
			actionCode = "1600";
			break;
		case R.id.box_1IB:
			actionCode = "1700";
			break;
		case R.id.box_2IB:
			actionCode = "1800";
			break;
		case R.id.box_3IB:
			actionCode = "1900";
			break;
		case R.id.box_4IB:
			actionCode = "1A00";
			break;
		case R.id.box_5IB:
			actionCode = "1B00";
			break;
		case R.id.box_6IB:
			actionCode = "1C00";
			break;
		case R.id.box_7IB:
			actionCode = "1D00";
			break;
		case R.id.box_8IB:
			actionCode = "1E00";
			break;
		case R.id.box_9IB:
			actionCode = "1F00";
			break;
		}
		return actionCode;
	}
	/**
	 * 初始化调光灯控件（SeekBar）
	 */
	private void initDimmerLightViews(RelativeLayout dimmer_lightslay) {
		SeekBar lightSeekBar = (SeekBar)dimmer_lightslay.findViewById(R.id.lightProgressSB);
		lightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override	//触摸滑动条进度结束后执行
			public void onStopTrackingTouch(SeekBar seekBar) {

				int lightpProgress = seekBar.getProgress();
				String code = getlightCode(lightpProgress);
				if(code != null)
					HomeActivity.client.SendMsg(STX+code+ETX);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}

		});
	}

	/**
	 * 通过控制信息拼接调光灯控制指令
	 * @param progress
	 */
	private String getlightCode(int progress) {
		String[] lightCodes = this.getResources().getStringArray(R.array.light_num);
		String lightNumcode = lightCodes[progress];
		String code = null;
		//获取调光灯所在设备编码
		String deviceCode = getDeviceCode("调光灯");

		if(deviceCode != null){
			code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"0109"+lightNumcode+"07";
			code+=getCheckSum(code);
			code = code.toUpperCase();
		}
		return code;
	}
	/**
	 * 初始化背景音乐控件（ImageView）
	 * @param bgMusiclay
	 */
	private void initBgSoundViews(LinearLayout bgMusiclay) {

		ImageView levoice_downIV = (ImageView)bgMusiclay.findViewById(R.id.levoice_downIV);
		ImageView levoice_upIV = (ImageView)bgMusiclay.findViewById(R.id.levoice_upIV);
		ImageView levoice_playforwarIV = (ImageView)bgMusiclay.findViewById(R.id.levoice_playforwardIV);
		ImageView levoice_playnextIV = (ImageView)bgMusiclay.findViewById(R.id.levoice_playnextIV);
		ImageView levoice_playIV = (ImageView)bgMusiclay.findViewById(R.id.levoice_playIV);
		ImageView levoice_stopIV = (ImageView)bgMusiclay.findViewById(R.id.levoice_stopIV);

		levoice_downIV.setOnTouchListener(this);
		levoice_upIV.setOnTouchListener(this);
		levoice_playforwarIV.setOnTouchListener(this);
		levoice_playnextIV.setOnTouchListener(this);
		levoice_playIV.setOnTouchListener(this);
		levoice_stopIV.setOnTouchListener(this);

	}
	/**
	 * 初始化空调控件(ImageView,TextView)
	 * @param air_conditionlay
	 */
	private void initDKViews(LinearLayout air_conditionlay) {
		temupIV = (ImageView)air_conditionlay.findViewById(R.id.temupIV);
		temdownIV = (ImageView)air_conditionlay.findViewById(R.id.temdownIV);
		dkmodeIV = (ImageView)air_conditionlay.findViewById(R.id.dkmodeIV);
		dkwindIV = (ImageView)air_conditionlay.findViewById(R.id.dkwindIV);

		settemTV = (TextView)air_conditionlay.findViewById(R.id.settemTV);
		currenttemTV = (TextView)air_conditionlay.findViewById(R.id.currenttemTV);
		makecoolstatusIV = (ImageView)air_conditionlay.findViewById(R.id.makecoolstatusIV);
		delwetstatusIV = (ImageView)air_conditionlay.findViewById(R.id.delwetstatusIV);
		delairstatusIV = (ImageView)air_conditionlay.findViewById(R.id.delairstatusIV);
		makehotstatusIV = (ImageView)air_conditionlay.findViewById(R.id.makehotstatusIV);
		makeautostatusIV = (ImageView)air_conditionlay.findViewById(R.id.makeautostatusIV);
		lowwindstatusIV = (ImageView)air_conditionlay.findViewById(R.id.lowwindstatusIV);
		middlewindstatusIV = (ImageView)air_conditionlay.findViewById(R.id.middlewindstatusIV);
		highwindstatusIV = (ImageView)air_conditionlay.findViewById(R.id.highwindstatusIV);

		temupIV.setOnTouchListener(this);
		temdownIV.setOnTouchListener(this);
		dkmodeIV.setOnTouchListener(this);
		dkwindIV.setOnTouchListener(this);

	}
	/**
	 * 发送设备状态查询指令.
	 */
	private void sendCheckStateCode() {
		String code = "B41E00"+RegionControlActivity.locationCode;
		//特殊设备状态查询
		code+="00017"+"00007";

		code += getCheckSum(code);	//数据校验位
		code = code.toUpperCase();
		//发送
		HomeActivity.client.SendMsg(STX+code+ETX);
	}

	/**
	 * 获得校验和.
	 *
	 * @param code the code
	 * @return the check sum
	 */
	private String getCheckSum(String code) {
		// 校验和
		int checkSum = 0;

		for (int i = 0; i < code.length(); i += 2) {
			// 叠加算法
			checkSum += Integer.parseInt(code.substring(i, i + 2), 16);
		}

		// 补码算法
		String checkString = Integer.toString(0x1000000 - checkSum, 16);// 16进制的常量16777216
		checkString = checkString.substring(checkString.length() - 2);

		return checkString;
	}

	/**
	 * 背景音乐和空调控制按钮的动作监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(v.getId()){
		case R.id.levoice_upIV:
			if(event.getAction()==MotionEvent.ACTION_UP |event.getAction()==MotionEvent.ACTION_CANCEL){
				ImageView levoice_upIV = (ImageView)v.findViewById(R.id.levoice_upIV);
				levoice_upIV.setImageResource(R.drawable.levoice_up1);
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_DOWN){
				ImageView levoice_upIV = (ImageView)v.findViewById(R.id.levoice_upIV);
				levoice_upIV.setImageResource(R.drawable.levoice_up2);

				bgvoice++;
				if(bgvoice>31)
					bgvoice = 31;
				String actionCode = "";
				if(bgvoice<16)
					actionCode = "080"+Integer.toHexString(bgvoice);
				else
					actionCode = "08"+Integer.toHexString(bgvoice);
				String deviceCode = getDeviceCode("背景音乐");
				if(deviceCode != null){
					String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+actionCode+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}
				return true;
			}
			break;
		case R.id.levoice_downIV:
			if(event.getAction()==MotionEvent.ACTION_UP |event.getAction()==MotionEvent.ACTION_CANCEL){
				ImageView levoice_downIV = (ImageView)v.findViewById(R.id.levoice_downIV);
				levoice_downIV.setImageResource(R.drawable.levoice_down1);
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_DOWN){
				ImageView levoice_downIV = (ImageView)v.findViewById(R.id.levoice_downIV);
				levoice_downIV.setImageResource(R.drawable.levoice_down2);

				bgvoice--;
				if(bgvoice<0)
					bgvoice = 0;
				String actionCode = "";
				if(bgvoice<16)
					actionCode = "090"+Integer.toHexString(bgvoice);
				else
					actionCode = "09"+Integer.toHexString(bgvoice);
				String deviceCode = getDeviceCode("背景音乐");
				if(deviceCode != null){
					String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+actionCode+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}
				return true;
			}
			break;
		case R.id.levoice_playIV:
			if(event.getAction()==MotionEvent.ACTION_UP |event.getAction()==MotionEvent.ACTION_CANCEL){
				ImageView levoice_playIV = (ImageView)v.findViewById(R.id.levoice_playIV);
				if(bgConmand == BG_PLAY)
					levoice_playIV.setImageResource(R.drawable.levoice_play1);
				else if(bgConmand == BG_PAUSE)
					levoice_playIV.setImageResource(R.drawable.levoice_pause1);
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_DOWN){
				ImageView levoice_playIV = (ImageView)v.findViewById(R.id.levoice_playIV);
				String actionCode = "";
				if(bgConmand == BG_PLAY){
					levoice_playIV.setImageResource(R.drawable.levoice_play2);
					bgConmand = BG_PAUSE;
					actionCode = "1d00";
				}else if(bgConmand == BG_PAUSE){
					levoice_playIV.setImageResource(R.drawable.levoice_pause2);
					bgConmand = BG_PLAY;
					actionCode = "1e00";
				}

				String deviceCode = getDeviceCode("背景音乐");
				if(deviceCode != null){
					String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+actionCode+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}
				return true;
			}
			break;
		case R.id.levoice_playnextIV:
			if(event.getAction()==MotionEvent.ACTION_UP |event.getAction()==MotionEvent.ACTION_CANCEL){
				ImageView levoice_playnextIV = (ImageView)v.findViewById(R.id.levoice_playnextIV);
				levoice_playnextIV.setImageResource(R.drawable.levoice_playnext1);
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_DOWN){
				ImageView levoice_playnextIV = (ImageView)v.findViewById(R.id.levoice_playnextIV);
				levoice_playnextIV.setImageResource(R.drawable.levoice_playnext2);

				String deviceCode = getDeviceCode("背景音乐");
				if(deviceCode != null){
					String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0b00"+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}
				return true;
			}
			break;
		case R.id.levoice_playforwardIV:
			if(event.getAction()==MotionEvent.ACTION_UP |event.getAction()==MotionEvent.ACTION_CANCEL){
				ImageView levoice_playforwardIV = (ImageView)v.findViewById(R.id.levoice_playforwardIV);
				levoice_playforwardIV.setImageResource(R.drawable.levoice_playforward1);
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_DOWN){
				ImageView levoice_playforwardIV = (ImageView)v.findViewById(R.id.levoice_playforwardIV);
				levoice_playforwardIV.setImageResource(R.drawable.levoice_playforward2);

				String deviceCode = getDeviceCode("背景音乐");
				if(deviceCode != null){
					String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0a00"+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}
				return true;
			}
			break;
		case R.id.levoice_stopIV:
			if(event.getAction()==MotionEvent.ACTION_UP |event.getAction()==MotionEvent.ACTION_CANCEL){
				ImageView levoice_stopIV = (ImageView)v.findViewById(R.id.levoice_stopIV);
				levoice_stopIV.setImageResource(R.drawable.levoice_stop);
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_DOWN){
				ImageView levoice_stopIV = (ImageView)v.findViewById(R.id.levoice_stopIV);
				levoice_stopIV.setImageResource(R.drawable.levoice_stop2);

				String deviceCode = getDeviceCode("背景音乐");
				if(deviceCode != null){
					String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"1c00"+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}
				return true;
			}
			break;
		case R.id.temupIV:
			if((event.getAction()==MotionEvent.ACTION_UP )|(event.getAction()==MotionEvent.ACTION_CANCEL)){
				temupIV.setImageResource(R.drawable.up1);
				return true;
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				temupIV.setImageResource(R.drawable.up2);
				//				目前空调的温度为16-32
				dksetTem++;
				if(dksetTem>32)
					dksetTem=32;
				String actionCode = getDKtemActionCode(dksetTem);
				String deviceCode = getDeviceCode("空调");
				if(deviceCode != null && actionCode!= null){
					String code ="B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+actionCode+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}

				settemTV.setText(dksetTem+"℃");
				return true;
			}
			break;
		case R.id.temdownIV:
			if((event.getAction()==MotionEvent.ACTION_UP )|(event.getAction()==MotionEvent.ACTION_CANCEL)){
				temdownIV.setImageResource(R.drawable.down1);
				return true;
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				temdownIV.setImageResource(R.drawable.down2);
				//				目前空调的温度为16-32
				dksetTem--;
				if(dksetTem<16)
					dksetTem=16;
				String actionCode = getDKtemActionCode(dksetTem);
				String deviceCode = getDeviceCode("空调");
				if(deviceCode != null && actionCode!= null){
					String code ="B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+actionCode+"07";
					code += getCheckSum(code);
					code = code.toUpperCase();
					HomeActivity.client.SendMsg(STX+code+ETX);
				}

				settemTV.setText(dksetTem+"℃");

				return true;
			}
			break;
		case R.id.dkmodeIV:
			if((event.getAction()==MotionEvent.ACTION_UP )){
				dkmodeIV.setImageResource(R.drawable.mode1);
				return true;
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				dkmodeIV.setImageResource(R.drawable.mode2);
				//				模式有制冷、除湿、送风、制热、自动
				dksetmode++;
				dksetmode = dksetmode%5;

				dkModeRecCon.stopReceive();
				switch(dksetmode){
				case 0:
					makeautostatusIV.setImageResource(R.drawable.airmodesign);
					makecoolstatusIV.setImageDrawable(null);
					delwetstatusIV.setImageDrawable(null);
					delairstatusIV.setImageDrawable(null);
					makehotstatusIV.setImageDrawable(null);
					//自动是08
					String deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0800"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				case 1:
					makecoolstatusIV.setImageResource(R.drawable.airmodesign);
					delwetstatusIV.setImageDrawable(null);
					delairstatusIV.setImageDrawable(null);
					makehotstatusIV.setImageDrawable(null);
					makeautostatusIV.setImageDrawable(null);


					deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0300"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				case 2:
					delwetstatusIV.setImageResource(R.drawable.airmodesign);
					makecoolstatusIV.setImageDrawable(null);
					delairstatusIV.setImageDrawable(null);
					makehotstatusIV.setImageDrawable(null);
					makeautostatusIV.setImageDrawable(null);

					deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0400"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				case 3:
					delairstatusIV.setImageResource(R.drawable.airmodesign);
					makecoolstatusIV.setImageDrawable(null);
					delwetstatusIV.setImageDrawable(null);
					makehotstatusIV.setImageDrawable(null);
					makeautostatusIV.setImageDrawable(null);

					deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0500"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				case 4:
					makehotstatusIV.setImageResource(R.drawable.airmodesign);
					makecoolstatusIV.setImageDrawable(null);
					delwetstatusIV.setImageDrawable(null);
					delairstatusIV.setImageDrawable(null);
					makeautostatusIV.setImageDrawable(null);

					deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0600"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				}
				return true;
			}
			break;
		case R.id.dkwindIV:
			if((event.getAction()==MotionEvent.ACTION_UP )|(event.getAction()==MotionEvent.ACTION_CANCEL)){
				dkwindIV.setImageResource(R.drawable.wind1);
				return true;
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				dkwindIV.setImageResource(R.drawable.wind2);
				// 风速三档循环切换：0x0B低档, 0x09高档, 0x0A中档
				dksetwind++;
				dksetwind = dksetwind%3;
				dkWindRecCon.stopReceive();
				switch(dksetwind){
				case 0:
					lowwindstatusIV.setImageResource(R.drawable.airwindsign);
					middlewindstatusIV.setImageDrawable(null);
					highwindstatusIV.setImageDrawable(null);

					String deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0B00"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				case 1:
					highwindstatusIV.setImageResource(R.drawable.airwindsign);
					middlewindstatusIV.setImageDrawable(null);
					lowwindstatusIV.setImageDrawable(null);

					deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0900"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;
				case 2:
					middlewindstatusIV.setImageResource(R.drawable.airwindsign);
					lowwindstatusIV.setImageDrawable(null);
					highwindstatusIV.setImageDrawable(null);

					deviceCode = getDeviceCode("空调");
					if(deviceCode != null){
						String code = "B41E00"+RegionControlActivity.locationCode+deviceCode+"01"+"0A00"+"07";

						code += getCheckSum(code);
						code = code.toUpperCase();
						HomeActivity.client.SendMsg(STX+code+ETX);
					}
					break;

				}
				return true;
			}
			break;
		}
		return false;
	}
	//设置温度对应的指令码比温度值小1
	private String getDKtemActionCode(int dksetTem) {

		String actionCode = null;
		switch(dksetTem){

		case 16:
			actionCode = "0F"+"00";break;
		case 17:
			actionCode = "10"+"00";break;
		case 18:
			actionCode = "11"+"00";break;
		case 19:
			actionCode = "12"+"00";break;
		case 20:
			actionCode = "13"+"00";break;
		case 21:
			actionCode = "14"+"00";break;
		case 22:
			actionCode = "15"+"00";break;
		case 23:
			actionCode = "16"+"00";break;
		case 24:
			actionCode = "17"+"00";break;
		case 25:
			actionCode = "18"+"00";break;
		case 26:
			actionCode = "19"+"00";break;
		case 27:
			actionCode = "1A"+"00";break;
		case 28:
			actionCode = "1B"+"00";break;
		case 29:
			actionCode = "1C"+"00";break;
		case 30:
			actionCode = "1D"+"00";break;
		case 31:
			actionCode = "1E"+"00";break;
		case 32:
			actionCode = "1F"+"00";break;
		}
		return actionCode;
	}
	/**
	 * 根据设备名称得到设备编号.
	 * @param devName the dev name
	 * @return the device code
	 */
	private String getDeviceCode(String devName) {
		return devName.equals("空调")? "20":
			devName.equals("背景音乐")? "60":
				devName.equals("调光灯")? "02":
					devName.equals("电视机")? "30":
						devName.equals("LED灯")? "65":
						null;


	}

	/**
	 * 定义特殊设备消息广播接收类
	 */
	private class SpecDevResponseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.ams.newsmarthome.mp.SpecDevResponse")){
				Bundle data = intent.getExtras();
				String deviceName = data.getString("devName");
				String code = data.getString("Code");
				if(deviceName.equals("电视机")){
					if(code.equals("0101")){
						tv_dev_stateIB.setTag(Control_Mode);
						tv_dev_stateIB.setBackgroundResource(R.drawable.dev_state_close);
					}else if(code.equals("0201")){
						tv_avIB.setTag(Control_Mode);
						tv_avIB.setBackgroundResource(R.drawable.tv_av1);
					}else if(code.equals("0301")){
						tv_voice_upIB.setTag(Control_Mode);
						tv_voice_upIB.setBackgroundResource(R.drawable.tv_voice_up1);
					}else if(code.equals("0401")){
						tv_voice_downIB.setTag(Control_Mode);
						tv_voice_downIB.setBackgroundResource(R.drawable.tv_voice_down1);

					}else if(code.equals("0501")){
						box_dev_stateIB.setTag(Control_Mode);
						box_dev_stateIB.setBackgroundResource(R.drawable.box_dev_state_close);
					}else if(code.equals("0601")){
						box_voice_stateIB.setTag(Control_Mode);
						box_voice_stateIB.setBackgroundResource(R.drawable.box_voice_state_open);
					}else if(code.equals("0701")){
						box_returnIB.setTag(Control_Mode);
						box_returnIB.setBackgroundResource(R.drawable.box_return1);
					}else if(code.equals("0801")){
						box_ensureIB.setTag(Control_Mode);
						box_ensureIB.setBackgroundResource(R.drawable.box_ensure1);
					}else if(code.equals("0901")){
						box_move_upIB.setTag(Control_Mode);
						box_move_upIB.setBackgroundResource(R.drawable.box_move_up1);
					}else if(code.equals("0A01")){
						box_move_downIB.setTag(Control_Mode);
						box_move_downIB.setBackgroundResource(R.drawable.box_move_down1);
					}else if(code.equals("0B01")){
						box_move_leftIB.setTag(Control_Mode);
						box_move_leftIB.setBackgroundResource(R.drawable.box_move_left1);
					}else if(code.equals("0C01")){
						box_move_rightIB.setTag(Control_Mode);
						box_move_rightIB.setBackgroundResource(R.drawable.box_move_right1);
					}else if(code.equals("0D01")){
						box_voice_upIB.setTag(Control_Mode);
						box_voice_upIB.setBackgroundResource(R.drawable.box_voice_up1);
					}else if(code.equals("0E01")){
						box_voice_downIB.setTag(Control_Mode);
						box_voice_downIB.setBackgroundResource(R.drawable.box_voice_down1);
					}else if(code.equals("0F01")){
						box_channer_addIB.setTag(Control_Mode);
						box_channer_addIB.setBackgroundResource(R.drawable.box_channer_add1);
					}else if(code.equals("1001")){
						box_channer_minusIB.setTag(Control_Mode);
						box_channer_minusIB.setBackgroundResource(R.drawable.box_channer_minus1);
					}else if(code.equals("1101")){
						box_menuIB.setTag(Control_Mode);
						box_menuIB.setBackgroundResource(R.drawable.box_menu1);
					}else if(code.equals("1201")){
						box_playbehindIB.setTag(Control_Mode);
						box_playbehindIB.setBackgroundResource(R.drawable.box_playbehind1);
					}else if(code.equals("1301")){
						box_playforwardIB.setTag(Control_Mode);
						box_playforwardIB.setBackgroundResource(R.drawable.box_playforward1);
					}else if(code.equals("1401")){
						box_playIB.setTag(Control_Mode);
						box_playIB.setBackgroundResource(R.drawable.box_play1);
					}else if(code.equals("1501")){
						box_pauseIB.setTag(Control_Mode);
						box_pauseIB.setBackgroundResource(R.drawable.box_pause1);
					}else if(code.equals("1601")){
						box_0IB.setTag(Control_Mode);
						box_0IB.setBackgroundResource(R.drawable.box0_1);
					}else if(code.equals("1701")){
						box_1IB.setTag(Control_Mode);
						box_1IB.setBackgroundResource(R.drawable.box1_1);
					}else if(code.equals("1801")){
						box_2IB.setTag(Control_Mode);
						box_2IB.setBackgroundResource(R.drawable.box2_1);
					}else if(code.equals("1901")){
						box_3IB.setTag(Control_Mode);
						box_3IB.setBackgroundResource(R.drawable.box3_1);
					}else if(code.equals("1A01")){
						box_4IB.setTag(Control_Mode);
						box_4IB.setBackgroundResource(R.drawable.box4_1);
					}else if(code.equals("1B01")){
						box_5IB.setTag(Control_Mode);
						box_5IB.setBackgroundResource(R.drawable.box5_1);
					}else if(code.equals("1C01")){
						box_6IB.setTag(Control_Mode);
						box_6IB.setBackgroundResource(R.drawable.box6_1);
					}else if(code.equals("1D01")){
						box_7IB.setTag(Control_Mode);
						box_7IB.setBackgroundResource(R.drawable.box7_1);
					}else if(code.equals("1E01")){
						box_8IB.setTag(Control_Mode);
						box_8IB.setBackgroundResource(R.drawable.box8_1);
					}else if(code.equals("1F01")){
						box_9IB.setTag(Control_Mode);
						box_9IB.setBackgroundResource(R.drawable.box9_1);
					}
				}
			}
		}
	}

}

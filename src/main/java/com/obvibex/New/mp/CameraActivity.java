/*
 * Shows up to four network camera streams in a two-by-two grid. Each slot is driven by HCNetSDK
 * with the PlayM4 Player, or by AVNetSDK, according to the first field of that camera's line in
 * the user's cameraDevices.txt. LoginCameras at start-up and onCameraSelectResult after a pick
 * both start a CameraLoginThread, which logs in, starts the preview and posts the outcome to
 * camHandler on the UI thread. HCNetSDK packets then flow through processRealData into a Player
 * port that draws on the slot's SurfaceView. onTouch drags a slot into the trash to close it,
 * enlarges or restores a slot on a double tap, and turns touches into PTZ moves while PTZ mode is
 * on. Both SDKs must be initialised before any login, and closeAllCamera must run before either
 * SDK is cleaned up.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.RealPlayCallBack;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.obvibex.New.entity.CameraFrameLayout;
import com.obvibex.New.entity.DH_Camera;
import com.obvibex.New.entity.HK_Camera;
import com.obvibex.New.entity.Position;
import com.obvibex.New.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;

/**
 * Every slot frame routes its touches to this activity's onTouch, and the activity itself is
 * passed to each dh_SurfaceView.init call.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements OnTouchListener,IViewListener{
	private final String TAG="SmartHome";	
	//摄像机的操作按钮
	private ImageButton toolBar_deleteIB,toolBar_ptzIB,toolBar_captureIB,toolBar_qualityIB,toolBar_voiceIB,
	smoothIB,clearIB,balanceIB;
	//四个摄像机的视图的布局资源
	private CameraFrameLayout camFrams[]=new CameraFrameLayout[4];
	//摄像机视图布局相关摄像机视图信息的保存
	private LayoutParams camFram1params_ori,camFram2params_ori,camFram3params_ori,camFram4params_ori,big_camFramParams;
	//获取设备的窗口大小
	private int screenWidth;
	//设置摄像机控件的大小
	private int camFramHeight,bigcamFramHeight;
	//四个位置上选中的摄像机名称，未选中时为null
	public static String[] cameraNames=new String[4];
	/**
	 * Per-slot session objects, indexed 0..3 like camFrams. A slot holds an HCNetSDK session while
	 * hk_logId >= 0 and an AVNetSDK session while dh_log_handle is non-null. They are static, but
	 * initCameras replaces all eight objects each time the activity is created.
	 */
	private static HK_Camera[] hk_cameras=new HK_Camera[4];
	private static DH_Camera[] dh_cameras=new DH_Camera[4];
	//四个摄像头播放的通道
	private static int[] channerIDs={-1,-1,-1,-1};
	//上一次触摸的坐标
	private int lastX=0,lastY=0;
	private LinearLayout controlLay,trashLay,qualityLay;
	private RelativeLayout camLay;
	private ImageView moreIB,trashIV;
	//保存摄像机控件的初始位置
	private Position cam1RelParPos,cam2RelParPos,cam3RelParPos,cam4RelParPos,bigCamPos,tmpCamPos;
	//抬起的摄像机视图ID，放大后为负的摄像机序号
	private int touchUpId=0;
	//保存当前选中摄像机的ID
	private int selectCam=1;
	//保存摄像机是否放大
	private boolean isEnlarge=false;
	/**
	 * Set to 1 by the first release on the enlarged frame. A background thread resets it to 0
	 * after 700 ms, and restoring the grid also resets it. A release while it is 1 restores the
	 * grid.
	 */
	private int enlargeCamUpCount=0;
	//垃圾桶的位置
	private int trash_Pos=0;
	//保存more按钮是否被激活
	private boolean isMoreIBSelected=false;
	//选择摄像机的请求码
	private final int cam1RequestCode=1;
	/**
	 * The request codes double as 1-based slot numbers: onCameraSelectResult indexes the per-slot
	 * arrays with requestCode-1.
	 */
	private final int cam2RequestCode=2;
	private final int cam3RequestCode=3;
	private final int cam4RequestCode=4;	
	//声明海康的相关变量
	private HCNetSDK hCNetSDK=null;
	/**
	 * The single Player instance from init_hkSdk is shared by all slots. Each slot decodes through
	 * its own port, stored in hk_cameras[i].hk_playPort.
	 */
	private Player hk_playerSDK=null;
	/**
	 * These flags pass through moveCamera. HCNetSDK receives them directly as the last argument of
	 * NET_DVR_PTZControl, while AVNetSDK turns them into bStop.
	 */
	private final int PTZ_START_ACTION=0;
	private final int PTZ_STOP_ACTION=1;
	//四个摄像机的画质
	private static  int[] qualitys={2,2,2,2};
	//四个摄像机的类型
	private int[] camCatagorys=new int[4];
	//大华SDK是否初始化成功
	private boolean dh_netSDKIsInit=false;
	//当前显示的云台方向箭头
	private int visibileArrowId;
	/**
	 * Holds 1 while the dragged frame is away from the trash and 2 while it is over it. ACTION_UP
	 * closes the slot when the value is 2 and then resets it to 1.
	 */
	private int trashFlag=1;
	/**
	 * While this is true, onTouch reads frame touches as PTZ direction presses instead of drags
	 * and taps.
	 */
	private boolean isPtzUse=false;
	//定义广播过滤器
	private final String CameraCleanUpAction="com.ams.newsmarthome.mp.CameraCleanUpAction";
	private CameraCleanUpReceiver camCleanReceiver=null;
	//定义处理消息的类
	private Handler camHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(CameraActivity.this, "摄像机"+(msg.arg1+1)+"登陆失败", 2000).show();
				camFrams[msg.arg1].camAddIB.setVisibility(View.VISIBLE);
				camFrams[msg.arg1].camProgress.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(CameraActivity.this, "摄像机"+(msg.arg1+1)+"播放失败", 2000).show();
				camFrams[msg.arg1].camAddIB.setVisibility(View.VISIBLE);
				camFrams[msg.arg1].camProgress.setVisibility(View.GONE);
				break;
			case 3:
				Toast.makeText(CameraActivity.this, "摄像机"+(msg.arg1+1)+"设备配置出错", 2000).show();
				camFrams[msg.arg1].camAddIB.setVisibility(View.VISIBLE);
				camFrams[msg.arg1].camProgress.setVisibility(View.GONE);
				break;
			case 4:
				camFrams[msg.arg1].camProgress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		//初始化Activity的资源
		this.initGeneralActivity();
		//初始化海康的SDK
		this.initHK_SDK();
		//初始化大华SDK
		this.initDH_SDK();
		//登陆所有配置好的摄像头
		this.LoginCameras();
	}
	/**
	 * Reconnects every slot already named in the static cameraNames, for example when the activity
	 * is created again. A name whose config line is missing, or does not split into exactly seven
	 * comma fields, is skipped with no message. Each started slot reuses the channel kept in
	 * channerIDs.
	 */
	private void LoginCameras() {
		for(int i=0;i<cameraNames.length;i++){
			if(cameraNames[i]!=null){
				FileUtil cameraDevicesFile=new FileUtil(AppOpenActivity.UserName,"cameraDevices.txt");
				String config=cameraDevicesFile.readContentFromSDFile(cameraNames[i]);
				if(config!=null){
					String[] fields=config.split(",");
					if(fields.length==7){
						if(fields[0].equals("海康")){
							// The visibility switches happen before the thread starts, so the
							// spinner is already shown when a result message hides it.
							camFrams[i].hk_surfaceView.setVisibility(View.VISIBLE);
							camFrams[i].dh_SurfaceView.setVisibility(View.GONE);
							camFrams[i].camProgress.setVisibility(View.VISIBLE);
							camFrams[i].camAddIB.setVisibility(View.GONE);
							//开启线程登陆并播放
							new CameraLoginThread(cameraNames[i], channerIDs[i], i,1).start();
							camCatagorys[i]=1;
						}
						else if(fields[0].equals("大华")){
							camFrams[i].hk_surfaceView.setVisibility(View.GONE);
							camFrams[i].dh_SurfaceView.setVisibility(View.VISIBLE);
							// An AVNetSDK surface is initialised with this activity before its
							// stream starts. close_dh_camera calls the matching uninit.
							camFrams[i].dh_SurfaceView.init(this);
							camFrams[i].camProgress.setVisibility(View.VISIBLE);
							camFrams[i].camAddIB.setVisibility(View.GONE);
							//开启线程登陆并播放
							new CameraLoginThread(cameraNames[i], channerIDs[i], i,2).start();
							camCatagorys[i]=2;
						}
					}
				}
			}
		}
	}
	/**
	 * 初始化Avtivity三大功能的资源。
	 * 这些资源没有相互依赖
	 */
	private void initGeneralActivity() {
		//获取当前设备的屏幕大小
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		this.findViews();
		//注册用于清除摄像机的广播
		camCleanReceiver=new CameraCleanUpReceiver();
		IntentFilter filter=new IntentFilter(CameraCleanUpAction);
		registerReceiver(camCleanReceiver, filter);
		this.initCameras();
		this.initHK_surfaceses();
		this.setGeneralListeners();
	}
	/**
	 * Creates a fresh session object for each of the four slots. Login, playback and close code
	 * reach into these objects without null checks, so this must run before any of them.
	 */
	private void initCameras() {
		for(int i=0;i<hk_cameras.length;i++){
			hk_cameras[i]=new HK_Camera();
		}
		for(int i=0;i<dh_cameras.length;i++){
			dh_cameras[i]=new DH_Camera();
		}
	}
	/**
	 * Each frame's SurfaceHolder gets its own callback bound to its slot index, so surface loss
	 * and return reattach the right Player port.
	 */
	private void initHK_surfaceses() {
		for(int i=0;i<camFrams.length;i++){
			camFrams[i].hk_surfaceView.getHolder().addCallback(new HK_SurCallback(i));
		}
	}
	/**
	 * Finishes the activity when NET_DVR_Init or Player.getInstance fails.
	 */
	private void initHK_SDK() {
		//初始化海康NetSDK
		if(!this.init_hkSdk()){
			finish();
		}
	}
	private void initDH_SDK() {
		//初始化大华的资源
		this.dh_netSDKIsInit = AVNetSDK.AV_Startup(getPackageName());
		if (!dh_netSDKIsInit) {
			finish();
		}
	}
	/**
	 * 设置三大功能的监听器
	 */
	private void setGeneralListeners() {
		// ACTION_DOWN only swaps the pressed image. Release or cancel toggles isMoreIBSelected and
		// slides the control bar by two fifths of the screen width in the matching direction.
		moreIB.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(!isMoreIBSelected){
						moreIB.setImageResource(R.drawable.more_sel);
					}
					else{
						moreIB.setImageResource(R.drawable.more_backsel);
					}
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL|event.getAction()==MotionEvent.ACTION_UP){
					if(!isMoreIBSelected){
						moreIB.setImageResource(R.drawable.more_back);
						// With screenWidth 800, controlLay is 1120 px wide and slides 320 px left
						// over 300 ms. fillAfter is false, so the view snaps back when the
						// animation ends, and onAnimationEnd then makes the shift lasting with
						// scrollBy(320).
						TranslateAnimation traAnimation=new TranslateAnimation(0.0f, (screenWidth*-2)/5, 0.0f, 0.0f);
						traAnimation.setDuration(300);
						traAnimation.setFillAfter(false);
						controlLay.startAnimation(traAnimation);
						traAnimation.setAnimationListener(new AnimationListener() {							
							@Override
							public void onAnimationStart(Animation animation) {		
							}						
							@Override
							public void onAnimationRepeat(Animation animation) {
							}							
							@Override
							public void onAnimationEnd(Animation animation) {
								controlLay.clearAnimation();
								controlLay.setLayoutParams(new FrameLayout.LayoutParams(screenWidth*7/5, LayoutParams.WRAP_CONTENT));
								controlLay.scrollBy((screenWidth*2)/5, 0);
							}
						});
						isMoreIBSelected=true;
					}
					else{
						moreIB.setImageResource(R.drawable.more);
						// The mirror of the path above: it slides 320 px right for an 800 px
						// screen, then scrollBy(-320) undoes the earlier scroll.
						TranslateAnimation traAnimation=new TranslateAnimation(0.0f, (screenWidth*2)/5, 0.0f, 0.0f);
						traAnimation.setDuration(300);
						traAnimation.setFillAfter(false);
						controlLay.startAnimation(traAnimation);
						traAnimation.setAnimationListener(new AnimationListener() {							
							@Override
							public void onAnimationStart(Animation animation) {		
							}						
							@Override
							public void onAnimationRepeat(Animation animation) {
							}							
							@Override
							public void onAnimationEnd(Animation animation) {
								controlLay.clearAnimation();
								controlLay.setLayoutParams(new FrameLayout.LayoutParams(screenWidth*7/5, LayoutParams.WRAP_CONTENT));
								controlLay.scrollBy((screenWidth*-2)/5, 0);
							}
						});
						isMoreIBSelected=false;
					}
					return true;
				}				
				return false;
			}
		});
		// On release, closes all four slots and clears their names, then switches PTZ mode off,
		// since no camera is left to steer.
		toolBar_deleteIB.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					toolBar_deleteIB.setBackgroundResource(R.drawable.stop_sel);
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL|event.getAction()==MotionEvent.ACTION_UP){
					toolBar_deleteIB.setBackgroundResource(R.drawable.stop);
					//关闭当前所有的摄像机
					closeAllCamera();
					//清空当前摄像机名称数组
					for(int i=0;i<cameraNames.length;i++){
						cameraNames[i]=null;
					}
					if(isPtzUse){
						toolBar_ptzIB.setBackgroundResource(R.drawable.ptz);
						isPtzUse=false;
					}
					return true;
				}
				else{
					return false;
				}
			}
		});
		// On release, toggles PTZ mode. Turning it on needs a named camera in the selected slot
		// and enlarges that slot, because the PTZ regions in onTouch are measured against the
		// enlarged frame size.
		toolBar_ptzIB.setOnTouchListener(new OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					toolBar_ptzIB.setBackgroundResource(R.drawable.ptz_sel);
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL|event.getAction()==MotionEvent.ACTION_UP){
					if(isPtzUse){
						toolBar_ptzIB.setBackgroundResource(R.drawable.ptz);
						isPtzUse=false;
					}
					else{
						if(hasCameraOn()){
							toolBar_ptzIB.setBackgroundResource(R.drawable.ptz_use);
							isPtzUse=true;
							if(!isEnlarge){
								enLargeCamera();
							}
						}
						else{
							toolBar_ptzIB.setBackgroundResource(R.drawable.ptz);
							isPtzUse=false;
						}
					}
					return true;
				}
				else{
					return false;
				}
			}
		});
		// The capture fires on ACTION_DOWN and only while a slot is enlarged, taking its index
		// from -touchUpId-1. Only camCatagorys value 1 is handled, so an AVNetSDK slot gives no
		// capture and no message.
		toolBar_captureIB.setOnTouchListener(new OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					toolBar_captureIB.setBackgroundResource(R.drawable.capture_sel);
					//判断放大的摄像机的序号是否正确
					if(isEnlarge&&(-touchUpId-1)>=0){
						//根据ID判断这个摄像机是哪个类型，根据摄像机的类型进行相关的截图操作
						switch (camCatagorys[-touchUpId-1]) {
						case 1:
							//是海康的摄像机，现在暂时只提供==1
							byte[] pBmp = new byte[2*1024*1024];
							Player.MPInteger realBmpSize=new Player.MPInteger();
							// hk_playPort must be an open Player port. processRealData sets it
							// when the stream header arrives.
							if(hk_playerSDK.getBMP(hk_cameras[-touchUpId-1].hk_playPort, pBmp, 2*1024*1024, realBmpSize)){
								//抓图成功
								Toast.makeText(CameraActivity.this, "抓图成功", 2000).show();
								savePic(pBmp);
							}
							else{
								//抓图失败
								Toast.makeText(CameraActivity.this, "抓图失败", 2000).show();
							}
							break;
						default:
							break;
						}						
					}
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL|event.getAction()==MotionEvent.ACTION_UP){
					toolBar_captureIB.setBackgroundResource(R.drawable.capture);
					return true;
				}
				else{
					return false;
				}
			}
		});
		// Pressing toggles the quality panel. Opening it calls initQualityBts so the highlighted
		// button matches the selected slot.
		toolBar_qualityIB.setOnTouchListener(new OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					toolBar_qualityIB.setBackgroundResource(R.drawable.quality_sel);
					//显示画质调解控件，再次点击隐藏
					if(qualityLay.isShown()){
						qualityLay.setVisibility(View.INVISIBLE);
					}
					else{
						qualityLay.setVisibility(View.VISIBLE);
						initQualityBts();
					}
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL|event.getAction()==MotionEvent.ACTION_UP){
					toolBar_qualityIB.setBackgroundResource(R.drawable.quality);
					return true;
				}
				else{
					return false;
				}
			}
		});
		// Highlights smooth, and only when the stored value changes does it save 1 and restart an
		// HCNetSDK slot that has a name, with link mode 1. For an AVNetSDK slot it only stores the
		// value, which processRealData never reads for that brand.
		smoothIB.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				smoothIB.setBackgroundResource(R.drawable.smooth2);
				balanceIB.setBackgroundResource(R.drawable.balance1);
				clearIB.setBackgroundResource(R.drawable.clear1);
				if(qualitys[selectCam-1]!=1){
					qualitys[selectCam-1]=1;
					//如果当前的摄像机是海康摄像机，则重新播放该摄像机
					if(camCatagorys[selectCam-1]==1&&cameraNames[selectCam-1]!=null){
						hk_cameras[selectCam-1].hk_lLinkMode=1;
						camFrams[selectCam-1].camAddIB.setVisibility(View.GONE);
						camFrams[selectCam-1].camProgress.setVisibility(View.VISIBLE);
						rePlayHKCamera(selectCam-1);
					}
				}
			}
		});
		// Same steps as smoothIB, with quality 2 and link mode 1.
		balanceIB.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				smoothIB.setBackgroundResource(R.drawable.smooth1);
				balanceIB.setBackgroundResource(R.drawable.balance2);
				clearIB.setBackgroundResource(R.drawable.clear1);
				if(qualitys[selectCam-1]!=2){
					qualitys[selectCam-1]=2;
					//如果当前的摄像机是海康摄像机，则重新播放该摄像机
					if(camCatagorys[selectCam-1]==1&&cameraNames[selectCam-1]!=null){
						hk_cameras[selectCam-1].hk_lLinkMode=1;
						camFrams[selectCam-1].camAddIB.setVisibility(View.GONE);
						camFrams[selectCam-1].camProgress.setVisibility(View.VISIBLE);						
						rePlayHKCamera(selectCam-1);
					}
				}
			}
		});
		// Same steps as smoothIB, with quality 3 and link mode 0.
		clearIB.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				smoothIB.setBackgroundResource(R.drawable.smooth1);
				balanceIB.setBackgroundResource(R.drawable.balance1);
				clearIB.setBackgroundResource(R.drawable.clear2);
				if(qualitys[selectCam-1]!=3){
					qualitys[selectCam-1]=3;
					//如果当前的摄像机是海康摄像机，则重新播放该摄像机
					if(camCatagorys[selectCam-1]==1&&cameraNames[selectCam-1]!=null){
						hk_cameras[selectCam-1].hk_lLinkMode=0;
						camFrams[selectCam-1].camAddIB.setVisibility(View.GONE);
						camFrams[selectCam-1].camProgress.setVisibility(View.VISIBLE);
						rePlayHKCamera(selectCam-1);
					}
				}
			}
		});
		// Each add button opens CameraSelectActivity through the parent activity with its slot's
		// request code. The result comes back through onCameraSelectResult.
		camFrams[0].camAddIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction()==MotionEvent.ACTION_UP)|(event.getAction()==MotionEvent.ACTION_CANCEL)){
					Intent intent=new Intent(CameraActivity.this, CameraSelectActivity.class);
					getParent().startActivityForResult(intent, cam1RequestCode);
					return true;
				}
				return false;
			}
		});
		camFrams[1].camAddIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction()==MotionEvent.ACTION_UP)|(event.getAction()==MotionEvent.ACTION_CANCEL)){
					Intent intent=new Intent(CameraActivity.this, CameraSelectActivity.class);
					getParent().startActivityForResult(intent, cam2RequestCode);
					return true;
				}
				return false;
			}
		});
		camFrams[2].camAddIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction()==MotionEvent.ACTION_UP)|(event.getAction()==MotionEvent.ACTION_CANCEL)){
					Intent intent=new Intent(CameraActivity.this, CameraSelectActivity.class);
					getParent().startActivityForResult(intent, cam3RequestCode);
					return true;
				}
				return false;
			}
		});
		camFrams[3].camAddIB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction()==MotionEvent.ACTION_UP)|(event.getAction()==MotionEvent.ACTION_CANCEL)){
					Intent intent=new Intent(CameraActivity.this, CameraSelectActivity.class);
					getParent().startActivityForResult(intent, cam4RequestCode);
					return true;
				}
				return false;
			}
		});
		// All four frames share the onTouch method below, which tells them apart by view id.
		camFrams[0].setOnTouchListener(this);
		camFrams[1].setOnTouchListener(this);
		camFrams[2].setOnTouchListener(this);
		camFrams[3].setOnTouchListener(this);
	}
	/**
	 * 这个函数只是重新配置一下摄像机起始就行了
	 * @param camNum		摄像机的ID号
	 */
	protected void rePlayHKCamera(final int camNum) {
		//停止播放当前摄像机
		//设置画质后，重新播放
		this.hk_stopPlay(camNum);
		RealPlayCallBack realPlayCallBack=new RealPlayCallBack() {				
			@Override
			public void fRealDataCallBack(int realHandle, int dataType, byte[] dataBuffer, int dataSize) {
				//播放回调函数
				//实时显示摄像机在屏幕上
				CameraActivity.this.processRealData(camNum,dataType, dataBuffer, dataSize,0);
			}
		};
		NET_DVR_CLIENTINFO previewInfo=new NET_DVR_CLIENTINFO();
		previewInfo.lChannel=channerIDs[camNum];
		// Shifting puts hk_lLinkMode into bit 31: 1 gives 0x80000000 and 0 gives 0.
		previewInfo.lLinkMode=hk_cameras[camNum].hk_lLinkMode<<31;
		previewInfo.sMultiCastIP=null;
		hk_cameras[camNum].hk_playerId=hCNetSDK.NET_DVR_RealPlay_V30(hk_cameras[camNum].hk_logId,previewInfo, realPlayCallBack, true);
		if (hk_cameras[camNum].hk_playerId<0) {
			Message msg=new Message();
			msg.what=2;
			msg.arg1=camNum;
			camHandler.sendMessage(msg);
			return;
		}
		else{
			Message msg=new Message();
			msg.what=4;
			msg.arg1=camNum;
			camHandler.sendMessage(msg);
		}
	}
	/**
	 * Highlights the button for the selected slot's stored quality. Any value outside 1..3 leaves
	 * the buttons as they are.
	 */
	protected void initQualityBts() {
		Log.d(TAG, "initQualityBts:"+"selectCam:"+selectCam+"qualitys[selectCam-1]:"+qualitys[selectCam-1]);
		switch (qualitys[selectCam-1]) {
		case 1:
			smoothIB.setBackgroundResource(R.drawable.smooth2);
			balanceIB.setBackgroundResource(R.drawable.balance1);
			clearIB.setBackgroundResource(R.drawable.clear1);
			break;
		case 2:
			balanceIB.setBackgroundResource(R.drawable.balance2);
			smoothIB.setBackgroundResource(R.drawable.smooth1);
			clearIB.setBackgroundResource(R.drawable.clear1);					
			break;
		case 3:
			clearIB.setBackgroundResource(R.drawable.clear2);
			smoothIB.setBackgroundResource(R.drawable.smooth1);
			balanceIB.setBackgroundResource(R.drawable.balance1);
			break;
		default:
			break;
		}
	}
	/**
	 * Decodes the captured bytes and writes them as a JPEG at quality 100 under SmartHome/Pics on
	 * external storage, named by the current time to the second. File errors are printed and the
	 * method returns.
	 */
	protected void savePic(byte[] pBmp) {
		File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"SmartHome"+File.separator+"Pics");
		if(!file.exists()){
			file.mkdir();
		}
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String fileName=sDateFormat.format(new Date());
		Log.d(TAG, fileName);
		File picFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"SmartHome"+File.separator+"Pics"+File.separator+fileName+".jpg");
		// decodeByteArray reads the whole 2 MiB array handed in from the capture button.
		Bitmap bm=BitmapFactory.decodeByteArray(pBmp, 0, pBmp.length);
		try {
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(picFile));
			bm.compress(CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
		
		return;
	}
	/**
	 * Checks only that the selected slot has a camera name, not that its login or preview
	 * succeeded.
	 */
	protected boolean hasCameraOn() {
		return cameraNames[selectCam-1]!=null;
	}
	/**
	 * Does the same as the double-tap branch in onTouch, but without moving tmpCamPos. The other
	 * three frames are laid out off-screen at -screenWidth and hidden, the chosen frame takes
	 * big_camFramParams, and touchUpId becomes -(slot+1).
	 */
	protected void enLargeCamera() {
		if(cameraNames[selectCam-1]!=null){
			switch (selectCam-1) {
			case 0:
				//关闭其他的摄像机
				camFrams[1].layout(-screenWidth, 0, 0, 0);
				camFrams[2].layout(-screenWidth, 0, 0, 0);
				camFrams[3].layout(-screenWidth, 0, 0, 0);
				camFrams[1].setVisibility(View.GONE);
				camFrams[2].setVisibility(View.GONE);
				camFrams[3].setVisibility(View.GONE);
				camFrams[0].setLayoutParams(big_camFramParams);
				isEnlarge=true;
				touchUpId=-1;
				break;
			case 1:
				camFrams[0].layout(-screenWidth, 0, 0, 0);
				camFrams[2].layout(-screenWidth, 0, 0, 0);
				camFrams[3].layout(-screenWidth, 0, 0, 0);
				camFrams[0].setVisibility(View.GONE);
				camFrams[2].setVisibility(View.GONE);
				camFrams[3].setVisibility(View.GONE);
				camFrams[1].setLayoutParams(big_camFramParams);
				isEnlarge=true;
				touchUpId=-2;
				break;
			case 2:
				//关闭其他的摄像机
				camFrams[0].layout(-screenWidth, 0, 0, 0);
				camFrams[1].layout(-screenWidth, 0, 0, 0);
				camFrams[3].layout(-screenWidth, 0, 0, 0);
				camFrams[0].setVisibility(View.GONE);
				camFrams[1].setVisibility(View.GONE);
				camFrams[3].setVisibility(View.GONE);
				camFrams[2].setLayoutParams(big_camFramParams);
				isEnlarge=true;
				touchUpId=-3;
				break;
			case 3:
				camFrams[0].layout(-screenWidth, 0, 0, 0);
				camFrams[1].layout(-screenWidth, 0, 0, 0);
				camFrams[2].layout(-screenWidth, 0, 0, 0);
				camFrams[0].setVisibility(View.GONE);
				camFrams[1].setVisibility(View.GONE);
				camFrams[2].setVisibility(View.GONE);
				camFrams[3].setLayoutParams(big_camFramParams);
				isEnlarge=true;
				touchUpId=-4;
				break;

			default:
				break;
			}		
		}
	}
	/**
	 * 关闭所有位置的摄像机，但是视图依然存在
	 */
	protected void closeAllCamera() {
		closeAndExitCamera(R.id.camFramelay1,false);
		closeAndExitCamera(R.id.camFramelay2,false);
		closeAndExitCamera(R.id.camFramelay3,false);
		closeAndExitCamera(R.id.camFramelay4,false);
	}
	/**
	 * Views are looked up in a fixed order. controlLay gets its 7/5 screen width before
	 * initCamFrams registers the listener that sizes the slot frames. trashIV starts fully
	 * transparent.
	 */
	private void findViews(){
		moreIB=(ImageView) findViewById(R.id.moreIB);
		controlLay=(LinearLayout) findViewById(R.id.controlLay);
		controlLay.setLayoutParams(new FrameLayout.LayoutParams(screenWidth*7/5,LayoutParams.WRAP_CONTENT));
		camLay=(RelativeLayout) findViewById(R.id.camLay);
		camFrams[0]=(CameraFrameLayout)findViewById(R.id.camFramelay1);
		camFrams[1]=(CameraFrameLayout)findViewById(R.id.camFramelay2);
		camFrams[2]=(CameraFrameLayout)findViewById(R.id.camFramelay3);
		camFrams[3]=(CameraFrameLayout)findViewById(R.id.camFramelay4);
		trashIV=(ImageView) findViewById(R.id.trashIV);
		trashIV.getBackground().setAlpha(0);
		trashLay=(LinearLayout) findViewById(R.id.trashLay);
		toolBar_deleteIB=(ImageButton)findViewById(R.id.deleteIB);
		toolBar_ptzIB=(ImageButton)findViewById(R.id.ptzControlIB);
		toolBar_captureIB=(ImageButton) findViewById(R.id.captureIB);
		toolBar_qualityIB=(ImageButton)findViewById(R.id.qualityIB);
		toolBar_voiceIB=(ImageButton) findViewById(R.id.voiceIB);
		qualityLay=(LinearLayout)findViewById(R.id.qualityLay);
		smoothIB=(ImageButton)findViewById(R.id.smoothIB);
		clearIB=(ImageButton)findViewById(R.id.clearIB);
		balanceIB=(ImageButton)findViewById(R.id.balanceIB);
		this.initCamFrams();
	}
	@SuppressWarnings("deprecation")
	private void initCamFrams() {
		final CameraActivity thisActivity=this;
        ViewTreeObserver viewTreeObserver = camLay.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	thisActivity.camLay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	int camLayHeight=camLay.getMeasuredHeight();
            	// Example: screenWidth 720 gives camFramHeight 270 and bigcamFramHeight 540. With
            	// camLay 900 px tall, topMargin is (900-540)/2 = 180 and trash_Pos is 90.
            	camFramHeight=(screenWidth*3)/8;
            	int topMargin=(camLayHeight-camFramHeight*2)/2;
            	//配置大摄像机的布局对象
            	bigcamFramHeight=2*camFramHeight;
            	//建的的布局参数
            	camFram1params_ori=(LayoutParams)camFrams[0].getLayoutParams();
            	big_camFramParams=new LayoutParams(screenWidth, bigcamFramHeight);
            	big_camFramParams.topMargin=topMargin;
            	camFram2params_ori=(LayoutParams)camFrams[1].getLayoutParams();
            	camFram3params_ori=(LayoutParams)camFrams[2].getLayoutParams();
            	camFram4params_ori=(LayoutParams)camFrams[3].getLayoutParams();
            	camFram1params_ori.height=camFramHeight;
            	camFram1params_ori.width=screenWidth/2;
            	camFram1params_ori.topMargin=topMargin;
            	camFrams[0].setLayoutParams(camFram1params_ori);
            	camFram2params_ori.height=camFramHeight;
            	camFram2params_ori.width=screenWidth/2;
            	camFram2params_ori.topMargin=topMargin;
            	camFrams[1].setLayoutParams(camFram2params_ori);
            	camFram3params_ori.height=camFramHeight;
            	camFram3params_ori.width=screenWidth/2;
            	camFrams[2].setLayoutParams(camFram3params_ori);
            	camFram4params_ori.height=camFramHeight;
            	camFram4params_ori.width=screenWidth/2;
            	camFrams[3].setLayoutParams(camFram4params_ori);
            	//获取相邻摄像机的相对位置
            	trash_Pos=topMargin/2;
            	// These rectangles are where a frame snaps back after a drag. With the numbers
            	// above, slot 1 is (0,180,360,450), slot 4 is (360,450,720,720) and the big frame
            	// is (0,180,720,720).
            	bigCamPos=new Position(0,topMargin,screenWidth, camFramHeight*2+topMargin);
            	cam1RelParPos=new Position(0,topMargin,screenWidth/2,camFramHeight+topMargin);
            	cam2RelParPos=new Position(screenWidth/2,topMargin,screenWidth,camFramHeight+topMargin);
            	cam3RelParPos=new Position(0,camFramHeight+topMargin,screenWidth/2,2*camFramHeight+topMargin);
            	cam4RelParPos=new Position(screenWidth/2,camFramHeight+topMargin,screenWidth,2*camFramHeight+topMargin);
            	camFrams[0].hk_surfaceView.setVisibility(View.VISIBLE);
            	camFrams[1].hk_surfaceView.setVisibility(View.VISIBLE);
            	camFrams[2].hk_surfaceView.setVisibility(View.VISIBLE);
            	camFrams[3].hk_surfaceView.setVisibility(View.VISIBLE);
            }
        });
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Outside PTZ mode, the frame's home rectangle is chosen first. The slot's grid rectangle
		// is used in grid mode and bigCamPos while enlarged, and ACTION_UP snaps the frame back to
		// it.
		if(!isPtzUse){
			if(!isEnlarge){
				switch (v.getId()) {
				case R.id.camFramelay1:
					tmpCamPos=cam1RelParPos;					
					break;
				case R.id.camFramelay2:
					tmpCamPos=cam2RelParPos;					
					break;
				case R.id.camFramelay3:
					tmpCamPos=cam3RelParPos;			
					break;
				case R.id.camFramelay4:
					tmpCamPos=cam4RelParPos;					
					break;

				default:
					break;
				}
			}
			else{
				tmpCamPos=bigCamPos;
			}
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{
				Log.d(TAG,"ACTION_DOWN");
				// Raw screen coordinates are used so the deltas stay correct while the frame
				// itself moves under the finger.
				lastX=(int) event.getRawX();
				lastY=(int) event.getRawY();
				//让垃圾桶显示
				trashLay.setVisibility(View.VISIBLE);
				//设置垃圾桶的图标
				trashIV.setBackgroundResource(R.drawable.trash1);
				// Pressing a frame selects its slot, refreshes the quality buttons if the panel is
				// open, and outlines only that frame.
				switch (v.getId()) {
				case R.id.camFramelay1:
					selectCam=1;
					if(qualityLay.isShown()){
						initQualityBts();
					}
					camFrams[0].setBackgroundResource(R.drawable.shape_cam_select);
					camFrams[1].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[2].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[3].setBackgroundResource(R.drawable.shape_cam_default);
					break;
				case R.id.camFramelay2:
					selectCam=2;
					if(qualityLay.isShown()){
						initQualityBts();
					}
					camFrams[1].setBackgroundResource(R.drawable.shape_cam_select);
					camFrams[0].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[2].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[3].setBackgroundResource(R.drawable.shape_cam_default);
					break;
				case R.id.camFramelay3:
					selectCam=3;
					if(qualityLay.isShown()){
						initQualityBts();
					}
					camFrams[2].setBackgroundResource(R.drawable.shape_cam_select);
					camFrams[0].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[1].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[3].setBackgroundResource(R.drawable.shape_cam_default);
					break;
				case R.id.camFramelay4:
					selectCam=4;
					if(qualityLay.isShown()){
						initQualityBts();
					}
					camFrams[3].setBackgroundResource(R.drawable.shape_cam_select);
					camFrams[0].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[1].setBackgroundResource(R.drawable.shape_cam_default);
					camFrams[2].setBackgroundResource(R.drawable.shape_cam_default);
					break;
				default:
					break;
				}				
				return true;
			}
			case MotionEvent.ACTION_UP:{	
				//如果在垃圾桶中放手，则要停掉当前摄像机，重置当前摄像机的图标
				if(trashFlag==2){
					// A drop over the trash closes the slot and clears its name before the tap
					// handling below runs.
					closeAndExitCamera(v.getId(),true);
				}
				if(!isEnlarge){
					// A second release on the same frame within 700 ms enlarges it. tmpCamPos
					// becomes bigCamPos so the v.layout call further down places the frame in the
					// enlarged rectangle.
					if(v.getId()==touchUpId){
						switch (v.getId()) {
						case R.id.camFramelay1:
							//关闭其他的摄像机
							camFrams[1].layout(-screenWidth, 0, 0, 0);
							camFrams[2].layout(-screenWidth, 0, 0, 0);
							camFrams[3].layout(-screenWidth, 0, 0, 0);
							camFrams[1].setVisibility(View.GONE);
							camFrams[2].setVisibility(View.GONE);
							camFrams[3].setVisibility(View.GONE);
							camFrams[0].setLayoutParams(big_camFramParams);
							tmpCamPos=bigCamPos;
							isEnlarge=true;
							touchUpId=-1;
							break;
						case R.id.camFramelay2:
							camFrams[0].layout(-screenWidth, 0, 0, 0);
							camFrams[2].layout(-screenWidth, 0, 0, 0);
							camFrams[3].layout(-screenWidth, 0, 0, 0);
							camFrams[0].setVisibility(View.GONE);
							camFrams[2].setVisibility(View.GONE);
							camFrams[3].setVisibility(View.GONE);
							camFrams[1].setLayoutParams(big_camFramParams);
							tmpCamPos=bigCamPos;
							isEnlarge=true;
							touchUpId=-2;
							break;
						case R.id.camFramelay3:
							//关闭其他的摄像机
							camFrams[0].layout(-screenWidth, 0, 0, 0);
							camFrams[1].layout(-screenWidth, 0, 0, 0);
							camFrams[3].layout(-screenWidth, 0, 0, 0);
							camFrams[0].setVisibility(View.GONE);
							camFrams[1].setVisibility(View.GONE);
							camFrams[3].setVisibility(View.GONE);
							camFrams[2].setLayoutParams(big_camFramParams);
							tmpCamPos=bigCamPos;
							isEnlarge=true;
							touchUpId=-3;
							break;
						case R.id.camFramelay4:
							camFrams[0].layout(-screenWidth, 0, 0, 0);
							camFrams[1].layout(-screenWidth, 0, 0, 0);
							camFrams[2].layout(-screenWidth, 0, 0, 0);
							camFrams[0].setVisibility(View.GONE);
							camFrams[1].setVisibility(View.GONE);
							camFrams[2].setVisibility(View.GONE);
							camFrams[3].setLayoutParams(big_camFramParams);
							tmpCamPos=bigCamPos;
							isEnlarge=true;
							touchUpId=-4;
							break;

						default:
							break;
						}						
					}
					else{
						// A first release stores this frame's id. The background thread posts a
						// check to the main thread 700 ms later and clears the id unless an
						// enlargement happened in between.
						touchUpId=v.getId();
						new Thread(){
							public void run() {
								try {
									sleep(700);
									// Checked and cleared on the main thread, where taps enlarge.
									runOnUiThread(new Runnable() {
										public void run() {
											if(!isEnlarge){
												touchUpId=0;
											}
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}	
				}
				else{
					//恢复相应的摄像机
					//判断是否为第二次点击。如果不是，则不做任何操作
					if(enlargeCamUpCount==0){
						enlargeCamUpCount=1;
						new Thread(){
							public void run() {
								try {
									sleep(700);
									enlargeCamUpCount=0;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
					else{
						//第二次点击，恢复四个摄像机的布局
						switch (touchUpId) {
						case -4:
							tmpCamPos=cam4RelParPos;
							break;
						case -3:
							tmpCamPos=cam3RelParPos;
							break;
						case -2:
							tmpCamPos=cam2RelParPos;
							break;
						case -1:
							tmpCamPos=cam1RelParPos;
							break;
						default:
							break;
						}
						camFrams[0].setLayoutParams(camFram1params_ori);
						camFrams[1].setLayoutParams(camFram2params_ori);
						camFrams[2].setLayoutParams(camFram3params_ori);
						camFrams[3].setLayoutParams(camFram4params_ori);
						camFrams[0].setVisibility(View.VISIBLE);
						camFrams[1].setVisibility(View.VISIBLE);
						camFrams[2].setVisibility(View.VISIBLE);
						camFrams[3].setVisibility(View.VISIBLE);
						isEnlarge=false;
						enlargeCamUpCount=0;
						touchUpId=0;
					}
				}
				
				// Every release ends by snapping the frame to tmpCamPos, which undoes any drag
				// offset, even after a trash close. The trash icon is then made invisible again.
				v.layout(tmpCamPos.getLeft(),tmpCamPos.getTop(), tmpCamPos.getRight(), tmpCamPos.getBottom());
				//回复初始状态
				trashIV.setBackgroundResource(R.drawable.trash1);
				trashIV.getBackground().setAlpha(0);
				trashFlag=1;
				trashLay.setVisibility(View.INVISIBLE);
				return true;
			}
			case MotionEvent.ACTION_MOVE:{
				// Moves of 40 px or less on both axes are ignored, and lastX and lastY stay put,
				// so small moves add up. Two moves of 25 px and then 20 px give a 45 px jump on
				// the second one.
				int dx=(int) event.getRawX()-lastX;
				int dy=(int) event.getRawY()-lastY;
				if ((Math.abs(dx)>40)|Math.abs(dy)>40) {
					int left=v.getLeft()+dx;
					int top=v.getTop()+dy;
					int right=v.getRight()+dx;
					int bottom=v.getBottom()+dy;
					v.layout(left, top, right, bottom);
					// Reaching trash_Pos turns the icon to its second image once and sets the
					// alpha to 200.
					if((top)<=trash_Pos){
						//变红
						if(trashFlag==1){
							trashIV.setBackgroundResource(R.drawable.trash2);
							trashFlag=2;
						}
						trashIV.getBackground().setAlpha(200);

					}
					else{
						if(trashFlag==2){
							trashIV.setBackgroundResource(R.drawable.trash1);
							trashFlag=1;
						}
						int distance=top-trash_Pos;
						int alpha;
						// Within 10 px of the trash the alpha is 200. Below the frame's home top
						// it is 30. In between it scales linearly: with home top 180, trash_Pos 90
						// and top 135, the alpha is 200*45/90 = 100, with 30 as the floor.
						if(distance<10){
							 alpha=200;
						}
						else if((tmpCamPos.getTop()-top)<0){
							alpha=30;
						}
						else{
							alpha=(200*(tmpCamPos.getTop()-top))/(tmpCamPos.getTop()-trash_Pos);
							if(alpha<30){
								alpha=30;
							}
						}
						trashIV.getBackground().setAlpha(alpha);
					}				
					lastX=(int)event.getRawX();
					lastY=(int)event.getRawY();
					}
				return true;
			}
			}
		}
		else{
			//ptz监听
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				//获取X,Y轴方向的点
				int X=(int) event.getX();
				int Y=(int) event.getY();
				if(X<=(screenWidth/3)){
					//左上
					if(Y<=(bigcamFramHeight/3)){
						//开始左上的动画
						visibileArrowId=R.id.arrow_left_upIV;
						//判断当前摄像机是否存在
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_left_upIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_left_upIV.getBackground())).start();
							moveCamera(-touchUpId-1,1,PTZ_START_ACTION);
						}						
					}
					//左
					else if((bigcamFramHeight/3)<Y&&Y<(bigcamFramHeight*2/3)){
						//开始左的动画
						visibileArrowId=R.id.arrow_leftIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_leftIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_leftIV.getBackground())).start();
							moveCamera(-touchUpId-1,2,PTZ_START_ACTION);
						}						
					}
					//左下
					else if((bigcamFramHeight*2/3)<=Y&&Y<=bigcamFramHeight){
						//开始左下的动画
						visibileArrowId=R.id.arrow_left_downIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_left_downIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_left_downIV.getBackground())).start();
							moveCamera(-touchUpId-1,3,PTZ_START_ACTION);
						}						
					}
				}
				//第二类按钮
				else if(screenWidth/3<X&&X<(screenWidth*2/3)){
					//上
					if(Y<(bigcamFramHeight/2)){
						//开始上的动画
						visibileArrowId=R.id.arrow_upIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_upIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_upIV.getBackground())).start();
							moveCamera(-touchUpId-1,4,PTZ_START_ACTION);
						}						
					}
					else if((bigcamFramHeight/2)<=Y&&Y<=bigcamFramHeight){
						//开始下的动画
						visibileArrowId=R.id.arrow_downIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_downIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_downIV.getBackground())).start();
							moveCamera(-touchUpId-1,5,PTZ_START_ACTION);
						}						
					}
				}
				//第三类按钮
				else if((screenWidth*2/3)<=X&&X<=screenWidth){
					//右上
					if(Y<=(bigcamFramHeight/3)){
						visibileArrowId=R.id.arrow_right_upIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_right_upIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_right_upIV.getBackground())).start();
							moveCamera(-touchUpId-1,6,PTZ_START_ACTION);
						}
					}
					//右
					else if((bigcamFramHeight/3)<Y&&Y<(bigcamFramHeight*2/3)){
						visibileArrowId=R.id.arrow_rightIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_rightIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_rightIV.getBackground())).start();
							moveCamera(-touchUpId-1,7,PTZ_START_ACTION);
						}
					}
					//右下
					else if((bigcamFramHeight*2/3)<=Y&&Y<=bigcamFramHeight){
						visibileArrowId=R.id.arrow_right_downIV;
						if((-touchUpId-1)>=0){
							camFrams[-touchUpId-1].arrow_right_downIV.setVisibility(View.VISIBLE);
							((AnimationDrawable)(camFrams[-touchUpId-1].arrow_right_downIV.getBackground())).start();
							moveCamera(-touchUpId-1,8,PTZ_START_ACTION);
						}						
					}
				}
				//分别对应摄像机不同的按钮点击事件
				return true;
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL|event.getAction()==MotionEvent.ACTION_UP){
				// Release or cancel stops the animation of the arrow recorded in visibileArrowId
				// and sends PTZ_STOP_ACTION with the same direction code that started the move.
				switch (visibileArrowId) {
				case R.id.arrow_leftIV:					
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_leftIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_leftIV.getBackground())).stop();
						moveCamera(-touchUpId-1,2,PTZ_STOP_ACTION);
					}						
					break;
				case R.id.arrow_left_downIV:
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_left_downIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_left_downIV.getBackground())).stop();
						moveCamera(-touchUpId-1,3,PTZ_STOP_ACTION);
					}
					break;
				case R.id.arrow_downIV:
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_downIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_downIV.getBackground())).stop();
						moveCamera(-touchUpId-1,5,PTZ_STOP_ACTION);
					}						
					break;
				case R.id.arrow_right_downIV:					
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_right_downIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_right_downIV.getBackground())).stop();
						moveCamera(-touchUpId-1,8,PTZ_STOP_ACTION);
					}						
					break;
				case R.id.arrow_rightIV:
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_rightIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_rightIV.getBackground())).stop();
						moveCamera(-touchUpId-1,7,PTZ_STOP_ACTION);
					}
					break;
				case R.id.arrow_right_upIV:
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_right_upIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_right_upIV.getBackground())).stop();
						moveCamera(-touchUpId-1,6,PTZ_STOP_ACTION);
					}
					break;
				case R.id.arrow_upIV:
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_upIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_upIV.getBackground())).stop();
						moveCamera(-touchUpId-1,4,PTZ_STOP_ACTION);
					}						
					break;
				case R.id.arrow_left_upIV:
					if((-touchUpId-1)>=0){
						camFrams[-touchUpId-1].arrow_left_upIV.setVisibility(View.GONE);
						((AnimationDrawable)(camFrams[-touchUpId-1].arrow_left_upIV.getBackground())).stop();
						moveCamera(-touchUpId-1,1,PTZ_STOP_ACTION);
					}
					break;
				}
				return true;
			}				
		}
		return false;
	}
	/**
	 * 根据摄像机ID，摄像机类型，动作标志位。控制摄像机的移动方向
	 * @param camNum	摄像机编号，从0开始
	 * @param direction	摄像机的移动方向
	 * @param flag		开始标志，还是结束标志
	 */
	private void moveCamera(int camNum, int direction, int flag) {
		//根据摄像机类型进行相关的移动
		switch (camCatagorys[camNum]) {
		case 1:
			//海康的摄像机云台移动
			switch (direction) {
			case 1:
				//左上
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,25, flag);		
				}
				
				break;
			case 2:
				//左
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,23, flag);		
				}
				break;
			case 3:
				//左下
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,27, flag);		
				}
				break;
			case 4:
				//上
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,21,flag);		
				}
				break;
			case 5:
				//下
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,22,flag);		
				}
				break;
			case 6:
				//右上
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,26,flag);		
				}
				break;
			case 7:
				//右
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,24,flag);		
				}
				break;
			case 8:
				//右下
				if(hk_cameras[camNum].hk_logId!=-1&&hk_cameras[camNum].hk_playerId!=-1){
					hCNetSDK.NET_DVR_PTZControl(hk_cameras[camNum].hk_playerId,28,flag);		
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			//大华摄像机
			//上下左右，对角线都被抽象成统一的业务代码
			//通过移动的标识符来进行相关的动作操作
			switch (direction) {
			case 1:
				//左上
				if(dh_cameras[camNum].dh_log_handle!=null){
					// A fresh AV_IN_PTZ and AV_OUT_PTZ are built for each call and stored on the
					// slot. The channel is the stored channel minus one, and bStop is true only
					// for PTZ_STOP_ACTION.
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=32;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);		
				}
				break;
			case 2:
				//左
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=2;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			case 3:
				//左下
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=34;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			case 4:
				//上
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=0;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			case 5:
				//下
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=1;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			case 6:
				//右上
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=33;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			case 7:
				//右
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=3;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			case 8:
				//右下
				if(dh_cameras[camNum].dh_log_handle!=null){
					dh_cameras[camNum].dh_cloudInParam=new AV_IN_PTZ();
					dh_cameras[camNum].dh_cloudInParam.nChannelID=channerIDs[camNum]-1;
					if(flag==this.PTZ_START_ACTION){
						dh_cameras[camNum].dh_cloudInParam.bStop=false;
					}
					else{
						dh_cameras[camNum].dh_cloudInParam.bStop=true;
					}
					dh_cameras[camNum].dh_cloudInParam.nType=35;
					dh_cameras[camNum].dh_cloudOutParam=new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_cloudInParam,dh_cameras[camNum].dh_cloudOutParam);						
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 关闭并退出指定位置的摄像机
	 * @param id	摄像机相应的ID号
	 * @param isNeedClear	是否需要清空摄像机名称
	 */
	private void closeAndExitCamera(int id,boolean isNeedClear) {
		switch (id) {
		case R.id.camFramelay1:
			if(isNeedClear){
				cameraNames[0]=null;
			}
			//恢复摄像机的图标
			camFrams[0].camProgress.setVisibility(View.GONE);
			camFrams[0].camAddIB.setVisibility(View.VISIBLE);
			// Both brands are checked independently, so a slot releases whatever it holds.
			// hk_logId >= 0 marks an HCNetSDK login and a non-null dh_log_handle an AVNetSDK
			// login, with or without a stream.
			if(hk_cameras[0].hk_logId>=0){
				this.close_hk_camera(0);
			}
			if(dh_cameras[0].dh_log_handle!=null){
				this.close_dh_camera(0);
			}
			break;
		case R.id.camFramelay2:
			if(isNeedClear){
				cameraNames[1]=null;
			}
			//恢复摄像机的图标
			camFrams[1].camProgress.setVisibility(View.GONE);
			camFrams[1].camAddIB.setVisibility(View.VISIBLE);
			if(hk_cameras[1].hk_logId>=0){
				this.close_hk_camera(1);
			}
			if(dh_cameras[1].dh_log_handle!=null){
				this.close_dh_camera(1);
			}
			break;
		case R.id.camFramelay3:
			if(isNeedClear){
				cameraNames[2]=null;	
			}
			//恢复摄像机的图标
			camFrams[2].camProgress.setVisibility(View.GONE);
			camFrams[2].camAddIB.setVisibility(View.VISIBLE);
			if(hk_cameras[2].hk_logId>=0){
				this.close_hk_camera(2);
			}
			if(dh_cameras[2].dh_log_handle!=null){
				this.close_dh_camera(2);
			}
			break;
		case R.id.camFramelay4:
			if(isNeedClear){
				cameraNames[3]=null;
			}
			//恢复摄像机的图标
			camFrams[3].camProgress.setVisibility(View.GONE);
			camFrams[3].camAddIB.setVisibility(View.VISIBLE);
			if(hk_cameras[3].hk_logId>=0){
				this.close_hk_camera(3);
			}
			if(dh_cameras[3].dh_log_handle!=null){
				this.close_dh_camera(3);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Stops the stream before logging out, then uninitialises the surface. Both handles are
	 * nulled, so a repeat call skips the SDK calls and only calls uninit again.
	 */
	private void close_dh_camera(int i) {
		//停止实时监视
		if (dh_cameras[i].dh_realPlay!=null) {
			AVNetSDK.AV_StopRealPlay(dh_cameras[i].dh_realPlay);	
			dh_cameras[i].dh_realPlay=null;
		}
		//注销登陆
		if (dh_cameras[i].dh_log_handle!=null) {
			AVNetSDK.AV_Logout(dh_cameras[i].dh_log_handle);
			dh_cameras[i].dh_log_handle=null;
		}
		//停止读取和显示码流数据
		camFrams[i].dh_SurfaceView.uninit();
	}
	/**
	 * Stops the preview before logging out. hk_logId is reset only when logout succeeds, so after
	 * a failure the slot still counts as logged in and the next close tries again.
	 */
	private void close_hk_camera(int i) {
		//释放海康资源
		this.hk_stopPlay(i);					
		if(hk_cameras[i].hk_logId>=0){
			if(!hCNetSDK.NET_DVR_Logout_V30(hk_cameras[i].hk_logId)){
				Log.e(TAG, " NET_DVR_Logout is failed!");
			}
			else{
				Log.d(TAG, "hk_log_out:"+i+"success");
				hk_cameras[i].hk_logId=-1;
			}
		}				
	}
	/**
	 * Tears down in order: network preview, then Player stop, closeStream and freePort. Any
	 * failure returns early with hk_playPort and hk_playerId unchanged. Only a full success sets
	 * both to -1, and that lets processRealData open a new port later.
	 */
	private void hk_stopPlay(int i) {
		if(hk_cameras[i].hk_playerId<0){
			Log.d(TAG, "m_iPlayID < 0");
			return;
		}
		if(!hCNetSDK.NET_DVR_StopRealPlay(hk_cameras[i].hk_playerId)){
			Log.d(TAG, "StopRealPlay is failed!"+"Err:"+hCNetSDK.NET_DVR_GetLastError());
			return;
		}
		if(!hk_playerSDK.stop(hk_cameras[i].hk_playPort)){
			Log.d(TAG, "stop is failed!");
			return;
		}
		if(!hk_playerSDK.closeStream(hk_cameras[i].hk_playPort)){
			Log.d(TAG, "closeStream is failed!");
			return;
		}
		if(!hk_playerSDK.freePort(hk_cameras[i].hk_playPort)){
			Log.d(TAG, "freePort is failed!");
			return;
		}
		hk_cameras[i].hk_playPort=-1;
		hk_cameras[i].hk_playerId=-1;
		Log.d(TAG, "hk_stop_play:"+i+"success");
	}
	/**
	 * Returns true only when NET_DVR_Init succeeds and Player.getInstance returns an instance.
	 * hk_playerSDK is used by processRealData, capture and hk_stopPlay.
	 */
	private boolean init_hkSdk() {
		//初始化两个SDK
		boolean isSuccess=false;
		hCNetSDK=new HCNetSDK();
		//一定要判断是否初始化成功
		if (hCNetSDK!=null) {
			if(!hCNetSDK.NET_DVR_Init()){
				Log.e(TAG, "HCNetSDK init is failed!");
			}
			else{
				hk_playerSDK=Player.getInstance();
				if(hk_playerSDK==null){
					Log.e(TAG, "PlayCtrl getInstance failed!");
				}
				else{
					isSuccess=true;
				}				
			}
		}
		else{
			Log.e(TAG,"m_oHCNetSDK new is failed!");
		}
		return isSuccess;
	}
	/**
	 * 摄像机选择器返回后，登陆并播放选中的摄像机
	 * @param requestCode 摄像机所在位置的请求码
	 * @param data	摄像头数据
	 */
		@SuppressWarnings("deprecation")
		public void onCameraSelectResult(int requestCode, Intent data) {
			// requestCode is the slot request code 1..4, passed on by SecurityActivityGroup. A
			// missing cameraName leaves everything unchanged.
			if(data.getStringExtra("cameraName")!=null){
				// Maps request codes 1..4 to slots 0..3 and stores the name and channel, which
				// defaults to -1 when the extra is absent.
				switch (requestCode) {
				case cam1RequestCode:
					cameraNames[0]=data.getStringExtra("cameraName");
					channerIDs[0]=data.getIntExtra("channerID", -1);
					break;
				case cam2RequestCode:
					cameraNames[1]=data.getStringExtra("cameraName");
					channerIDs[1]=data.getIntExtra("channerID", -1);
					break;
				case cam3RequestCode:
					cameraNames[2]=data.getStringExtra("cameraName");
					channerIDs[2]=data.getIntExtra("channerID", -1);
					break;
				case cam4RequestCode:
					cameraNames[3]=data.getStringExtra("cameraName");
					channerIDs[3]=data.getIntExtra("channerID", -1);
					break;

				default:
					break;
				}
				//配置好相关的摄像头编号
				//判断摄像机的类型
				FileUtil cameraDevicesFile=new FileUtil(AppOpenActivity.UserName,"cameraDevices.txt");
				// Uses the same seven-field rule as LoginCameras. If the line is missing or
				// malformed, the name stays stored but nothing starts, and the add button stays
				// visible.
				String config=cameraDevicesFile.readContentFromSDFile(data.getStringExtra("cameraName"));
				if(config!=null){
					String[] fields=config.split(",");
					if(fields.length==7){
						if(fields[0].equals("海康")){
							camFrams[requestCode-1].hk_surfaceView.setVisibility(View.VISIBLE);
							camFrams[requestCode-1].dh_SurfaceView.setVisibility(View.GONE);
							camFrams[requestCode-1].camProgress.setVisibility(View.VISIBLE);
							camFrams[requestCode-1].camAddIB.setVisibility(View.GONE);
							//开启线程登陆并播放
							new CameraLoginThread(cameraNames[requestCode-1], data.getIntExtra("channerID", -1), requestCode-1,1).start();
							camCatagorys[requestCode-1]=1;
						}
						else if(fields[0].equals("大华")){
							camFrams[requestCode-1].hk_surfaceView.setVisibility(View.GONE);
							camFrams[requestCode-1].dh_SurfaceView.setVisibility(View.VISIBLE);
							camFrams[requestCode-1].dh_SurfaceView.init(this);
							camFrams[requestCode-1].camProgress.setVisibility(View.VISIBLE);
							camFrams[requestCode-1].camAddIB.setVisibility(View.GONE);
							//开启线程登陆并播放
							new CameraLoginThread(cameraNames[requestCode-1], data.getIntExtra("channerID", -1), requestCode-1,2).start();
							camCatagorys[requestCode-1]=2;
						}
					}
				}
			}		
		}
	/**
	 * 处理从回调函数传回来的摄像机数据流。
	 * @param dataType		传回的数据类型
	 * @param dataBuffer	传回的数据流
	 * @param iStreamMode	播放库的流打开模式
	 */
public synchronized void processRealData(int camNum,int dataType, byte[] dataBuffer, int dataSize, int iStreamMode) {
		// SDK callback threads call this for every packet of every HCNetSDK slot. synchronized
		// locks on the activity, so all slots are handled one at a time. Type 1 sets up a port
		// only when the slot has none; types 2, 4 and 5 feed data to an open port; any other type
		// is ignored.
		switch (dataType) {
		case 1:
			try{
				if(hk_cameras[camNum].hk_playPort<0){
					//去空闲播放库[0,127]范围内获取通道号
					hk_cameras[camNum].hk_playPort=hk_playerSDK.getPort();
					if(hk_cameras[camNum].hk_playPort==-1){
						Log.e(TAG, "getPort is failed!");
						return;
					}
					// Full setup runs only for a non-empty header. Each failing step frees the
					// port and sets it back to -1, so the next header packet can retry.
					if(dataSize>0){
						if(!hk_playerSDK.setStreamOpenMode(hk_cameras[camNum].hk_playPort, iStreamMode)){
							Log.e(TAG, "setStreamOpenMode failed");
							hk_playerSDK.freePort(hk_cameras[camNum].hk_playPort);
							hk_cameras[camNum].hk_playPort=-1;
							return;
						}
						//实时流播放模式
						String m_oPlayerKey="ge_security_3477";
                        if (!hk_playerSDK.setSecretKey(hk_cameras[camNum].hk_playPort, 1, m_oPlayerKey.getBytes(),128)){
                        	Log.e(TAG, "setSecretKey failed");
                        	hk_playerSDK.freePort(hk_cameras[camNum].hk_playPort);
                        	hk_cameras[camNum].hk_playPort=-1;
                        	return;
                        }
                        // Quality 1 gives a display buffer of 25 and qualities 2 and 3 give 15. A
                        // failure here is logged and setup goes on.
                        switch (qualitys[camNum]) {
						case 1:
							if(!hk_playerSDK.setDisplayBuf(hk_cameras[camNum].hk_playPort, 25)){
								Log.e(TAG, "setbuffer failed");
								break;
							}
							Log.d(TAG, "缓冲区:"+camNum+"缓冲区大小:"+25);
							break;
						case 2:
							if(!hk_playerSDK.setDisplayBuf(hk_cameras[camNum].hk_playPort, 15)){
								Log.e(TAG, "setbuffer failed");
								break;
							}
							Log.d(TAG, "缓冲区:"+camNum+"缓冲区大小:"+15);
							break;
						case 3:
							if(!hk_playerSDK.setDisplayBuf(hk_cameras[camNum].hk_playPort, 15)){
								Log.e(TAG, "setbuffer failed");
								break;
							}
							Log.d(TAG, "缓冲区:"+camNum+"缓冲区大小:"+15);
							break;
						default:
							break;
						}
                        // The header packet opens the stream with a 2 MiB stream buffer, then
                        // playback starts on the slot's hk_surfaceView holder. A play failure is
                        // logged but the port is kept.
                        if (!hk_playerSDK.openStream(hk_cameras[camNum].hk_playPort, dataBuffer, dataSize,2*1024*1024)){
                        	Log.e(TAG, "openStream failed");
                        	hk_playerSDK.freePort(hk_cameras[camNum].hk_playPort);
                        	hk_cameras[camNum].hk_playPort=-1;
                        	return;
                        }
                        if (!hk_playerSDK.play(hk_cameras[camNum].hk_playPort, camFrams[camNum].hk_surfaceView.getHolder())){
                        	Log.e(TAG, "play failed");
                        }
					}
				}
			}catch(Exception e){
				Log.e(TAG, "processRealData Exception!err:"+e.toString());
				return;
			}
			break;
		case 2:
		case 4:
		case 5:
			try{
				if(dataSize>0&&hk_cameras[camNum].hk_playPort!=-1){
					int i=0;
					// Retries inputData up to 400 times, 10 ms apart, so one packet can block for
					// about 4 s. It keeps the activity lock the whole time, and other slots wait.
					while (i<400){
						if(hk_playerSDK.inputData(hk_cameras[camNum].hk_playPort, dataBuffer, dataSize))
							break;
						i++;
						Thread.sleep(10);
					}
					if(i==400){
                        Log.e(TAG, "inputData failed");
					}
				}
			}catch(Exception e){
				Log.e(TAG, "processRealData Exception!err:"+e.toString());
				return;
			}
			break;
		}
	}
	/**
	 * Unregisters first so no cleanup broadcast arrives mid-teardown. Slots are closed while both
	 * SDKs are still live, then each SDK is cleaned up.
	 */
	protected void onDestroy() {
		//先反注册摄像机清除广播
		unregisterReceiver(camCleanReceiver);
		closeAllCamera();	
		cleanUp_HK_SDK();
		cleanUp_DH_SDK();
		super.onDestroy();
	}
	/**
	 * Runs on a CameraLoginThread. Fields 2 to 5 of the config line are IP, port, user and
	 * password. Reconnect is off and every listener is a no-op returning 0.
	 */
	public void dh_login(String cameraName, int channerId, int camNum) {
		FileUtil cameraDevicesFile=new FileUtil(AppOpenActivity.UserName,"cameraDevices.txt");
		String config=cameraDevicesFile.readContentFromSDFile(cameraName);
		String[] fields=config.split(",");
		if(fields.length==7){
			String ip=fields[2];
			int port=Integer.parseInt(fields[3]);
			String username=fields[4];
			String password=fields[5];	
			dh_cameras[camNum].dh_refInParam=new AV_IN_Login();
			dh_cameras[camNum].dh_refInParam.strDevIP=ip;
			dh_cameras[camNum].dh_refInParam.nDevPort=port;
			dh_cameras[camNum].dh_refInParam.strUsername=username;
			dh_cameras[camNum].dh_refInParam.strPassword=password;
			dh_cameras[camNum].dh_refInParam.bReconnect=false;
			dh_cameras[camNum].dh_refInParam.connStatusListener=new ConnectStatusListener() {	
				@Override
				public int onConnectStatus(AV_HANDLE avHandle, boolean reconnectResult, String childDevID, int nErrorID, Object reserved) {
					return 0;
				}
			};
			dh_cameras[camNum].dh_refOutParam=new AV_OUT_Login();
			if(dh_netSDKIsInit){				
				//最多尝试登陆三次
				int count=0;
				// Makes up to three login attempts and stops at the first non-null handle.
				while(dh_cameras[camNum].dh_log_handle==null&&count<3){
					dh_cameras[camNum].dh_log_handle = AVNetSDK.AV_Login(dh_cameras[camNum].dh_refInParam, dh_cameras[camNum].dh_refOutParam);
					count++;
					Log.d(TAG,"login:"+count);
				}
				// The channel count is read even if login failed. The channel is channerId-1 when
				// channerId is within the count, otherwise 0: a count of 4 with channerId 3 gives
				// 2, and channerId 5 gives 0.
				dh_cameras[camNum].dh_channerCount = dh_cameras[camNum].dh_refOutParam.nChannelCount;				
				//建立播放物体
				dh_cameras[camNum].dh_playINParam = new AV_IN_RealPlay();
				//设置播放的通道号
				if(channerId<=dh_cameras[camNum].dh_channerCount){
					dh_cameras[camNum].dh_playINParam.nChannelID=channerId-1;
				}
				else{
					dh_cameras[camNum].dh_playINParam.nChannelID=0;
				}
				dh_cameras[camNum].dh_playINParam.nSubType = 1;
				
				//创建播放的界面控件
				dh_cameras[camNum].dh_playINParam.playView=this.camFrams[camNum].dh_SurfaceView;
				dh_cameras[camNum].dh_playINParam.dataListener = new IAV_DataListener() {						
					@Override
					public int onData(AV_HANDLE avHandle, byte[] buffer, int offset, int length,final AV_MediaInfo mediaInfo, Object reserved) {
						//不使用此方法处理数据流
						return 0;
					}
				};
				dh_cameras[camNum].dh_playINParam.netWorkListener = new IAV_NetWorkListener() {				
					@Override
					public int onConnectStatus(AV_HANDLE avHandle, boolean bDisconnect, AV_HANDLE reconHandle, Object reserved) {
						return 0;
					}
				};
				dh_cameras[camNum].dh_playINParam.playerEventListener=new IAV_PlayerEventListener() {						
					@Override
					public void onResolutionChange(AV_HANDLE arg0, int arg1, int arg2) {
					}					
					@Override
					public int onPlayPos(AV_HANDLE arg0, AV_PlayPosInfo arg1, Object arg2) {
						return 0;
					}					
					@Override
					public void onNotSupportedEncode(AV_HANDLE arg0) {						
					}					
					@Override
					public void onFrameRateChange(AV_HANDLE arg0, int arg1) {						
					}					
					@Override
					public void onFrameLost(AV_HANDLE arg0) {						
					}					
					@Override
					public void playBackFinish(AV_HANDLE arg0) {						
					}					
					@Override
					public void onPlayEvent(AV_HANDLE arg0, PlayEvent arg1) {						
					}					
					@Override
					public void onRecordInfo(Object arg0, AV_Time arg1, AV_Time arg2, List<RecordFileInfo> arg3) {						
					}
				};
				
				dh_cameras[camNum].dh_playOutParam=new AV_OUT_RealPlay();
				// The stream is requested only with a login handle, and the message code is
				// derived from both results.
				if (dh_cameras[camNum].dh_log_handle != null) {
					dh_cameras[camNum].dh_realPlay=AVNetSDK.AV_RealPlay(dh_cameras[camNum].dh_log_handle,dh_cameras[camNum].dh_playINParam,dh_cameras[camNum].dh_playOutParam);	
				}
				// The same handler codes as hk_login: 1 login failed, 2 preview failed, 4 started.
				Message msg=new Message();
				msg.what=dh_cameras[camNum].dh_log_handle==null?1:(dh_cameras[camNum].dh_realPlay==null?2:4);
				msg.arg1=camNum;
				camHandler.sendMessage(msg);
			}
		}							
	}
	/**
	 * Runs on a CameraLoginThread and reads the same four config fields as dh_login. It posts code
	 * 1 when login fails, 2 when the preview fails, 3 when the line does not have seven fields,
	 * and 4 on success.
	 */
	public void hk_login(String cameraName,int channerId,final int camNum) {
		hk_cameras[camNum].hk_net_DVR_DEVICEINFO_V30=new NET_DVR_DEVICEINFO_V30();
		FileUtil cameraDevicesFile=new FileUtil(AppOpenActivity.UserName,"cameraDevices.txt");
		String config=cameraDevicesFile.readContentFromSDFile(cameraName);
		String[] fields=config.split(",");
		if(fields.length==7){
			String ip=fields[2];
			int port=Integer.parseInt(fields[3]);
			String usr=fields[4];
			String pwd=fields[5];
			//登陆海康摄像机		
			hk_cameras[camNum].hk_logId=hCNetSDK.NET_DVR_Login_V30(ip, port, usr, pwd,hk_cameras[camNum].hk_net_DVR_DEVICEINFO_V30);
			if(hk_cameras[camNum].hk_logId<0){
				Message msg=new Message();
				msg.what=1;
				msg.arg1=camNum;
				camHandler.sendMessage(msg);
			}
			else{
				// The SDK calls this for each stream packet and forwards it with stream mode 0 to
				// processRealData, which opens the Player port on the header packet.
				RealPlayCallBack realPlayCallBack=new RealPlayCallBack() {				
					@Override
					public void fRealDataCallBack(int realHandle, int dataType, byte[] dataBuffer, int dataSize) {
						//播放回调函数
						//实时显示摄像机在屏幕上
						CameraActivity.this.processRealData(camNum,dataType, dataBuffer, dataSize,0);
					}
				};
				NET_DVR_CLIENTINFO previewInfo=new NET_DVR_CLIENTINFO();
				previewInfo.lChannel=channerId;
				previewInfo.lLinkMode=hk_cameras[camNum].hk_lLinkMode<<31;
				previewInfo.sMultiCastIP=null;
				hk_cameras[camNum].hk_playerId=hCNetSDK.NET_DVR_RealPlay_V30(hk_cameras[camNum].hk_logId,previewInfo, realPlayCallBack, true);
				if (hk_cameras[camNum].hk_playerId<0) {
					Message msg=new Message();
					msg.what=2;
					msg.arg1=camNum;
					camHandler.sendMessage(msg);
					return;
				}
				else{
					Message msg=new Message();
					msg.what=4;
					msg.arg1=camNum;
					camHandler.sendMessage(msg);
				}
			}
		}
		else{
			Message msg=new Message();
			msg.what=3;
			msg.arg1=camNum;
			camHandler.sendMessage(msg);
		}
		
	}
	/**
	 * 清除大华SDK
	 * 完成大华Cleanup
	 */
	private void cleanUp_DH_SDK() {
		//大华 和海康的清除方法都是不需要参数
		AVNetSDK.AV_Cleanup();
	}
	/**
	 * 清除海康SDK
	 * 完成海康NET_DVR_Cleanup
	 */
	private void cleanUp_HK_SDK() {
		hCNetSDK.NET_DVR_Cleanup();
	}
	/**
	 * Reattaches the slot's Player port to a surface that has been created again, and detaches it
	 * when the surface is destroyed. A slot with no open port is ignored.
	 */
	private class HK_SurCallback implements SurfaceHolder.Callback{
		private int camNub=0;
		public HK_SurCallback(int camNub) {
			this.camNub=camNub;
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			if(-1!=hk_cameras[camNub].hk_playPort){
				if(hk_playerSDK!=null){
					if(arg0.getSurface().isValid()){
						if(!hk_playerSDK.setVideoWindow(hk_cameras[camNub].hk_playPort,0,null)){
							Log.e(TAG, "Player setVideoWindow failed!");
						}
					}
				}
			}			
		}				
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (-1!=hk_cameras[camNub].hk_playPort) {
				Surface surface=holder.getSurface();
				if(hk_playerSDK!=null){
					if(surface.isValid()){
						if(!hk_playerSDK.setVideoWindow(hk_cameras[camNub].hk_playPort,0,holder)){
							Log.e(TAG, "Player setVideoWindow failed!");
						}
					}
				}
			}
		}			
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}			
	}
	/**
	 * Runs one slot's login and preview off the UI thread. brand 1 goes to hk_login, brand 2 to
	 * dh_login, and any other value does nothing.
	 */
	private class CameraLoginThread extends Thread{
		private String cameraName;
		private int channerId,camNum,brand;	
		
		public CameraLoginThread(String cameraName,int channerId, int camNum,int brand) {
			this.cameraName=cameraName;
			this.channerId=channerId;
			this.camNum=camNum;
			this.brand=brand;
		}
		@Override
		public void run() {
			switch (brand) {
			case 1:
				hk_login(cameraName, channerId, camNum);
				break;
			case 2:
				dh_login(cameraName, channerId, camNum);
				break;
			default:
				break;
			}			
			super.run();
		}
	 }
	/**
	 * Does the same teardown as onDestroy but leaves the receiver registered. Slots are closed
	 * before the SDKs are cleaned up.
	 */
	private class CameraCleanUpReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(CameraCleanUpAction)){
				//清理广播中设定由广播发起事件
				closeAllCamera();	
				cleanUp_HK_SDK();
				cleanUp_DH_SDK();
				Log.d(TAG, "cameraCleanReceived");
			}
		}
		
	}

	/**
	 * The IViewListener callback does nothing here.
	 */
	@Override
	public void onViewMessage(int arg0, SurfaceView arg1, int arg2) {
		
	}
}

package com.obvibex.New.mp;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdavo.av;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.obvibex.New.entity.ExitApplication;
import com.obvibex.New.entity.UnderlineEditText;
import com.obvibex.New.entity.VoiceBackPlayer;
import com.obvibex.New.entity.VoiceData;
import com.obvibex.New.entity.VoiceDataUpload;
import com.obvibex.New.entity.VoiceRecognize;
import com.obvibex.New.util.Const;
import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivityGroup extends ActivityGroup {
	private int currentActivityId=-1;
	private LinearLayout container;
	private ImageView moveIV;
	private LinearLayout loccontainlay;
	private LinearLayout locLay;
	private ImageView pageSelectIV;
	private RelativeLayout voiceLay;
	private ImageView voiceIV;
	private LinearLayout pageSelectlay;
	private Context context;
	private PopupWindow pageSelectPop;
	private PopupWindow redifineLocPop;
	private int screenWidth;
	private int screenHeight;
	private List<Map<String,Object>> locList=new ArrayList<Map<String,Object>>();
	private Boolean FirstClickloc=true;//单击区域进入的第一次还是二次
	private int currentLocPos;//当前单击的区域的索引标识
	private LinearLayout redifineLoclay;
	private Spinner locPicsSP;
	private UnderlineEditText locNameUnEditText;
	private TextView defineNameTV;
	private String ReginChangeAction="com.ams.newsmarthome.mp.ReginChangeAction";
	public final static String ActivityChangeAction = "com.ams.newsmarthome.mp.ActivitychangeAction";
	public final static String LocConmandAction = "com.ams.newsmarthome.mp.LocResumeAction";
	public final static String ClientComandAction = "com.ams.newsmarthome.mp.clientComandAction";
	public final static String UserCallInAction="com.ams.newsmarthome.mp.DoorCallInAction";
	public final static String DevSearchAction="com.ams.newsmarthome.mp.devSearchAction";
	public static boolean tryConnectTimeOver=false;
	public static int connectMode;
	private ReceiverManager receiverManager;
	private PopupWindow netSelectPop;
	private LinearLayout netSelectlay;
	private CheckBox innerCB;
	private CheckBox domainCB;
	private TextView redifineEnsureTV;
	private TextView redifineCancelTV;
	
	private String[] locIcons;
	public static VoiceRecognize voiceRecognize;
	private VoiceBackPlayer voiceBackPlayer;
	private String temText="";
	private final int REQUEST_CODE=1;
	
	private HashMap<String,ConnectDelayThread> conMap=new HashMap<String,ConnectDelayThread>();
	 private Intent serviceIntent = null;
	 private MainService mService = null;
	 private NotificationManager nm=null;
	 private PowerManager pm=null;
	 private PowerManager.WakeLock wLock=null;
	 private KeyguardManager km =null;
	 private KeyguardManager.KeyguardLock kLock=null;
	 public static boolean searchMode = false;
	 private String specDevName=null;
	 private String specDevState=null;
	 private AlertDialog exitAlertDialog=null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//注意先后顺序
	    setContentView(R.layout.activity_group);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
	 // 添加Activity到堆栈  
        ExitApplication.getInstance().addActivity(this); 
	  
    initFiles();
    initActivity();
}

private void initFiles() {
	FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
	String tmpStr = locationNameFile.readContentFromSDFile("count");
	if (tmpStr == null) {
		locationNameFile.writeToSDFile("客厅", "客厅,a1,b1");
		locationNameFile.writeToSDFile("主卧", "主卧,a2,b2");
		locationNameFile.writeToSDFile("书房", "书房,a3,b3");
		locationNameFile.writeToSDFile("浴室", "洗浴室,a4,b4");
		locationNameFile.writeToSDFile("厨房", "厨房,a5,b5");
		locationNameFile.writeToSDFile("走廊", "走廊,a34,b34");
	}
	FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
	tmpStr = sceneConfigFile.readContentFromSDFile("count");
	if (tmpStr == null) {
		sceneConfigFile.writeToSDFile("主页", "情景一,s4;情景二,s8;情景三,s2");
	}

	FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
	tmpStr = devsConfigFile.readContentFromSDFile("count");
	if (tmpStr == null) {
		devsConfigFile.writeToSDFile("客厅", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
		devsConfigFile.writeToSDFile("主卧", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
		devsConfigFile.writeToSDFile("书房", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
		devsConfigFile.writeToSDFile("浴室", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
		devsConfigFile.writeToSDFile("厨房", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
		devsConfigFile.writeToSDFile("走廊", "光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐");
	}
}
private void initActivity(){
	
	screenWidth= getWindowManager().getDefaultDisplay().getWidth();
	screenHeight=getWindowManager().getDefaultDisplay().getHeight();
	context=this.getApplicationContext();
	nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
	initReceiver();
	initScreenState();
	findViews();
	initloclay();
	initPopupWindow();
	initPageSelectLay();
	initRedifinelay();
	initNetSelectDialog();
	setListeners();
	initRecognizerDialog();
	initVoicePlayer();
	initExitDialog();
	
	 serviceIntent=new Intent(this, MainService.class);
	 bindService();
	
	switchActivity(R.id.homeIV);
}
private void initExitDialog(){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	builder.setMessage("退出程序(后台运行)").setTitle("提示")  
	       .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	           @Override  
	           public void onClick(DialogInterface dialog, int which) {  
	           	notifyApplication();
	           	av.stopDecoder();
	           	exitAlertDialog.dismiss();
	           	ExitApplication.getInstance().exit();  
	           }  
	       }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	           @Override  
	           public void onClick(DialogInterface dialog, int which) {  
	              
	           }  
	       });  
	exitAlertDialog=builder.create();
}
private void initScreenState(){
	pm=(PowerManager) getSystemService(Context.POWER_SERVICE);
	wLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
	        |PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn");
	wLock.setReferenceCounted(true); 
	wLock.acquire();
	km=(KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	kLock=km.newKeyguardLock("Unlock");
	kLock.disableKeyguard();
}
private void bindService() {
		serviceIntent.setAction("com.android.ams.MainServiceBinderAction");
		bindService(serviceIntent,sConnection, Context.BIND_AUTO_CREATE);
}
private ServiceConnection sConnection=new ServiceConnection() {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
			if(service!=null){
				mService=((MainService.ServiceBinder)service).getService();
				
			}
			if(!mService.getServiceState()){
				startService(serviceIntent);
			}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService=null;
	}
};
	

private void initRedifinelay() {
	locIcons = getResources().getStringArray(R.array.loc_picnames);;
	SetSpinner(locPicsSP,locIcons);	
	/*
	判断修改地区用户是否输入地区名称，
	并重新设置区域名称及区域场景标签
	 */
	redifineEnsureTV.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		if(!locNameUnEditText.getEditableText().toString().equals("")){
		redifineLoc(defineNameTV.getText().toString());
		redifineLocPop.dismiss();
		}else{
			Toast.makeText(context, "请输入名称", 2000).show(); 
		}
		}
		
		private void redifineLoc(String definedName) {
			FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
			FileUtil sceneConfigFile=new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
			String key=null;
			String tmpStrings[];
			ArrayList<String> list=locationNameFile.readKeysfromSDFile();
			//获得区域识记名称
            for(int i = 0; i < list.size(); i++){
            	tmpStrings = locationNameFile.readContentFromSDFile(list.get(i)).split(",");
            	if(tmpStrings[0].equals(definedName)){
            		key=list.get(i);	
            		break;
            	}
            }
           if(key!=null){
        	   String icon1Name=locIcons[locPicsSP.getSelectedItemPosition()];
        	   String icon2Name="b"+icon1Name.substring(1);
        	   locationNameFile.writeToUpdateKeyname(key,key, locNameUnEditText.getEditableText().toString()+","+icon1Name+","+ icon2Name); //更新该区域名称
        	   sceneConfigFile.writeToUpdateKeyname(definedName,locNameUnEditText.getEditableText().toString(),sceneConfigFile.readContentFromSDFile(definedName) );//更新该区域下情景
        	   initloclay();
           }
			
		}
	});
	redifineCancelTV.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			redifineLocPop.dismiss();			
		}
	});
}
private void SetSpinner(Spinner sp,String [] picNames){
	Resources res = getResources();  
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	for(int i=0;i<picNames.length;i++){
	Map<String, Object> map = new HashMap<String, Object>();  
    map.put("image", res.getIdentifier(picNames[i],"drawable",getPackageName()));  
    mList.add(map);		
	}
    SimpleAdapter adapter = new SimpleAdapter(this, mList, R.layout.spinner_item,  
            new String[] { "image" }, new int[] {  
                    R.id.spinner_image });  
    sp.setAdapter(adapter);	
}
private void initNetSelectDialog() {
	innerCB = (CheckBox) netSelectlay.findViewById(R.id.innerNetCB);
	domainCB = (CheckBox) netSelectlay.findViewById(R.id.domainNetCB);
	innerCB.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
				if(innerCB.isChecked()){
					domainCB.setChecked(false);
					netSelectPop.dismiss();
					conInnerIP();
				}
				}
			});
	domainCB.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		if(domainCB.isChecked()){
			 innerCB.setChecked(false);
			 netSelectPop.dismiss();
				conDomainIP();
		}
		}
	});			
}


private void initReceiver() {
	receiverManager = new ReceiverManager();
	IntentFilter filter1 = new IntentFilter();
	filter1.addAction(ActivityChangeAction);
	filter1.addAction(LocConmandAction);
	filter1.addAction(ClientComandAction);
	filter1.addAction(UserCallInAction);
   //注册接收网络状态变化广播
	filter1.addAction("android.net.wifi.WIFI_STATE_CHANGED");
	this.registerReceiver(receiverManager, filter1);
	Intent intent=new Intent();
	intent.setClass(this, TimeService.class);
	startService(intent);
}
private void initVoicePlayer(){
	voiceBackPlayer = new VoiceBackPlayer(Const.Voice_Appid, HomeActivityGroup.this);
}

private void initRecognizerDialog(){
	voiceRecognize = new VoiceRecognize(Const.Voice_Appid, HomeActivityGroup.this,5000);
	RecognizerDialogListener recognizerListener=new RecognizerDialogListener(){
		
		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			for(int i=0;i<results.size();i++) {
				
				temText=results.get(0).text;

			}
		}
		
		@Override
		public void onEnd(SpeechError error) {
			if(error == null){
				Toast.makeText(HomeActivityGroup.this, temText, 2000).show();				 
				Log.d("SmartHome", temText);
				analyze(temText);
				temText="";
			}
		}
	};	
	voiceRecognize.setSampleRate(SpeechConfig.RATE.rate16k);
	voiceRecognize.setListener(recognizerListener);
	SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	String grammarID = mSharedPreferences.getString("grammarID", "");
	if(grammarID.equals("")){
		VoiceData voiceData = new VoiceData(HomeActivityGroup.this);
		voiceData.writeAbnfFile();
		String grammarText = voiceData.readAbnfFile();
		VoiceDataUpload voiceDataUpload = new VoiceDataUpload(
				HomeActivityGroup.this);
		voiceDataUpload.dataUpload(1, grammarText);				
	}else{
		voiceRecognize.set_Identify_Categories(Const.grammar_recognition, null, grammarID);
	}

}

private void analyze(String str){
	String locationName = null;
	String deviceName = null;
	String action = "";
	String locationName_key = null;
	
	FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
	ArrayList<String> locationNameList = new ArrayList<String>();
	ArrayList<String> locationNameMapList = new ArrayList<String>();
	locationNameList = locationNameFile.readKeysfromSDFile();
	
	for(int i = 0; i < locationNameList.size(); i++){
		locationNameMapList.add(locationNameFile.readContentFromSDFile(locationNameList.get(i)).split(",")[0]);
	}
	FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
	for(int i = 0; i < locationNameMapList.size(); i++){
		if(str.contains(locationNameMapList.get(i)) && (locationName == null || locationNameMapList.get(i).length() > locationName.length())){
			locationName = locationNameMapList.get(i);
			locationName_key = locationNameList.get(i);
		}
	}
	if(locationName != null){
	String[] tmpDevices=devsConfigFile.readContentFromSDFile(locationName_key).split(",");
	for(int i = 0; i < tmpDevices.length; i++){
		if(str.contains(tmpDevices[i]) && (deviceName == null || tmpDevices[i].length() > deviceName.length())){
			deviceName = tmpDevices[i];
		}
	}
	
	if(deviceName != null){
		if(str.contains("开")) 
			action = "开";
		else if(str.contains("关")) 
			action = "关";
		else if(str.replace(locationName, "").contains("停")) // 停车房 names a room, not the stop word
			action = "停";
		else{
			voiceBackPlayer.playVoice("未输入指令!");
			return;
		}
		sendAction(locationName_key,deviceName,action);
	}else{
		voiceBackPlayer.playVoice("未找到设备!");
		return;
	}		
	}else{
		voiceBackPlayer.playVoice("未找到设备!");
		return;
	}
}

private void sendAction(String locationName_key, String deviceName,
		String action) {
	String locationCode = null;
	String deviceCode = null;
	String ActionCode = null;
	String[] locationCodes = getResources().getStringArray(R.array.location_name);
	String[] deviceCodes = getResources().getStringArray(R.array.device_name);
	for(int i = 0; i<locationCodes.length; i++){
		if(locationCodes[i].endsWith(locationName_key)){
			locationCode = locationCodes[i].substring(0, 2);
			break;
		}
	}
	
	for(int i = 0; i < deviceCodes.length; i++){
		if(deviceCodes[i].endsWith(deviceName)){
			deviceCode = deviceCodes[i].substring(0, 2);
			break;
		}
	}
	
	if(action.equals("开"))
		ActionCode = "0100";
	else if(action.equals("关"))
		ActionCode = "0200";
	else if(action.equals("停"))
		ActionCode = "A500";
	
	if(locationCode != null && deviceCode != null && ActionCode != null){
		String deviceBTCode = "B41E00" + locationCode + deviceCode + "01" + ActionCode +"07";
		deviceBTCode = deviceBTCode+getCheckSum(deviceBTCode);
		deviceBTCode = deviceBTCode.toUpperCase();
		if(HomeActivity.client.isConnect()){
			HomeActivity.client.SendMsg(String.valueOf('\u0002')+deviceBTCode+'\u0003');
			voiceBackPlayer.playVoice("指令已执行!");
		}else{
			voiceBackPlayer.playVoice("未和服务器建立连接！");
		}
	}
}

private String getCheckSum(String code) {
	int checkSum=0;
	for(int i = 0; i < code.length();i+=2){
		checkSum += Integer.parseInt(code.substring(i, i+2), 16);
	}
	checkSum = 16777216-checkSum;
	String checkString = Integer.toString(checkSum,16);

	return checkString.substring(checkString.length()-2);
}

private void initPageSelectLay() {
	ImageView homeIV=(ImageView) pageSelectlay.findViewById(R.id.homeIV);
	ImageView saveGuardIV=(ImageView) pageSelectlay.findViewById(R.id.savaGuardIV);
	ImageView timerIV=(ImageView) pageSelectlay.findViewById(R.id.timerIV);
	ImageView energyEfficiencyIV=(ImageView) pageSelectlay.findViewById(R.id.energyEfficiencyIV);
	ImageView shareIV=(ImageView) pageSelectlay.findViewById(R.id.shareIV);
	homeIV.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
				homeIV.setImageResource(R.drawable.home2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				homeIV.setImageResource(R.drawable.home);
				
				homeIV.post(new Runnable() {			
					@Override
					public void run() {
						pageSelectPop.dismiss();
					}
				});
				if(currentActivityId==1||currentActivityId==R.layout.special_device){
					resetLocStyle();
					FirstClickloc=true;
					moveIV=(ImageView) findViewById(R.id.movebgIV);
					moveIV.setBackgroundDrawable(null);
					moveIV.setVisibility(View.GONE);
				}
				switchActivity(R.id.homeIV);
				flag=true;
			}
			return flag;
		}
	});
	saveGuardIV.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
				saveGuardIV.setImageResource(R.drawable.save_guard2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				saveGuardIV.setImageResource(R.drawable.save_guard);
				
				saveGuardIV.post(new Runnable() {			
					@Override
					public void run() {
						pageSelectPop.dismiss();
					}
				});
				if(currentActivityId==1||currentActivityId==R.layout.special_device){
					resetLocStyle();
					FirstClickloc=true;
					moveIV=(ImageView) findViewById(R.id.movebgIV);
					moveIV.setBackgroundDrawable(null);
					moveIV.setVisibility(View.GONE);
				}
				switchActivity(R.id.savaGuardIV);
				flag=true;
			}
			return flag;
		}
	});
	timerIV.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
				timerIV.setImageResource(R.drawable.timer2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				timerIV.setImageResource(R.drawable.timer);
			
				timerIV.post(new Runnable() {			
					@Override
					public void run() {
						pageSelectPop.dismiss();
					}
				});
				if(currentActivityId==1||currentActivityId==R.layout.special_device){
					resetLocStyle();
					FirstClickloc=true;
					moveIV=(ImageView) findViewById(R.id.movebgIV);
					moveIV.setBackgroundDrawable(null);
					moveIV.setVisibility(View.GONE);
				}
				switchActivity(R.id.timerIV);
				flag=true;
			}
			return flag;
		}
	});
	energyEfficiencyIV.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				 
				energyEfficiencyIV.setImageResource(R.drawable.energy_efficience2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				energyEfficiencyIV.setImageResource(R.drawable.energy_efficience);
				
				energyEfficiencyIV.post(new Runnable() {			
					@Override
					public void run() {
						pageSelectPop.dismiss();
					}
				});
				if(currentActivityId==1||currentActivityId==R.layout.special_device){
					resetLocStyle();
					FirstClickloc=true;
					moveIV=(ImageView) findViewById(R.id.movebgIV);
					moveIV.setBackgroundDrawable(null);
					moveIV.setVisibility(View.GONE);
				}
				switchActivity(R.id.energyEfficiencyIV);
				flag=true;
			}
			return flag;
		}
	});
	shareIV.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				 
				shareIV.setImageResource(R.drawable.share2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				shareIV.setImageResource(R.drawable.share);
				
				shareIV.post(new Runnable() {			
					@Override
					public void run() {
						pageSelectPop.dismiss();
					}
				});
				if(currentActivityId==1||currentActivityId==R.layout.special_device){
					resetLocStyle();
					FirstClickloc=true;
					moveIV=(ImageView) findViewById(R.id.movebgIV);
					moveIV.setBackgroundDrawable(null);
					moveIV.setVisibility(View.GONE);
				}
				switchActivity(R.id.shareIV);
				flag=true;
			}
			return flag;
		}
	});
}
	
private void initPopupWindow() {
	pageSelectPop.setFocusable(true);
	pageSelectPop.setOutsideTouchable(true);
	pageSelectPop.setAnimationStyle(R.style.popwindow_anim_style);
	redifineLocPop.setFocusable(true);
	redifineLocPop.setOutsideTouchable(true);
	redifineLocPop.setAnimationStyle(R.style.redifineloc_pop_anim_style);
	netSelectPop.setFocusable(true);
	netSelectPop.setOutsideTouchable(true);
	netSelectPop.setAnimationStyle(R.style.redifineloc_pop_anim_style);
}

private void setListeners() {
	pageSelectIV.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				pageSelectIV.setImageResource(R.drawable.homefunc2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP
					|event.getAction() == MotionEvent.ACTION_CANCEL) {
				pageSelectIV.setImageResource(R.drawable.homefunc1);
				pageSelectPop.showAsDropDown(v);
				flag=true;
			}
			return flag;
		}
	});
	voiceLay.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag=false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				voiceIV.setImageResource(R.drawable.talkback2);
				flag=true;
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				voiceIV.setImageResource(R.drawable.talkback);
				voiceRecognize.showRecognizeDialog();
				flag=true;
			}
			return flag;
		}
	});
}

private void findViews() {
	container=(LinearLayout) findViewById(R.id.Container); //切换页面
	loccontainlay=(LinearLayout) findViewById(R.id.loccontainlay);
	locLay=(LinearLayout) findViewById(R.id.loclay);
	moveIV=(ImageView) findViewById(R.id.movebgIV);
	pageSelectIV=(ImageView) findViewById(R.id.homeFuncIV);
	voiceIV=(ImageView) findViewById(R.id.voiceIV);
	voiceLay=(RelativeLayout) findViewById(R.id.voicelay);
	pageSelectlay=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_select, null);
	//设置修改区域名称弹窗
	redifineLoclay=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.redifine_loc, null);
	locPicsSP=(Spinner) redifineLoclay.findViewById(R.id.locPicSP);
	locNameUnEditText=(UnderlineEditText) redifineLoclay.findViewById(R.id.renamelocationET);
	defineNameTV=(TextView) redifineLoclay.findViewById(R.id.definelocTV);
	//设置切换网络选择
	netSelectlay=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.net_select_dialog, null);
	
	pageSelectPop=new PopupWindow(pageSelectlay,
			getResources().getDimensionPixelSize(R.dimen.pageSelectwindow_width),
			getResources().getDimensionPixelSize(R.dimen.pageSelectwindow_height));
	redifineLocPop=new PopupWindow(redifineLoclay,
			getResources().getDimensionPixelSize(R.dimen.redifineLoc_popwindow_width),
			getResources().getDimensionPixelSize(R.dimen.redifineLoc_popwindow_height));
	redifineEnsureTV=(TextView) redifineLoclay.findViewById(R.id.redifine_ensureTV);
	redifineCancelTV=(TextView)redifineLoclay.findViewById(R.id.redifine_cancelTV);
	netSelectPop=new PopupWindow(netSelectlay,
			getResources().getDimensionPixelSize(R.dimen.net_select_popwindow_width),
			getResources().getDimensionPixelSize(R.dimen.net_select_popwindow_height));
	
	pageSelectPop.setBackgroundDrawable(new BitmapDrawable());
	redifineLocPop.setBackgroundDrawable(new BitmapDrawable());
	netSelectPop.setBackgroundDrawable(new BitmapDrawable());
}
/*
重新排列当前存在的区域；
重新设置三个动画移动的相关参数；
为每个区域设置Textview ;
 */
private void initloclay() {

initList();
loccontainlay.removeAllViews();
final int textWidth=(screenWidth-DensityUtil.dip2px(this, 16))/5;
final int textHeight=screenHeight/12;
moveIV.setLayoutParams(new RelativeLayout.LayoutParams(textWidth,textHeight));
for(int i=0;i<locList.size();i++){
final int  pos=i;  //到达的终点
final LinearLayout tmpLinearLayout=new LinearLayout(context);
tmpLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(textWidth,textHeight));
final TextView tmplocNameTV=new TextView(context);
tmplocNameTV.setId(1);
tmplocNameTV.setWidth(textWidth);
tmplocNameTV.setHeight(textHeight);
tmplocNameTV.setGravity(Gravity.CENTER);
tmplocNameTV.setText((String)locList.get(i).get("locName"));
tmplocNameTV.setTextSize(10);
tmplocNameTV.setTextColor(Color.rgb(0, 170, 232));
tmplocNameTV.setPadding(0, 8, 0, 0);
int iconId=getResources().getIdentifier((String) locList.get(i).get("icon1"), "drawable", getPackageName());
Drawable drawable=getResources().getDrawable(iconId);
drawable.setBounds(0, 0, screenHeight/20, screenHeight/20);
tmplocNameTV.setCompoundDrawables(null,drawable, null, null);
tmplocNameTV.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
         resetLocStyle();
		tmplocNameTV.setTextColor(Color.rgb(0, 170, 232));
		int iconId=getResources().getIdentifier((String) locList.get(pos).get("icon2"), "drawable", getPackageName());
		Drawable drawable=getResources().getDrawable(iconId);
		drawable.setBounds(0, 0, screenHeight/20, screenHeight/20);
		tmplocNameTV.setCompoundDrawables(null,drawable, null, null);
		
		if(FirstClickloc){
			TranslateAnimation translateAnimation=new TranslateAnimation(0, pos*textWidth, 0, 0);
			Animation.AnimationListener listener=new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					moveIV.setBackgroundResource(R.drawable.bg_selectloc);
					moveIV.setVisibility(View.VISIBLE);
				}
			};
			translateAnimation.setFillAfter(true);
			translateAnimation.setAnimationListener(listener);
			moveIV.startAnimation(translateAnimation);
			FirstClickloc=false; //再次点击进入else标签；
			currentLocPos=pos; 
		}else{
			TranslateAnimation translateAnimation=new TranslateAnimation(currentLocPos*textWidth, pos*textWidth, 0, 0);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(500);
			moveIV.startAnimation(translateAnimation);
			currentLocPos=pos;
		}
		resetLocationCodeAndKey();
		sendCheckStateCode();
		if(currentActivityId!=1)//如果没有切换到区域控制界面
		switchActivity(1);
		Intent intent=new Intent();
		intent.setAction(ReginChangeAction);
		sendBroadcast(intent);
}
private void sendCheckStateCode() {
	String code="B41E00"+RegionControlActivity.locationCode+"0001700007";
	code+=getCheckSum(code);
	code=code.toUpperCase();
	//发送区域查状态命令，保持区域的灯等设备状态和当前显示的一致。
	HomeActivity.client.SendMsg(String.valueOf('\u0002')+code+'\u0003');
}
public void resetLocationCodeAndKey() {
	//获得当前区域的名称及key，然后分自己的位码"00"，得到locationCode，该变量在操作设备时需要用到
	RegionControlActivity.selectRegion=(String) locList.get(pos).get("locName");
	RegionControlActivity.selectRegionKey=getSelectReginKey(RegionControlActivity.selectRegion);
	RegionControlActivity.locationCode=getLocationCode(RegionControlActivity.selectRegionKey);			
}
private String getSelectReginKey(String selectRegion){
	FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
	String tmpStrings[];
	String regionKey="";
	ArrayList<String> list=locationNameFile.readKeysfromSDFile();;
    for(int i = 0; i < list.size(); i++){
    	tmpStrings = locationNameFile.readContentFromSDFile(list.get(i)).split(",");
    	if(tmpStrings[0].equals(selectRegion)){
    		regionKey=list.get(i);	
    		break;
    	}
    }
    return regionKey;
}
private String getLocationCode(String selectRegionKey){
	String[] locationCodes=getResources().getStringArray(R.array.location_name);
	String tmpLlocationCode="";
	if(!selectRegionKey.equals("")){
		for( int i=0;i<locationCodes.length;i++){
			if(locationCodes[i].endsWith(selectRegionKey)){
				tmpLlocationCode=locationCodes[i].substring(0, 2);
				break;
			}
		
		}}	
    return tmpLlocationCode;
}
});
tmplocNameTV.setOnLongClickListener(new View.OnLongClickListener() {	
	@Override
	public boolean onLongClick(View v) {
		defineNameTV.setText(tmplocNameTV.getText()); //首先显示原来的名称。
		String icon1Name=(String) locList.get(pos).get("icon1");  //区域处于未选中状态下的图片
		for(int j=0;j<locIcons.length;j++){
			if(locIcons[j].equals(icon1Name)){
				locPicsSP.setSelection(j);  				//将图片的列表设置为当前选择的图片
				break;
			}
		}
		showPopWindowAtScreenCenter(v);
		return true;
	}
	private void showPopWindowAtScreenCenter(View v) {
	redifineLocPop.showAtLocation(v, Gravity.NO_GRAVITY, (screenWidth/2-redifineLocPop.getWidth()/2), (screenHeight/2-redifineLocPop.getHeight()/2));
	}	
});
tmpLinearLayout.addView(tmplocNameTV);  
loccontainlay.addView(tmpLinearLayout);   //将定义名称的textview添加到linearLayout中
}
}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiverManager);
		Log.d("SmartHome", "HomeActivityGroupDestroyed");
		HomeActivity.client.CloseConn(true);
		HomeActivity.client=null;
		unbindService(sConnection);
		if(wLock.isHeld()) wLock.release();
		kLock.reenableKeyguard();
		super.onDestroy();
	}
	 public boolean onCreateOptionsMenu(Menu menu) {  
	        MenuInflater inflater = new MenuInflater(this);  
	        inflater.inflate(R.menu.menu, menu);  
	        return super.onCreateOptionsMenu(menu);  
	    }
	 

	public boolean onOptionsItemSelected(MenuItem item) {  
	        switch (item.getItemId()) {
	        case R.id.menu_search:		
	        	if(HomeActivity.client.isConnect())
	        	{deviceSearch();}//设备搜索
	        	else{connectTip();}
	            break;
	        case R.id.menu_netSet://动作监听 
	        	Intent net_intent = new Intent();
	        	net_intent.setClass(HomeActivityGroup.this,NetSetActivity.class );
	        	startActivityForResult(net_intent,  REQUEST_CODE);
	            break; 
	        case R.id.menu_netSelect:
	            netSelectPop.showAtLocation(netSelectlay, Gravity.NO_GRAVITY, (screenWidth/2-netSelectPop.getWidth()/2), (screenHeight/2-netSelectPop.getHeight()/2));
                break;
	        case R.id.menu_gramarUpdate:
	        	 VoiceData voiceData = new VoiceData(HomeActivityGroup.this);
	 			 voiceData.writeAbnfFile();
	 			 String grammarText = voiceData.readAbnfFile();
	 			 VoiceDataUpload voiceDataUpload = new VoiceDataUpload(HomeActivityGroup.this);
	 		     voiceDataUpload.dataUpload(1, grammarText);
	        	break;
	        case R.id.menu_help:	        
	        	 SharedPreferences mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);  
	        	 SharedPreferences.Editor editor = mSharedPreferences.edit();
	        	 editor.putString("isFirstUse", "true");
	        	 editor.commit();
	        	 startActivity(new Intent(this,ShowModeActivity.class));
	        	 this.finish();
	        	break;
	        case R.id.menu_user_change:
	        	startActivity(new Intent(this,AppOpenActivity.class).putExtra("isUserChange", true));
	        	this.finish();
	    	break;
	        case R.id.menu_quit:
	        	for(int i=0;i<CameraActivity.cameraNames.length;i++){
	        		CameraActivity.cameraNames[i]=null;
	        	}
	        	 stopService(serviceIntent);
	        	 nm.cancel(R.drawable.logo);
	        	 ExitApplication.getInstance().exit();  
	        	break;
	        }  
	        return super.onOptionsItemSelected(item);  
	    }

	private void deviceSearch() {
		searchJudge();
	}

	private void searchJudge() {
		if(HomeActivity.client.isConnect()){
			searchMode = true;
			FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
			FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
			FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
			try {
				devsConfigFile.deleteFileInSDCard();
				locationNameFile.deleteFileInSDCard();
				sceneConfigFile.deleteFileInSDCard();
			} catch (IOException e) {
				e.printStackTrace();
			}

			
			moveIV.setBackgroundDrawable(null);
			FirstClickloc=true;
			
			locLay.setVisibility(View.GONE);
			switchActivity(R.id.homeIV);
			Intent intent=new Intent();
			intent.setAction(DevSearchAction);
			sendBroadcast(intent);
		}else{
			connectTip();
		}
	}

	private void resetLocStyle() {
		for(int j=0;j<loccontainlay.getChildCount();j++){
			TextView tmpTV=(TextView) loccontainlay.getChildAt(j).findViewById(1);
			int iconId=getResources().getIdentifier((String) locList.get(j).get("icon1"), "drawable", getPackageName());
			Drawable drawable=getResources().getDrawable(iconId);
			drawable.setBounds(0, 0, screenHeight/20, screenHeight/20);
			tmpTV.setCompoundDrawables(null,drawable, null, null);
			tmpTV.setTextColor(Color.rgb(0, 170, 232));
		}
	}
	
	private void initList() {
		FileUtil locationNameFile=new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
		ArrayList<String> list;
		locList.clear();
		String tmpStrings[];
		list=locationNameFile.readKeysfromSDFile();
	    for(int i = 0; i < list.size(); i++){
			Map<String,Object> map=new HashMap<String,Object>();
			tmpStrings=locationNameFile.readContentFromSDFile(list.get(i)).split(",");
			if(tmpStrings.length==3){
			map.put("locName",tmpStrings[0]);
			map.put("icon1", tmpStrings[1]);
			map.put("icon2", tmpStrings[2]);
			locList.add(map);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if(requestCode==REQUEST_CODE&&resultCode==NetSetActivity.RESULT_CODE){
		clientConnect();		
	}
}
	private void switchActivity(int id) {
		Intent intent = null;
	    boolean isNeedCleanUp=false;
		switch (id) {		
		case 1:
			intent = new Intent(this, RegionControlActivity.class);
			break;
		case R.layout.special_device:
			intent = new Intent(this, SpecialDevActivity.class);
			if(specDevName!=null){
				intent.putExtra("devName", specDevName);	
				intent.putExtra("devState", specDevState);
				specDevName=null;
				specDevState=null;
			}
			break;	   	
        case R.id.homeIV:
        	intent=new Intent(this, HomeActivity.class);
			break;
        case R.id.savaGuardIV:
        	intent=new Intent(this, SecurityActivityGroup.class);
        	
			break;
        case R.id.timerIV:
        	
        	intent=new  Intent(this, TimerActivity.class);
			break;
        case R.id.energyEfficiencyIV:
        	intent=new  Intent(this, EnergyEfficiencyActivity.class);
			break;
        case R.id.shareIV:
        	intent=new  Intent(this, ShareActivity.class);
			break;
        case R.id.timerAddlay:
        	intent=new  Intent(this, TimerSetActivity.class);
		default:
			break;
		}
		if(intent!=null){
			//切换活动时清理摄像头管理服务
			for(int i=0;i<CameraActivity.cameraNames.length;i++){
				if(CameraActivity.cameraNames[i]!=null){
					isNeedCleanUp=true;
					break;
				}
			}
			if(isNeedCleanUp){
				sendBroadcast(new Intent("com.ams.newsmarthome.mp.CameraCleanUpAction"));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			currentActivityId=id;
			container.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivity = getLocalActivityManager().startActivity(
					"subActivity", intent);
			container.addView(subActivity.getDecorView(), 
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		}
	}
	private void clientConnect(){
		WifiManager mWifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		int tmpState=mWifiManager.getWifiState();
		if((tmpState==WifiManager.WIFI_STATE_ENABLED)||(tmpState==WifiManager.WIFI_STATE_ENABLING)){
			conInnerIP();
			innerCB.setChecked(true);
			domainCB.setChecked(false);
		}else{
			conDomainIP();
			domainCB.setChecked(true);
			 innerCB.setChecked(false);
		}	
	 }
	 private void conDomainIP(){
		SharedPreferences mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);  
		FileUtil temFile=  new FileUtil(AppOpenActivity.UserName,"netSet.txt");
		String temDomainName=temFile.readContentFromSDFile("domainName_setting");
		String temDomainPort=temFile.readContentFromSDFile("domainPort_setting");
		if((temDomainName!=null)&&(temDomainPort!=null)){
		HomeActivity.client.setServerAddr(temDomainName, Integer.parseInt(temDomainPort));
		}else{
		HomeActivity.client.setServerAddr(mSharedPreferences.getString("domainName_setting", "xxxx.net"), Integer.parseInt(mSharedPreferences.getString("domainPort_setting", "8003")));
		}
		connectMode=2;
		if(conMap.size()>0){
			conMap.get("thread").mode=-1;
			conMap.clear();
		}
		ConnectDelayThread dThread=new ConnectDelayThread();
		conMap.put("thread", dThread);
		dThread.start();
		}
	 
	 
	 private void conInnerIP(){
		SharedPreferences mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this); 
		FileUtil temFile=  new FileUtil(AppOpenActivity.UserName,"netSet.txt");
		String temInnerIP=temFile.readContentFromSDFile("innerIP_setting");
		String temInnerPort=temFile.readContentFromSDFile("innerPort_setting");
		if((temInnerIP!=null)&&(temInnerPort!=null)){
		HomeActivity.client.setServerAddr(temInnerIP, Integer.parseInt(temInnerPort));
		}else{
		HomeActivity.client.setServerAddr(mSharedPreferences.getString("innerIP_setting", "192.168.1.252"), Integer.parseInt(mSharedPreferences.getString("innerPort_setting", "8000")));
		}
		connectMode=1;
		if(conMap.size()>0){
			conMap.get("thread").mode=-1;
			conMap.clear();
		}
		ConnectDelayThread dThread=new ConnectDelayThread();
		conMap.put("thread", dThread);
		dThread.start();
	}
	class ReceiverManager extends BroadcastReceiver{
        
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ClientComandAction)){
            	int conmand=intent.getIntExtra("conmand", 0);
            	switch (conmand) {
				case 1:	
		    	clientConnect();				    	
					break;
				case 2:
				connectTip();
				default:
					break;
				}
            }else if(intent.getAction().equals(LocConmandAction)){
            	if(intent.getStringExtra("Conmand").equals("resume")){          		  
            		locLay.setVisibility(View.VISIBLE);
            		initloclay();          		  
            	}
            }else if(intent.getAction().equals(ActivityChangeAction)){
            	int activityId=intent.getIntExtra("activityId", -1);
            	if(activityId==R.layout.special_device){          		
            		specDevName=intent.getStringExtra("devName");
            		specDevState=intent.getStringExtra("devState");
            	}
            	switchActivity(activityId);
            }else if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")){
            	clientConnect();
            }
		}	
	}

public void connectTip() {
	if(tryConnectTimeOver){
		switch (connectMode) {
		case 1:
			 Toast.makeText(this, "内网连接失败,请检查wifi状态和内网设置!", 2000).show(); 					
			break;
        case 2:
        	 Toast.makeText(this, "域名连接失败,请检查数据连接和域名设置!", 2000).show(); 
			break;

		default:
			break;
		}
	}else{
		Toast.makeText(this,"尝试连接中，请稍后！", 1000).show();	
	}	
}
class ConnectDelayThread extends Thread{
	private int mode=-1;
	@Override
	public void run() {
		mode=connectMode;
		try {
			tryConnectTimeOver=false;
		switch (connectMode) {
		case 1:
				Thread.sleep(5000);				
			break;
        case 2:
        	    Thread.sleep(10000);			
			break;

		default:
			break;
		}
		} catch (InterruptedException e) {
		
		e.printStackTrace();
		}		
		if(mode==connectMode){
			tryConnectTimeOver=true;
		}
		super.run();
	}
}

public boolean dispatchKeyEvent(KeyEvent event) { 
	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN
			||event.getKeyCode() == KeyEvent.KEYCODE_HOME){
	showExitDialog();
		return true; 
}
return super.dispatchKeyEvent(event);
}
private void showExitDialog() {
	exitAlertDialog.show();	
}
public void notifyApplication(){
	Notification notification=new Notification();
	notification.icon=R.drawable.logo1;
	notification.tickerText="智能家居";
	notification.flags = Notification.FLAG_NO_CLEAR;
	PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, new Intent(this,HomeActivityGroup.class), PendingIntent.FLAG_ONE_SHOT);
	notification.setLatestEventInfo(this, "智能家居", "后台运行中", pendingIntent);
    nm.notify(R.drawable.logo,notification);
}	
}

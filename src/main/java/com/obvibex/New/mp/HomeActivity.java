package com.obvibex.New.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvibex.New.entity.Client;
import com.obvibex.New.entity.ExitApplication;
import com.obvibex.New.entity.Rotate3DAnimation;
import com.obvibex.New.entity.VoiceData;
import com.obvibex.New.entity.VoiceDataUpload;
import com.obvibex.New.util.Const;
import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;
import com.obvibex.New.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	private final int DEVICE_SEARCH_OVER = 3;
	private DevSearchReceiver devSearchReceiver;//注册搜索完成接收对象
	private RelativeLayout searchlay;//搜索界面
	private ImageView searchIV;//正在搜索图片
	private TextView searchProTV;//搜索提示文本
	private LinearLayout controllay;//控制界面
	private Handler handler;//客户端Handler
	private Queue<String> locationCodeQueue = new LinkedList<String>();//区域标识码队列
	private final int But_State_Change = 1;//设备状态改变
	private final int Spec_Dev_Response = 2;//响应指定设备
	public static String DevStateChangeAction = "com.ams.newsmarthome.mp.devStateChangeAction";//设备状态改变动作
	private String[] locationNames = Const.locationName;//区域码名称数组
	private String[] deviceNames = Const.deviceName;//设备码名称数组
	public static Client client;//客户端对象
	private final String weatherUrl = "http://m.weather.com.cn/data/";//天气服务器数据URL
	private LinearLayout weatherIconsLay = null;//天气界面布局
	private TextView weatherIndexTV;//天气指数文本
	private TextView windTV;//风文本
	private TextView regionTemTV;//区域温度文本
	private TextView revTemTV;//修正温度文本
	private TextView dateTV;//日期文本
	private ImageView weatherIconIV;//天气指数图标
	private final int weaTherSetRequest = 1;//天气设置请求
	private final int weatherSetResponse = 2;//天气设置响应
	private final int sceneSetRequest = 3;//情景设置请求
	private final int sceneSetResponse = 4;//情景设置响应
	private GridView sceneGrid;//情景面板
	private GridAdapter gridAdapter = null;//情景面板适配器
	private int sceneGridHeight = 0;//网格高度
	private List<Map<String, Object>> sceneList = new ArrayList<Map<String, Object>>();//情景列表
	private PopupWindow scenePopWindow;// 情景设置弹出式窗口
	private TextView sceneNameTV;//情景名称文本
	
	class RecvDealThread extends Thread{
		private String recvCode;//接收到的代码字符串
		private Handler recvDealHandler;//处理接收到的代码的Handler
		
		public RecvDealThread(String recvCode){
			this.recvCode = recvCode;
			recvDealHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					Intent intent = new Intent();
					intent.putExtra("devCatagory", msg.what);//发送到区域控制分组中作相应的处理
					if(msg.what == But_State_Change){
						intent.putExtra("position", msg.arg1);//设备的位置
						intent.putExtra("state", msg.arg2);//设备的状态
						intent.setAction(DevStateChangeAction);
						sendBroadcast(intent);	
					}else if(msg.what == Spec_Dev_Response){
						intent.putExtras(msg.getData());
						intent.setAction("com.ams.newsmarthome.mp.SpecDevResponse");
						sendBroadcast(intent);	
					}
					super.handleMessage(msg);
				}
				
			};
		}
		public void run(){
			do{
				if(recvCode.length()>110){
					String tmpCodes = recvCode.substring(0, 110);
					recvCode = recvCode.substring(110);
					recvDeal(tmpCodes);
				}
			}while(recvCode.length()>110);//分批处理
			recvDeal(recvCode);
			super.run();	
		}
		/**
		 * 处理接收到的数据
		 * @param tmpCodes数据代码片段
		 */
		private void recvDeal(String tmpCodes) {
			String[] frames = tmpCodes.split("\u0003");
			for(int i=0;i<frames.length;i++){
				String[] frameParts = frames[i].split("\u0002");
				if(frameParts.length == 2){
					dealSingleCode(frameParts[1]);
				}
			}
		}
		/**
		 * 核查deviceCode的位置编号是否符合当前区域
		 * @param deviceCode设备代码片段
		 * @return为当前区域true，否则false
		 */
		private boolean locationCheck(String deviceCode){			
			boolean isLocation = false;
			String[] locationNames = getResources().getStringArray(R.array.location_name);
			if(deviceCode.length()>=8){
				String locationCode = deviceCode.substring(6, 8);
				String recvlocationName = null;
				for(int i = 0; i < locationNames.length; i++){
					if(locationCode.equals(locationNames[i].substring(0, 2))){
						recvlocationName = locationNames[i].substring(2);
						break;
					}
				}
				if((recvlocationName != null)&&(recvlocationName.equals(RegionControlActivity.selectRegionKey))){
					isLocation = true;
				}
				return isLocation;
			}
			else{
				return isLocation;
			}
		}	
		/**
		 * 处理单个设备响应数据
		 * @param code设备代码片段
		 */
		private void dealSingleCode(String code){
			if(RegionControlActivity.selectRegion.equals("")){
				return;
			}
			if(!locationCheck(code)){
				return;
			}
			if(code.length() <= 16){
				return;
			}
			String devicenameCode = code.substring(8, 10);
			String deviceName =null;
			String[] deviceNames = getResources().getStringArray(R.array.device_name);
			for(int i=0;i<deviceNames.length;i++){
				if(devicenameCode.equals(deviceNames[i].substring(0, 2))){
					deviceName = deviceNames[i].substring(2);
					break;
				}
			}			
			if(deviceName == null){
				return;
			}
			//读取相应区域中的设备
			FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
			String locationConfig = devsConfigFile.readContentFromSDFile(RegionControlActivity.selectRegionKey);
			//判断devicename是否在区域中
			int position = -1;
			String[] devices = locationConfig.split(",");
			for(int i=0;i<devices.length;i++){
				if(devices[i].equals(deviceName)){
					position = i;
					break;
				}
			}
			if(position == -1){
				return;
			}
			else{
				if(deviceName.equals("电视机")){//响应指定设备
					Message specDevMsg = recvDealHandler.obtainMessage();
					specDevMsg.what = Spec_Dev_Response;
					Bundle data = new Bundle();
					data.putString("devName", "电视机");
					data.putString("Code", code.substring(12,16));
					specDevMsg.setData(data);
					recvDealHandler.sendMessage(specDevMsg);
				}
				Message msg = recvDealHandler.obtainMessage();
				if(code.substring(12,16).equals("0100")){//打开
					msg.what = But_State_Change;
					msg.arg1 = position;
					msg.arg2 = 1;
					recvDealHandler.sendMessage(msg);
				}
				else if(code.substring(12,16).equals("0200")){//关闭
					msg.what = But_State_Change;
					msg.arg1 = position;
					msg.arg2 = 0;
					recvDealHandler.sendMessage(msg);
				}
			}		
		}
		
	}
	
	private Handler weatherHandler = new Handler(){
		public void handleMessage(Message msg){
			String result = null;
			try{
				result = jsonUtil.getResult();
				JSONObject jsonObj = new JSONObject(result);
				jsonUtil.setJsonObject(jsonObj.getJSONObject("weatherinfo"));
			}catch(JSONException e){
				e.printStackTrace();
			}	
			
			//天气索引
			String weather = jsonUtil.getParseData("weather1");
			weatherIndexTV.setText(weather);
			//风指数
			String wind = jsonUtil.getParseData("wind1");
			windTV.setText(wind);
			//温度范围
			String city = jsonUtil.getParseData("city");
			String tempRange = jsonUtil.getParseData("temp1");
			regionTemTV.setText(city+" "+tempRange);
			
			//修正温度
			Pattern p = Pattern.compile("-?\\d{1,2}");
			Matcher m = p.matcher(tempRange);
			int count = 0;
			int firstTemp = 0;
			int secondTemp = 0;
			while(m.find()){
				if(count < 2){
					count++;
					if(count == 1){
						firstTemp = Integer.parseInt(tempRange.substring(
								m.start(),m.end()));						
					}else if(count == 2){
						secondTemp = Integer.parseInt(tempRange.substring(
								m.start(),m.end()));
					}
				}else
					break;
			}
			revTemTV.setText(((firstTemp+secondTemp)/2)+"°");
			SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			Editor editor = sharedPreferences.edit();
			editor.putString("weatherIndex", weather);
			editor.putString("wind", wind);
			editor.putString("regionTem", city+" "+tempRange);
			editor.putString("revTem", ((firstTemp+secondTemp)/2)+"°");
			
			//天气指数图标
			if(weather.contains("雷")){
				weatherIconIV.setImageResource(R.drawable.weather4);
				editor.putString("weatherIcon", "4");
			}else if(weather.contains("雪")){
				weatherIconIV.setImageResource(R.drawable.weather5);	
				editor.putString("weatherIcon", "5");
			}else if(weather.contains("雨")){
				weatherIconIV.setImageResource(R.drawable.weather3);
				editor.putString("weatherIcon", "3");
			}else if(weather.contains("多云")){
				weatherIconIV.setImageResource(R.drawable.weather2);
				editor.putString("weatherIcon", "2");
			}else{
				weatherIconIV.setImageResource(R.drawable.weather1);
				editor.putString("weatherIcon", "1");
			}
			editor.commit();
			super.handleMessage(msg);
		}
	};
	
	class DevSearchReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!action.equals("com.ams.newsmarthome.mp.devSearchAction")){
				return;
			}
			if(HomeActivityGroup.searchMode == false){
				return;
			}
			playSearchAnimation();//开始搜索动画
			String[] locationArray = getResources().getStringArray(R.array.location_name);
			locationCodeQueue.clear();
			for(int i=0;i<locationArray.length;i++){
				locationCodeQueue.add(locationArray[i].substring(0, 2));
			}
			searchProTV.setText("0%");
			new SendSearchCodeThread().start();
		}
		
	}	
	class SendSearchCodeThread extends Thread{
		private int process = 0;
		private Handler myHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(process<=100){
					searchProTV.setText(process+"%");
				}			
				super.handleMessage(msg);
			}
			
		};

		@Override
		public void run() {
			client.SendMsg("\u00028700000000000402076C\u0003");
			while(true){
				String code = getSearchCode();
				if(code!=null){
					process++;
					client.SendMsg(code);
					myHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					break;
				}
			}
			Message msg = new Message();
			msg.what = DEVICE_SEARCH_OVER;
			handler.sendMessage(msg);
			super.run();
		}	
	}
	
	// 格子适配器
	class GridAdapter extends BaseAdapter {
		public int getCount() {
			return sceneList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(HomeActivity.this,
						R.layout.scene_griditem, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						screenWidth / 4,(sceneGridHeight
								- DensityUtil.dip2px(HomeActivity.this, 60)) / 2));
				viewHolder = new ViewHolder();
				viewHolder.sceneIconIV = (ImageView) convertView
						.findViewById(R.id.grid_view_image);
				viewHolder.sceneNameTV = (TextView) convertView
						.findViewById(R.id.grid_view_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.sceneIconIV.setImageResource((Integer) sceneList.get(
					position).get("iconId"));
			viewHolder.sceneNameTV.setText((CharSequence) sceneList.get(
					position).get("sceneName"));
			return convertView;
		}
	}

	private JsonUtil jsonUtil = new JsonUtil(weatherHandler);
	private int screenWidth;//屏幕宽度
	private int screenHeight;//屏幕高度
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ExitApplication.getInstance().addActivity(this);
		initActivity();	
		ViewTreeObserver treeObserver = sceneGrid.getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				sceneGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sceneGridHeight = sceneGrid.getMeasuredHeight();
				setSceneGV();
			}
		});	
	}
	@SuppressWarnings("deprecation")
	private void initActivity() {
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=getWindowManager().getDefaultDisplay().getHeight();
		clientInit();
		findViews();
		initPopWindow();
		setListeners();
		devSearchReceiver = new DevSearchReceiver();
		IntentFilter filter = new IntentFilter("com.ams.newsmarthome.mp.devSearchAction");
		registerReceiver(devSearchReceiver, filter);
		initWeatherData();
		conWeatherServer();
	}
	/**
	 * 初始化天气数据
	 */
	private void initWeatherData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		weatherIndexTV.setText(preferences.getString("weatherIndex", "阵雨转多云"));
		windTV.setText(preferences.getString("wind", "微风"));
		regionTemTV.setText(preferences.getString("regionTem", "33 ℃~26 ℃"));
		revTemTV.setText(preferences.getString("revTem", "30°"));
		Calendar calendar = Calendar.getInstance();
        String mMonth =String.valueOf(calendar.get(Calendar.MONTH) + 1 );
        String mDay =String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String mWay =String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        switch(Integer.parseInt(mWay)){
        case 1:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期日");
        	break;
        case 2:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期一");
        	break;
        case 3:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期二");
        	break;
        case 4:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期三");
        	break;
        case 5:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期四");
        	break;
        case 6:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期五");
        	break;
        case 7:
        	dateTV.setText(mMonth + "月" + mDay + "日" +" 星期六");
        	break;
        default:
        	break;
        }
		switch(Integer.parseInt(preferences.getString("weatherIcon", "1"))){
		case 1:
			weatherIconIV.setImageResource(R.drawable.weather1);	
			break;
		case 2:
			weatherIconIV.setImageResource(R.drawable.weather2);
			break;
		case 3:
			weatherIconIV.setImageResource(R.drawable.weather3);
			break;
		case 4:
			weatherIconIV.setImageResource(R.drawable.weather4);
			break;
		case 5:
			weatherIconIV.setImageResource(R.drawable.weather5);
			break;
		default:break;
		}
	}
	/**
	 * 连接天气服务器
	 */
	private void conWeatherServer() {
		SharedPreferences sharedPreferences = 
			PreferenceManager.getDefaultSharedPreferences(this);
		String cityName = sharedPreferences.getString("cityName", "福州");	
		String cityId = getCityId(cityName);
		String url = getUrl(cityId);//服务器URL	
		jsonUtil.connServerForResult(url);		
	}
	
	/**
	 * 得到服务器URL
	 * @param cityId城市ID
	 * @return服务器URL
	 */
	private String getUrl(String cityId) {	
		return weatherUrl+cityId+".html";
	}
	
	/**
	 * 获取cityName城市名称对应的城市ID
	 * @param cityName城市名称
	 * @return城市ID，没找到返回null字符串
	 */
	private String getCityId(String cityName){
		final String[] cityNames = getResources().getStringArray(R.array.city_weather_Name);
		final String[] cityIds = getResources().getStringArray(R.array.city_weather_Id);
		for(int i=0;i<cityNames.length;i++){
			if(cityName.equals(cityNames[i])){
				return cityIds[i];
			}
		}
		return null;
	}
	
	/**
	 * 初始化弹出面板
	 */
	private void initPopWindow(){
		LinearLayout sceneSetlay = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_scene_set, null);
		sceneNameTV = (TextView) sceneSetlay
				.findViewById(R.id.definesceneTV);
		RelativeLayout editScenelay = (RelativeLayout) sceneSetlay
				.findViewById(R.id.editlay);
		RelativeLayout deleteScenelay = (RelativeLayout) sceneSetlay
				.findViewById(R.id.deletelay);
		scenePopWindow = new PopupWindow(sceneSetlay,
				getResources().getDimensionPixelSize(
						R.dimen.scene_set_popwindow_width),
				getResources().getDimensionPixelSize(
						R.dimen.scene_set_popwindow_height));
		scenePopWindow.setBackgroundDrawable(new BitmapDrawable());// 点击外围取消
		scenePopWindow.setFocusable(true);
		scenePopWindow.setOutsideTouchable(true);
		scenePopWindow.setAnimationStyle(R.style.redifineloc_pop_anim_style);// 设置动画
		editScenelay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scenePopWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("locName", "主页");
				intent.putExtra("pos", pos);
				intent.setClass(HomeActivity.this, SceneSetActivity.class);
				startActivityForResult(intent, sceneSetRequest);
			}
		});
		deleteScenelay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FileUtil sceneConfigFile = new FileUtil(
						AppOpenActivity.UserName, "locSceneConfig.txt");
				String[] scenes = sceneConfigFile.readContentFromSDFile("主页").split(
						";");
				String config = "";
				for (int i = 0; i < scenes.length; i++) {
					if (i != pos) {
						config += scenes[i] + ";";
					}
				}						
				if(!config.equals("")){
					config = config.substring(0, config.length()-1);
				}
				sceneConfigFile.writeToUpdateKeyname("主页", "主页", config);
				setSceneGV();// 刷新界面
				scenePopWindow.dismiss();
			}
			
		});
	}

	private int pos;// 当前选中的格子
	/**
	 * 客户端初始化
	 */
	private void clientInit(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == Client.RECV_DATA){//处理接收的信息
					if(HomeActivityGroup.searchMode == true){//如果是查找状态就将接收到的数据进行分析并保存
						String locationConfig = msg.obj.toString(); 
						do{
							if(locationConfig.length()>110){
								String tmpConfig = locationConfig.substring(0, 110);
								locationConfig = locationConfig.substring(110);
								devicesSave(tmpConfig);
							}
						}while(locationConfig.length()>110);//分批处理
						devicesSave(locationConfig);
					}
					else{//如果是控制界面状态就将接收到的数据进行分析并然后根据不同的状态进行信息的发送
						String recvCode = msg.obj.toString();
						if(!recvCode.equals("-1")){//正常数据
							new RecvDealThread(recvCode).start();
						}						
					}
				}
				else if(msg.what == DEVICE_SEARCH_OVER){//按键搜索结束
					setSearchModeOver();//退出查找模式
					fileSave();//保存设备数据
				}
			}
			
			/**
			 * 保存扫描完成后的状态
			 */
			private void fileSave() {
				FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
				FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
				FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
				ArrayList<String> locationNames = devsConfigFile.readKeysfromSDFile();
				for(int i=0;i<locationNames.size();i++){//发现区域就插入locationnamefile
					if(locationNameFile.readContentFromSDFile(locationNames.get(i)) == null){
						String nameConfig = getNameConfig(locationNames.get(i));
						locationNameFile.writeToSDFile(locationNames.get(i), nameConfig);
						sceneConfigFile.writeToSDFile(locationNames.get(i), "");
					}
				}
				sceneConfigFile.writeToSDFile("主页", "情景一,s4;情景二,s8;情景三,s2");
				Intent intent = new Intent();
				intent.putExtra("Conmand", "resume");
				intent.setAction("com.ams.newsmarthome.mp.LocResumeAction");
				sendBroadcast(intent);
				VoiceData voiceData = new VoiceData(HomeActivity.this);
				voiceData.writeAbnfFile();
				String grammarText = voiceData.readAbnfFile();
				new VoiceDataUpload(HomeActivity.this).dataUpload(1, grammarText);
				setSceneGV();
			}

			/**
			 * 得到区域名称对应的name_image配置字符串
			 * @param locName区域名称
			 * @return name_image配置字符串
			 */
			protected String getNameConfig(String locName) {
				String nameConfig = locName+",";
				if (locName.equals("前庭") || locName.equals("客厅")
						|| locName.equals("主厅") || locName.equals("门厅"))
					nameConfig = nameConfig + "a1,b1";
				else if (locName.equals("主卧") || locName.equals("主人房"))
					nameConfig = nameConfig + "a2,b2";
				else if (locName.equals("书房") || locName.equals("人事部"))
					nameConfig = nameConfig + "a3,b3";
				else if (locName.equals("梳洗间") || locName.equals("主浴室")
						|| locName.equals("浴室"))
					nameConfig = nameConfig + "a4,b4";
				else if (locName.equals("餐厅") || locName.equals("饭厅"))
					nameConfig = nameConfig + "a5,b5";
				else if (locName.equals("办公区"))
					nameConfig = nameConfig + "a6,b6";
				else if (locName.equals("财务室"))
					nameConfig = nameConfig + "a7,b7";
				else if (locName.equals("起居室") || locName.equals("茶艺间"))
					nameConfig = nameConfig + "a8,b8";
				else if (locName.equals("厨房"))
					nameConfig = nameConfig + "a9,b9";
				else if (locName.equals("大堂") || locName.equals("大厅"))
					nameConfig = nameConfig + "a10,b10";
				else if (locName.equals("地窖") || locName.equals("地下室"))
					nameConfig = nameConfig + "a11,b11";
				else if (locName.equals("电梯间"))
					nameConfig = nameConfig + "a12,b12";
				else if (locName.equals("多用途间"))
					nameConfig = nameConfig + "a13,b13";
				else if (locName.equals("儿童房"))
					nameConfig = nameConfig + "a14,b14";
				else if (locName.equals("房间A") || locName.equals("房间B")
						|| locName.equals("房间C") || locName.equals("房间D")
						|| locName.equals("房间E"))
					nameConfig = nameConfig + "a15,b15";
				else if (locName.equals("服务间"))
					nameConfig = nameConfig + "a16,b16";
				else if (locName.equals("工人房"))
					nameConfig = nameConfig + "a17,b17";
				else if (locName.equals("工作间"))
					nameConfig = nameConfig + "a18,b18";
				else if (locName.equals("花园") || locName.equals("后园"))
					nameConfig = nameConfig + "a19,b19";
				else if (locName.equals("会所间"))
					nameConfig = nameConfig + "a20,b20";
				else if (locName.equals("接待室"))
					nameConfig = nameConfig + "a21,b21";
				else if (locName.equals("楼上") || locName.equals("楼下")
						|| locName.equals("楼梯") || locName.equals("梯口")
						|| locName.equals("梯间") || locName.equals("梯下"))
					nameConfig = nameConfig + "a22,b22";
				else if (locName.equals("大门") || locName.equals("前门")
						|| locName.equals("中门") || locName.equals("傍门")
						|| locName.equals("后门") || locName.equals("侧门")
						|| locName.equals("边门") || locName.equals("横门"))
					nameConfig = nameConfig + "a23,b23";
				else if (locName.equals("屋内"))
					nameConfig = nameConfig + "a24,b24";
				else if (locName.equals("屋外") || locName.equals("天井"))
					nameConfig = nameConfig + "a25,b25";
				else if (locName.equals("停车房"))
					nameConfig = nameConfig + "a26,b26";
				else if (locName.equals("卫生间"))
					nameConfig = nameConfig + "a27,b27";
				else if (locName.equals("卧室") || locName.equals("睡房")
						|| locName.equals("客房"))
					nameConfig = nameConfig + "a28,b28";
				else if (locName.equals("鞋帽间"))
					nameConfig = nameConfig + "a29,b29";
				else if (locName.equals("天台") || locName.equals("阁楼")
						|| locName.equals("屋檐") || locName.equals("阳台"))
					nameConfig = nameConfig + "a30,b30";
				else if (locName.equals("营销室"))
					nameConfig = nameConfig + "a31,b31";
				else if (locName.equals("游乐室"))
					nameConfig = nameConfig + "a32,b32";
				else if (locName.equals("总经理室") || locName.equals("副总办公室"))
					nameConfig = nameConfig + "a33,b33";
				else if (locName.equals("走廊") || locName.equals("过道"))
					nameConfig = nameConfig + "a34,b34";
				else{
					nameConfig = nameConfig + "a15,b15";
				}
				return nameConfig;
			}

			/**
			 * 保存配置码中的设备
			 * @param tmpConfig代码片段
			 */
			private void devicesSave(String tmpConfig) {
				FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName,"devsConfig.txt");
				String[] frames = tmpConfig.split("\u0003");
				for(int i=0;i<frames.length;i++){
					String[] frameParts = frames[i].split("\u0002");
					if(frameParts.length == 2){
						String deviceCode = frameParts[1];
						if(deviceCode.length()==20){
							deviceSave(devsConfigFile,deviceCode);
						}
					}
				}
			}
			/**
			 * 保存单独设备数据
			 * @param devsConfigFile列表文件
			 * @param deviceCode设备代码字符串
			 */
			private void deviceSave(FileUtil devsConfigFile, String deviceCode){
				String locationCode = deviceCode.substring(6, 8);
				String devicenameCode = deviceCode.substring(8, 10);
				String[] locationNames = getResources().getStringArray(R.array.location_name);
				String[] deviceNames = getResources().getStringArray(R.array.device_name);
				String deviceName = null;
				String locationName = null;
				for(int i=0;i<deviceNames.length;i++){
					if(devicenameCode.equals(deviceNames[i].substring(0, 2))){
						deviceName = deviceNames[i].substring(2);
						break;
					}
				}
				for(int i=0;i<locationNames.length;i++){
					if(locationCode.equals(locationNames[i].substring(0, 2))){
						locationName = locationNames[i].substring(2);
						break;
					}
				}
				if(locationName != null){
					String values = devsConfigFile.readContentFromSDFile(locationName);
					boolean duplicate = false;
					if((values!=null)&&(deviceName!=null)){
						String[] currentDevices = values.split(",");
						for(int i=0;i<currentDevices.length;i++){
							if(deviceName.equals(currentDevices[i])){
								duplicate = true;
								break;
							}
						}
					}
					if((values!=null)&&(deviceName!=null)&&(!duplicate)){
						devsConfigFile.writeToUpdateKeyname(locationName, locationName, values+","+deviceName);
					}
					else if((values==null)&&(deviceName!=null)){
						devsConfigFile.writeToSDFile(locationName, deviceName);
					}
				}							
			}			
		};
		if(client!=null){
			client.setHandler(handler);
		}
		else{
			client = new Client(handler);	
			Intent intent = new Intent();
			intent.setAction("com.ams.newsmarthome.mp.clientComandAction");
			intent.putExtra("conmand", 1);
			sendBroadcast(intent);
		}	
	}
	
	private void setSearchModeOver(){
		HomeActivityGroup.searchMode = false;
		searchlay.setVisibility(View.GONE);
		controllay.setVisibility(View.VISIBLE);
		AnimationDrawable frameAnimation =  (AnimationDrawable) searchIV.getBackground();
        if(frameAnimation.isRunning()){
        	frameAnimation.stop();
        }	
        searchIV.setBackgroundDrawable(null);
	}
	
	/**
	 * 设置情景网格视图
	 */
	private void setSceneGV() {
		setSceneList();
		gridAdapter = new GridAdapter();
		sceneGrid.setAdapter(gridAdapter);
	}

	/**
	 * 填充情景列表数据
	 * 从主页情景列表配置文件中读取配置字符串
	 */
	private void setSceneList() {
		sceneList.clear();
		FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName,
				"locSceneConfig.txt");
		String config = sceneConfigFile.readContentFromSDFile("主页");
		if (config != null) {
			String[] scenes = config.split(";");
			for (int i = 0; i < scenes.length; i++) {
				String[] sceneConfig = scenes[i].split(":");
				if (sceneConfig.length >= 1) {
					String[] nameAndIcon = sceneConfig[0].split(",");
					if (nameAndIcon.length == 2) {
						Map<String, Object> sceneItem = new HashMap<String, Object>();
						sceneItem.put("sceneName", nameAndIcon[0]);
						sceneItem.put("iconId", getResources().getIdentifier(
								nameAndIcon[1], "drawable", getPackageName()));
						if (sceneConfig.length == 2) {
							sceneItem.put("devConfig", sceneConfig[1]);
						} else {
							sceneItem.put("devConfig", "");
						}

						sceneList.add(sceneItem);
					}
				}
			}
		}
		Map<String, Object> sceneItem = new HashMap<String, Object>();
		sceneItem.put("sceneName", "");
		sceneItem
				.put("iconId", getResources().getIdentifier("sceneadd",
						"drawable", getPackageName()));
		sceneItem.put("devConfig", "");
		sceneList.add(sceneItem);
	}
	
	/**
	 * 播放正在搜索动画
	 */
	private void playSearchAnimation(){
		searchlay.setVisibility(View.VISIBLE);
		controllay.setVisibility(View.GONE);
		searchIV.setBackgroundResource(R.drawable.search_anim);
		AnimationDrawable frameAnimation =  (AnimationDrawable) searchIV.getBackground();			
        frameAnimation.start();
	}
	

	protected void onStop() {
        super.onStop();
    }

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		sceneGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position!=sceneList.size()-1){//不是添加的情景项
					pos = position;
					Log.d("SmartHome", pos + "!!!!");
					sceneNameTV.setText(sceneList.get(position)
							.get("sceneName").toString());
					showPopWindowAtScreenCenter(view);// 显示情景设置弹出窗口
					view.startAnimation(AnimationUtils.loadAnimation(
							HomeActivity.this, R.anim.shake));//播放震动特效
				}				
				return true;
			}
		});
		sceneGrid.setOnItemClickListener(new OnItemClickListener() {
			/**
			 * 执行相应的情景
			 */
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int pos = position;
				if(position == sceneList.size()-1){
					Intent intent = new Intent();
					intent.putExtra("locName", "主页");
					intent.putExtra("pos", pos);
					intent.setClass(HomeActivity.this, SceneSetActivity.class);
					startActivityForResult(intent, sceneSetRequest);
				}else{
					//以View的中心为轴进行旋转
					Rotate3DAnimation rotateAnimation = 
						new Rotate3DAnimation(view.getWidth()/2,view.getHeight()/2,
								310.0f, 0.0f, 180.0f, true);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					rotateAnimation.setInterpolator(new AccelerateInterpolator());
					rotateAnimation.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							Rotate3DAnimation rotateAnimation = 
								new Rotate3DAnimation(view.getWidth()/2,view.getHeight()/2,
										310.0f, 180.0f, 360.0f, false);
							rotateAnimation.setDuration(200);
							rotateAnimation.setFillAfter(true);
							rotateAnimation.setInterpolator(new AccelerateInterpolator());
							view.startAnimation(rotateAnimation);
						}
					});
					view.startAnimation(rotateAnimation);					
					sendSceneCode(pos);
				}
				
			}
		});
		weatherIconsLay.setOnClickListener(new OnClickListener() {//天气布局监听器

			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(HomeActivity.this, WeatherSetActivity.class), weaTherSetRequest);
			}
			
		});
	}

	/**
	 * 发送情景pos对应的命令
	 * @param pos情景编号
	 */
	protected void sendSceneCode(int pos) {
		FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName,"locSceneConfig.txt");
		String[] scenes = sceneConfigFile.readContentFromSDFile("主页").split(";");
		if(scenes.length>pos){
			String[] sceneConfig = scenes[pos].split(":");
			if(sceneConfig.length == 2){
				String devConfig = sceneConfig[1];
				Queue<String> codes = getCodes(devConfig);
				if (codes != null) {
					if (client.isConnect()) {
						while (!codes.isEmpty()) {
							String code = codes.poll();
							if (code != null) {
								client.SendMsg("\u0002" + code + "\u0003");
							}
						}
					} else {
						switch (HomeActivityGroup.connectMode) {
						case 1:
							Toast.makeText(this, "内网连接失败，请检查内网设置和状态！", 2000).show();
							break;
						case 2:
							Toast.makeText(this, "域名连接失败，请检查域名设置和状态！", 2000).show();
							break;
						case 3:
							Toast.makeText(this, "外网连接失败，请检查外网设置和状态！", 2000).show();
							break;
						}
					}
				}
			}
		}
	}

	private Queue<String> getCodes(String devConfig) {
		String[] deviceConfigs = devConfig.split(",");

		if (deviceConfigs.length > 0) {
			Queue<String> queue = new LinkedList<String>();
			for (int i = 0; i < deviceConfigs.length; i++) {
				String tmpDeviceConfig = deviceConfigs[i];
				queue.add(getCode(tmpDeviceConfig));
			}
			return queue;
		} else {
			return null;
		}
	}

	/**
	 * 返回设备配置字符串对应的命令行
	 * 
	 * @param tmpDeviceConfig
	 *            请求的设备配置字符串
	 * @return 设备配置字符串对应的命令行，没有找到返回null
	 */
	private String getCode(String tmpDeviceConfig) {
		String tmpLocCode = null;
		String tmpDisLocName;
		String tmpDevCode = null;
		String tmpActionCode = null;

		if (tmpDeviceConfig.length() > 0) {
			if (tmpDeviceConfig.substring(0, 1).equals("0")) {
				tmpActionCode = "0200";
			} else {
				tmpActionCode = "0100";
			}
			FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
			ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
			for (int i = 0; i < dealLocationNames.size(); i++) {
				String tmpDealLocName = dealLocationNames.get(i);
				tmpDisLocName = getDisLocationName(tmpDealLocName);
				if (tmpDeviceConfig.contains(tmpDisLocName)) {
					for (int j = 0; j < locationNames.length; j++) {
						if (locationNames[j].substring(2).equals(
								tmpDealLocName)) {
							tmpLocCode = locationNames[j].substring(0, 2);
							break;
						}
					}
					break;
				}
			}
			for (int i = 0; i < deviceNames.length; i++) { // 查询设备名称，找出有名称对应的设备编码
				if (tmpDeviceConfig.contains(deviceNames[i].substring(2))) {
					tmpDevCode = deviceNames[i].substring(0, 2);
					if (!deviceNames[i].substring(2).equals("灯"))
						break;
				}
			}
			if ((tmpActionCode != null) && (tmpDevCode != null)
					&& (tmpLocCode != null)) {
				String code = "B41E00" + tmpLocCode + tmpDevCode + "01"
						+ tmpActionCode + "07";
				return (code + getCheckSum(code)).toUpperCase();
			}
		}
		return null;
	}

	/**
	 * 根据处理过的区域名称找出对应的区域名称并返回
	 * @param tmpDealLocName处理过的区域名称
	 * @return区域名称
	 */
	private String getDisLocationName(String tmpDealLocName) {
		String dealLocationName;
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
		ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
		for (int i = 0; i < dealLocationNames.size(); i++) {
			dealLocationName = dealLocationNames.get(i);
			if (tmpDealLocName.equals(dealLocationName)) {
				dealLocationName = locationNameFile.readContentFromSDFile(dealLocationName);
				if (dealLocationName.split(",").length == 3)// name,image,image1
				{
					dealLocationName = dealLocationName.split(",")[0];
				}
				return dealLocationName;
			}
		}
		return null;
	}

	/**
	 * 查找界面上的各视图
	 */
	private void findViews() {
		sceneGrid = (GridView) findViewById(R.id.scene_grid);
		sceneGrid.setSelector(new ColorDrawable(0));
		searchlay = (RelativeLayout)findViewById(R.id.searchlay);
		searchIV = (ImageView)findViewById(R.id.searchIV);//正在搜索图片
		searchProTV = (TextView)findViewById(R.id.searchProTV);//搜索提示文本
		controllay = (LinearLayout)findViewById(R.id.controllay);
		weatherIndexTV = (TextView)findViewById(R.id.weatherIndexTV);
		windTV = (TextView)findViewById(R.id.windindexTV);
		regionTemTV = (TextView)findViewById(R.id.regionTemTV);
		revTemTV = (TextView)findViewById(R.id.temTV);
		dateTV = (TextView)findViewById(R.id.dateTV);
		weatherIconIV = (ImageView)findViewById(R.id.weatherIconIV);
		weatherIconsLay = (LinearLayout)findViewById(R.id.weatherIconlay);
	}

	/**
	 * 显示情景设置弹出面板，显示在屏幕中央
	 * 
	 * @param v
	 */
	private void showPopWindowAtScreenCenter(View v) {
		scenePopWindow.showAtLocation(
				v,
				Gravity.NO_GRAVITY,
				screenWidth / 2 - scenePopWindow.getWidth() / 2,
				screenHeight / 2 - scenePopWindow.getHeight() / 2);
	}

	/**
	 * 格子项视图缓存
	 */
	static class ViewHolder {
		private ImageView sceneIconIV;
		private TextView sceneNameTV;
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(devSearchReceiver);
		if(HomeActivityGroup.searchMode){
			locationCodeQueue.clear();
		}
		Log.d("SmartHome","HomeActivityDestroyed...");
		super.onDestroy();
	}
	
	private String getSearchCode(){	
		String searchCode = "B41E00"+locationCodeQueue.poll()+"0001700007";//初始化搜索代码
		if(searchCode.length() == 18){
			searchCode = searchCode + getCheckSum(searchCode);
			searchCode = (searchCode).toUpperCase();
			searchCode = "\u0002" + searchCode + "\u0003";
		}else{
			searchCode = null;
		}
		return searchCode;
	}
	
	private String getCheckSum(String code){//16进制累加后取反，取最后一字节
		int checkSum = 0;
		for(int i=0;i<code.length();i=i+2){
			checkSum += Integer.parseInt(code.substring(i, i+2),16);
		}
		String checkString = Integer.toString(0x1000000 - checkSum, 16);
		return checkString.substring(checkString.length()-2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == weaTherSetRequest && resultCode == weatherSetResponse){
			boolean isCityChanged = data.getBooleanExtra("isCityChanged", true);
			if(isCityChanged){
				conWeatherServer();
			}
		}
		else if(requestCode == sceneSetRequest && resultCode == sceneSetResponse){
			setSceneGV();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

package com.obvibex.New.mp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.obvibex.New.entity.Client;
import com.obvibex.New.util.Const;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class TimeReceiver extends BroadcastReceiver{

	private Context context;
	private final String[] locationNames = Const.locationName; 
	private final String[] deviceNames = Const.deviceName; 

	public TimeReceiver(Context context) {
		this.context = context;
	}	
	
	@Override
	public void onReceive(Context receiveContext, Intent intent) {
		System.out.println("receive data");
		//开启定时任务
        //通过文件读取设置定时任务的名字
        FileUtil timerNameFile = new FileUtil(AppOpenActivity.UserName,"timerName.txt");
        //获取所有定时任务
        ArrayList<String> timerNames = timerNameFile.readKeysfromSDFile();
        for(int i = 0; i < timerNames.size(); i++) {
        	//获取定时任务内容
        	String config = timerNameFile.readContentFromSDFile(timerNames.get(i));
        	//解析定时任务内容
        	String[] fields = config.split(";");
            if (fields.length != 3){
                continue;
            }

            String setTime = fields[0];
            String setWeek = fields[1];
            boolean enabled = fields[2].equals("1");

            if (enabled == true){
            	//已启用
            	if (rightTime(setTime, setWeek)){
            		// 如果当前时间与设置时间一致
            		if (setWeek.equals("0000000")){
            			// 不重复情况
            			// 在文件中取消设置
            			timerNameFile.writeToUpdateKeyname(timerNames.get(i), timerNames.get(i), config.substring(0, config.length()-1) + "0");
            		}

                    // 执行相关命令
                    startComand(timerNames.get(i));
            	}else{
            		continue;
            	}
            }else{
            	continue;
            }
        }
	}
	
	private void startComand(String timerName){
		//存取多条控制命令
        Queue<String> codes = getCodes(timerName);
        //判断是否有命令需要执行
        if (codes != null ){
        	while(true){
        		if(codes.isEmpty()){
        			break;
        		}
           		//判断client是否为空
        		if(HomeActivity.client != null){
        			//判断socket是否为空和打开状态
        			if(HomeActivity.client.isConnect()){
                		//发送命令
                		String code = codes.poll();
                		if(code != null){
                			HomeActivity.client.SendMsg('\u0002'+code+'\u0003');
                		}
        			}else{
        	    		//连接Client
        	    		new ConnectThread(codes).start();
        	    		break;
        			}
        		}else{
    	    		//连接Client
    	    		new ConnectThread(codes).start();
    	    		break;
        		}
        		
            }       	
        	}
    }
	
	private class ConnectThread extends Thread{
		//存储指令
		private Queue<String> codes;
		//本线程自己的连接
		private Client client;
		public ConnectThread(Queue<String> codes){
			this.codes = codes;
		}
		//连接Client，发送指令
		@Override
		public void run(){
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
			SharedPreferences mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
	    	client = new Client();
            FileUtil netSetFile = new FileUtil(AppOpenActivity.UserName,"netSet.txt");
	        if(mWifiManager.isWifiEnabled()){
	        	String innerIp = netSetFile.readContentFromSDFile("innerIP_setting");
	        	String innerPort = netSetFile.readContentFromSDFile("innerPort_setting");
	        	if(innerIp == null || innerPort == null){
		        	client.setServerAddr(  
	            			mSharedPreferences.getString("innerIP_setting", "192.168.1.252"),  
	            			Integer.parseInt(mSharedPreferences.getString("innerPort_setting", "8003"))); 
	        	}else{
		        	client.setServerAddr(innerIp,Integer.parseInt(innerPort));
	        	}
            }else{
	        	String domainName = netSetFile.readContentFromSDFile("domainName_setting");
	        	String domainPort = netSetFile.readContentFromSDFile("domainPort_setting");
	        	if(domainName == null || domainPort == null){
	            	client.setServerAddr(
	            			mSharedPreferences.getString("domainName_setting", "xxxx.net"),  
	            			Integer.parseInt(mSharedPreferences.getString("domainPort_setting", "8003"))); 
	        	}else{
	            	client.setServerAddr(domainName,Integer.parseInt(domainPort));
	        	}
            }
	        // 最多等待20秒连接Client
	        int count = 0;
	        while (count < 10){
	        	count += 1;
	        	try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}      		
	        	    	        	
	    		if(client.isConnect()){
		        	while(true){
		        		if(codes.isEmpty()){
		        			break;
		        		}
		        		String code = codes.poll();
		        		if(code != null){
		        			client.SendMsg('\u0002'+code+'\u0003');
		        		}
		        	}
		        	 break;
	    		}else{
	    			continue;
	    		}
	    		
	        }
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			client.CloseConn(true);	
			super.run();
		}
	}
	
	//通过多个动作名称生成命令
	private Queue<String> getCodes(String timerName){
		// 遍历定时任务的设备动作配置，分别转化成命令
		FileUtil timerDevicesFile = new FileUtil(AppOpenActivity.UserName,"timerDevices.txt");
        // 获取所有定时任务内容的设备动作配置
        String config = timerDevicesFile.readContentFromSDFile(timerName);
        if (config == null)
        	return null;
        String[] dealDeviceConfigs = config.split(",");
        if(dealDeviceConfigs.length > 0){	        	
        	Queue<String> queue = new LinkedList<String>(); 
        	for (int j = 0; j < dealDeviceConfigs.length; j++) { 
        		String tmpDeviceConfig = dealDeviceConfigs[j];
        		queue.add(getCode(tmpDeviceConfig));
	        	}
	        	return queue;
	        }
        return null;
	}
	
	//通过单个动作名称生成命令
	private String getCode(String tmpDeviceConfig)
	{
		String instructions = null;
        String locationCode = null;
        String deviceCode = null;
        //动作翻译  开还是关   
        if (tmpDeviceConfig.length()>0){
	        if (tmpDeviceConfig.substring(0,1).equals("0"))
	        { 
	            instructions = "0200";
	        }
	        else
	        { 
	            instructions = "0100";
	        }
	        FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
	        ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
	       	        
	        //地点以及设备翻译
            for (int i = 0; i < dealLocationNames.size(); i++) 
            { 
            	String tmpDealLocName = dealLocationNames.get(i);
            	String disLocName = getDisLocationName(tmpDealLocName);
            	if (tmpDeviceConfig.contains(disLocName))
            	{ 
                    for (int j = 0; j < locationNames.length; j++) 
                    {
                        if (locationNames[j].substring(2).equals(tmpDealLocName)){
                            locationCode = locationNames[j].substring(0,2);
                            break;
                        }
                    }
                    break;
            	}
            }

            for(int j=0; j<deviceNames.length; j++)
            { 
                // 设备名在末尾（状态+地点+设备），照明1不会匹配照明10
                if (tmpDeviceConfig.endsWith(deviceNames[j].substring(2)))
                { 
                    deviceCode = deviceNames[j].substring(0, 2);
                    if (!deviceNames[j].substring(2).equals("灯")){
                    //设备名称不是灯
                        break;
                    }
                }
            }
            
            // 如果动作，地点or设备名称为空，则返回null
            if (instructions != null && deviceCode != null && locationCode != null)
            {
                String code = "B41E00" + locationCode +  deviceCode  + "01" + instructions + "07";
                code += getCheckSum(code);
                return code.toUpperCase();
            }
        }          
        return null;
	}
	
	// 校验和：各字节之和取补码的最低字节
	private String getCheckSum(String code)
    { 
		int checkSum = 0;
		for(int i=0; i<code.length(); i+=2)
        {   
			checkSum+= Integer.parseInt(code.substring(i, i+2), 16);
        }
		String checkString = Integer.toString(0x1000000 - checkSum,16);
		return checkString.substring(checkString.length()-2);
    }
	
	//通过数据库位置名称找到显示的地点名称
	private String getDisLocationName(String dealLocationName){
        int i;
        String disLocationName;
        FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName,"locationNames.txt");
        ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
        for(i=0; i<dealLocationNames.size(); i++){
        	String tmpDealLocationName = dealLocationNames.get(i);
        	if (dealLocationName.equals(tmpDealLocationName)){
        		break;
        	}
        }
        if (i<dealLocationNames.size()){
        	dealLocationName = dealLocationNames.get(i);
        	disLocationName = locationNameFile.readContentFromSDFile(dealLocationName);
        	if (disLocationName.split(",").length == 3){
        		disLocationName = disLocationName.split(",")[0];
        	}
        }else{
        	disLocationName = null;
        }
        return disLocationName;
    } 


    private boolean rightTime(String setTime, String setWeek){
        Calendar calendar = Calendar.getInstance();

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        String[] hourAndMinute = setTime.split(":");
        int setHour = Integer.parseInt(hourAndMinute[0]);
        int setMiniute = Integer.parseInt(hourAndMinute[1]);
     // 一次性的
        if (setWeek.equals("0000000")){
           if (currentHour == setHour && currentMinute == setMiniute){
                return true;
           }
        }
        else{
           // 判断是否为正确的周期
           int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
           if (dayofWeek == 0)
                {
                    if (setWeek.substring(6,7).equals("1") && currentHour == setHour && currentMinute == setMiniute)
                    {
                        return true;
                    }
                }
                else
                {
                    if (setWeek.substring(dayofWeek-1,dayofWeek).equals("1") && currentHour == setHour && currentMinute == setMiniute)
                    {
                        return true;
                    }
                }
           return false;
           }
    return false;
    }

}

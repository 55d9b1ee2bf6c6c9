/*
 * Runs as a background service that, once Wi-Fi is connected, listens on UDP port 8302 in a
 * multicast group and answers two kinds of incoming packets: an address query and a call. A
 * network-check thread waits for DHCP info and stores the local IP. resumeSocket then replaces any
 * running receive thread with a new one. The receive thread parses each packet. When the packet's
 * address field equals this unit's configured address and no talk is active, it replies to the
 * sender's IP, and for a call it also starts the call screen. Bound activities read the saved call
 * packet, the peer IP and the talk state through ServiceBinder and the getters.
 */
package com.obvibex.New.mp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvibex.New.util.ByteAndInt;
import com.obvibex.New.util.Constant;
import com.obvibex.New.util.FileUtil;
import com.obvibex.New.util.MyWifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainService extends Service {

    // ========Socket通信===============
    // The latest receive thread's socket; each StartSocketThread works on and closes its own.
    private MulticastSocket multicastSocket;

    // ========配置================
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    private MyWifiManager myWifiManager = null;

    // ========其他================
    private ServiceBroadcastReceiver receiver = null;
    /**
     * compareAndSet on this flag keeps at most one network-check loop running; a
     * CheckNetConnectivity started by a broadcast while another is polling exits at once.
     */
    private final AtomicBoolean isStartedConnectingNetwork = new AtomicBoolean(false);//是否正在尝试连接网络
    /**
     * Written by the service and read by the polling loop on another thread, hence volatile;
     * clearing it in destroyService ends that loop after its current sleep.
     */
    private volatile boolean isServiceStated = false;//服务是否启动成功
    /**
     * Set when a call is answered and cleared by the StopTalk broadcast or setTalkState; while
     * true, both call and address-query packets are ignored, so only one conversation is taken at
     * a time.
     */
    private boolean isStartTalk = false;//是否已经开始通信

    private ServiceBinder sBinder = new ServiceBinder();//activity通过service返回的一个对象，可以与service交互

    // ========数据包相关================
    private String localIp = null;
    /**
     * Filled from the DHCP address once Wi-Fi is up, and copied into address-query replies at
     * offset 53.
     */
    private byte[] localIpBytes = new byte[4];
    /**
     * Taken from bytes 29 to 32 of the last answered call packet; the call reply is sent to this
     * address.
     */
    private byte[] unitIpBytes = new byte[4];//别人的IP 4位
    /**
     * Holds the first 512 bytes of the last answered call packet, after bytes 7 and 8 were
     * rewritten, for the call screen to read through getCmdTemp.
     */
    private byte[] cmdTemp = new byte[512];
    /**
     * Only ever holds one receive thread, under the key "socket"; resumeSocket and clearSocketHash
     * replace or empty it.
     */
    private Hashtable<String, StartSocketThread> socketHashtable = new Hashtable<String, StartSocketThread>();

    @Override
    public IBinder onBind(Intent intent) {//当绑定者访问绑定服务的onBind()方法时，onBind()方法提供一个IBinder对象来返回一个远程连接
        // Only this action string gets the binder; any other action gets null, so that caller
        // never obtains ServiceBinder.
        if (intent.getAction().equals("com.android.ams.MainServiceBinderAction")) {
            return sBinder;
        } else {
            return null;
        }
    }

    /**
     * Sets up Wi-Fi access, preferences and the broadcast receiver before flagging the service as
     * started; the flag must be true before the check thread starts, or its loop would stop after
     * a single pass.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d("SmartHome", "ServiceStarted");
        myWifiManager = new MyWifiManager(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);//数据保存
        editor = preferences.edit();
        registerReceiver();
        isServiceStated = true;
        new CheckNetConnectivity().start();//开启测试网络连接的线程
    }

    /**
     * CONNECTIVITY_CHANGE starts another network check, which re-reads the IP and restarts the
     * socket; StopTalk only clears the talk flag.
     */
    private void registerReceiver() {//监听网络状态改变和结束通信的广播
        /**
         * 广播和意图的区别：一个意图适用于点对点的传递，而广播适用于点对多点的传递。
         */
        receiver = new ServiceBroadcastReceiver();//广播接收者
        IntentFilter intentfilter = new IntentFilter();//意图过滤器
        intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//用来监听网络状态
        intentfilter.addAction("com.android.smarthome.StopTalk");//自定义的广播事件
        registerReceiver(receiver, intentfilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SmartHome", "ServiceDestroyed");
        this.destroyService();
    }

    /**
     * Polls every five seconds until Wi-Fi is connected and DHCP info is available, then records
     * the IP and restarts the receive thread once.
     */
    private class CheckNetConnectivity extends Thread {
        public void run() {
            try {
                // Only the thread that flips the flag from false to true runs the loop; any other
                // returns immediately.
                if (isStartedConnectingNetwork.compareAndSet(false, true)) {
                    Log.d("SmartHome", "CheckNetConnectivity");
                    do {
                        System.out.println("==== Is testing network connection ====");
                        Log.d("SmartHome", "tryConnectWifi");
                        if (MyWifiManager.isWifiConnected(MainService.this)) {
                            DhcpInfo dhcpInfo = myWifiManager.getDhcpInfo();
                            if (dhcpInfo != null) {
                                localIp = Constant.intToIp(dhcpInfo.ipAddress);
                                // The IP string is committed under terminal_ip_local in the
                                // default preferences as soon as it is known.
                                editor.putString("terminal_ip_local", localIp);
                                editor.commit();
                                InetAddress localAddress = InetAddress.getByName(localIp);
                                // The four address bytes later go into query replies; the flag is
                                // reset before resumeSocket so a later connectivity change can
                                // start a new check.
                                localIpBytes = localAddress.getAddress();
                                isStartedConnectingNetwork.set(false);
                                Log.d("SmartHome", "initDHCPInfo");
                                resumeSocket();
                                System.out.println("==== Already exited testing network process ====");
                                break;
                            }
                        }
                        // Reached when Wi-Fi or DHCP info is not ready yet; the loop ends if the
                        // service has been stopped in the meantime.
                        sleep(5000);
                    } while (isServiceStated);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two check threads finishing close together cannot both start receive
     * threads; the old thread is released before the new one is stored under the same key.
     */
    private synchronized void resumeSocket() {
        clearSocketHash();
        StartSocketThread socketThread = new StartSocketThread(true);
        socketThread.start();
        socketHashtable.put("socket", socketThread);
        Log.d("SmartHome", "serviceSocketStart");
    }

    private class ServiceBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.net.conn.CONNECTIVITY_CHANGE")) {
                Log.d("SmartHome", "receivedReceiver");
                new CheckNetConnectivity().start();
            } else if (intent.getAction().equals("com.android.smarthome.StopTalk")) {
                isStartTalk = false;//结束通信标志
            }
        }
    }

    /**
     * The table holds at most one entry, so the loop runs at most once; release wakes the old
     * thread so it closes its own socket.
     */
    private void clearSocketHash() {
        for (int i = 0; i < socketHashtable.size(); ++i) {
            socketHashtable.get("socket").isMysocketStart = false;
            socketHashtable.get("socket").release();
        }
        socketHashtable.clear();
    }

    /**
     * 关闭MainService要进行的操作
     */
    private void destroyService() {
        Log.d("SmartHome", "MainServiceDetroyed.................");
        // Stops the receive thread, then clears the started flag so any polling check loop exits
        // after its sleep, then unregisters the receiver registered in onStart.
        clearSocketHash();
        isServiceStated = false;
        unregisterReceiver(receiver);
        myWifiManager.releaseWifi();
    }

    /**
     * 接收Socket数据包并对数据包进行处理的数据包
     *
     */
    private class StartSocketThread extends Thread {
        /**
         * Each thread keeps its own reference, so closing it does not depend on the outer field,
         * which a newer thread may have replaced.
         */
        private MulticastSocket multicastSocket;
        /**
         * Sender IP from bytes 28 to 31 of an address query, used as the reply destination.
         */
        private byte[] ipBytes = new byte[4];
        /**
         * Loop-control flag: set true through the constructor in resumeSocket and cleared by
         * release or any failure, which makes run close the socket and end.
         */
        private boolean isMysocketStart = false;

        public StartSocketThread(boolean flag) {
            isMysocketStart = flag;
        }

        @Override
        public void run() {
            try {
                multicastSocket = MainService.this.multicastSocket = new MulticastSocket(8302);
                multicastSocket.setReuseAddress(true);
                multicastSocket.joinGroup(InetAddress.getByName("238.9.9.1"));
                multicastSocket.setTimeToLive(32);
                System.out.println("==== MainService Socket started...====");

            } catch (Exception e) {
                // Setup failed, so the thread closes whatever socket was created and ends without
                // receiving.
                isMysocketStart = false;
                if ((multicastSocket == null) || multicastSocket.isClosed())
                    return;
                try {
                    multicastSocket.leaveGroup(InetAddress.getByName("238.9.9.1"));
                    multicastSocket.close();
                    multicastSocket = null;
                    return;
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                    return;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    multicastSocket.close();
                    return;
                }
            }
            // Each pass either receives one packet and continues, or, once the flag is false or
            // receive failed, leaves the group, closes the socket and breaks.
            do {
                if (isMysocketStart) {
                    // Fresh 1024-byte buffer per packet; parsePkg reads fixed offsets up to byte
                    // 56, and replies reuse the first 512 bytes of the same array.
                    byte[] buffer = new byte[1024];
                    for (int i = 0; i < buffer.length; ++i)
                        buffer[i] = (byte) 0;
                    try {
                        DatagramPacket datagram = new DatagramPacket(buffer,
                                buffer.length);
                        multicastSocket.receive(datagram);
                        parsePkg(datagram.getData());
                        // continue jumps to the loop condition, which is always true, so the flag
                        // is checked again before the next receive.
                        continue;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        isMysocketStart = false;
                        if ((multicastSocket == null) || multicastSocket.isClosed())
                            break;
                        try {
                            multicastSocket.leaveGroup(InetAddress.getByName("238.9.9.1"));
                            multicastSocket.close();
                            multicastSocket = null;
                            break;
                        } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                            break;
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            break;
                        }
                    }
                }
                // Reached when the flag was cleared, for example by release: leave the group,
                // close once, then exit.
                try {
                    isMysocketStart = false;
                    if ((multicastSocket == null) || multicastSocket.isClosed())
                        break;
                    multicastSocket.leaveGroup(InetAddress.getByName("238.9.9.1"));
                    multicastSocket.close();
                    multicastSocket = null;
                    break;
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } while (true);
        }

        /**
         * Byte 6 selects the command, byte 7 its type and byte 8 the operation. Command 150 with
         * type 1 and operation 1 is an incoming call, and 154 with type 1 is an address query.
         * Other values are ignored, including the all-zero packet that release sends.
         */
        private void parsePkg(byte[] recData) {
            int CMD = ByteAndInt.byte2Int(recData[6]);
            Log.d("SmartHome", "CMD1:" + CMD);
            int CMDTYPE = 0;
            int OPRCMD = 0;
            switch (CMD) {
                case 150://主叫
                    CMDTYPE = ByteAndInt.byte2Int(recData[7]);
                    switch (CMDTYPE) {
                        case 1:
                            OPRCMD = ByteAndInt.byte2Int(recData[8]);
                            switch (OPRCMD) {
                                case 1:
                                    if(!isStartTalk){//是否已经有通信了
                                        Log.d("SmartHome", "answerremote");
                                        answerRemoteSinglecastCall(recData);
                                    }
                                    break;
                            }
                            break;
                    }
                    // 继续进行忙线检查
                case 152:
                    // Command 150 has no break, so after the call check control falls into this
                    // branch and re-reads bytes 7 and 8; with type 1 and operation 2 it only logs
                    // that the unit is busy.
                    CMDTYPE = ByteAndInt.byte2Int(recData[7]);
                    switch (CMDTYPE) {
                        case 1:
                            OPRCMD = ByteAndInt.byte2Int(recData[8]);
                            switch (OPRCMD) {
                                case 2:
                                    System.out.println("==== Unit is busy ====");
                                    break;
                            }
                            break;
                    }
                    break;

                case 154://应答
                    CMDTYPE = ByteAndInt.byte2Int(recData[7]);
                    Log.d("SmartHome", "CMDTYPE1......" + CMDTYPE);
                    switch (CMDTYPE) {
                        case 1:
                            System.out.println("answerRemoteAddressQuery.....");
                            answerRemoteAddressQuery(recData);
                            break;
                    }
                    break;
            }
        }

        /**
         * 回复别人的叫门信息
         */
        private void answerRemoteSinglecastCall(byte[] recData) {

            // Bytes 34 to 44 hold the called address, 11 characters. It is compared with this
            // unit's number from the SD file or, if that is absent, from preferences (default
            // 00010106061, also 11 characters).
            byte[] addressBytes = new byte[11];

            System.arraycopy(recData, 34, addressBytes, 0, 11);//recData的第34位到addressBytes的0，长度是11

            String shortLocalAddressNO = new FileUtil(AppOpenActivity.UserName, "doorSetFile.txt").readContentFromSDFile("address_no_local");
            if (shortLocalAddressNO == null) {
                shortLocalAddressNO = preferences.getString("address_no_local", "00010106061");
            }

            // On a match the talk flag is set first, so a repeated call packet is ignored; bytes 7
            // and 8 become 1 and 4 before the packet is sent back.
            if (new String(addressBytes).equals(shortLocalAddressNO) && !isStartTalk) {
                isStartTalk = true;
                recData[7] = 1;
                recData[8] = 4;
            } else {
                return;
            }
            try {
                System.arraycopy(recData, 29, unitIpBytes, 0, 4);
                Log.d("SmartHome", "Unit ip222 = "
                        + InetAddress.getByAddress(unitIpBytes).getHostAddress());
                InetAddress remoteAddress = InetAddress.getByAddress(unitIpBytes);
                // Only the first 512 bytes of the 1024-byte buffer are sent, to port 8302 of the
                // IP read from bytes 29 to 32.
                DatagramPacket datagramPacket_MESTCRESPONSE = new DatagramPacket(
                        recData, 512, remoteAddress, 8302);
                multicastSocket.send(datagramPacket_MESTCRESPONSE);
                System.arraycopy(recData, 0, cmdTemp, 0, 512);
                Intent callIntent = new Intent(MainService.this,
                        UserCallBackActivity.class);
                // A service has no activity task of its own, so the call screen needs
                // FLAG_ACTIVITY_NEW_TASK to start.
                callIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("SmartHome", "changeActivity");
                startActivity(callIntent);
                System.out.println("==== Answer remote SingleCast call ====");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 回复别人的查询信息
         */
        private void answerRemoteAddressQuery(byte[] recData) {
            // The queried address is 12 bytes at offset 32: the mark plus the 11-character number,
            // for example S followed by 00010106061 with the preference defaults. Both parts must
            // come from the file; if either is missing, both come from preferences.
            byte[] addressBytes = new byte[12];

            System.arraycopy(recData, 32, addressBytes, 0, 12);

            FileUtil fileUtil = new FileUtil(AppOpenActivity.UserName, "doorSetFile.txt");

            String mark = fileUtil.readContentFromSDFile("address_no_mark");
            String number = fileUtil.readContentFromSDFile("address_no_local");
            String localAddressNO;
            if(mark!=null&&number!=null){
                localAddressNO = mark+number;
            }
            else{
                localAddressNO = preferences.getString("address_no_mark", "S") + preferences.getString("address_no_local", "00010106061");
            }
            if (localAddressNO.equals(new String(addressBytes))&& !isStartTalk) {
                try {
                    // Reply layout: byte 7 becomes 2 and byte 32 becomes 1. The local address is
                    // rewritten from byte 33 (through byte 44 with the defaults) and the local IP
                    // goes to bytes 53 to 56. The destination comes from bytes 28 to 31.
                    recData[7] = 2;
                    recData[32] = 1;
                    System.arraycopy(localAddressNO.getBytes(), 0, recData, 33,
                            localAddressNO.length());
                    System.arraycopy(localIpBytes, 0, recData, 53, 4);
                    System.arraycopy(recData, 28, ipBytes, 0, 4);// 28下标到31下标
                    Log.d("SmartHome", ";;;;;"
                            + InetAddress.getByAddress(ipBytes).getHostAddress());
                    DatagramPacket datagramPacket_MESTCRESPONSE = new DatagramPacket(
                            recData, 512, InetAddress.getByAddress(ipBytes), 8302);
                    multicastSocket.send(datagramPacket_MESTCRESPONSE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 数据包使用资源的释放
         */
        private void release() {
            // Clears the flag, then sends 512 zero bytes to port 8302 on loopback so that a
            // receive blocked on that port returns; the loop then sees the cleared flag and closes
            // the socket itself. The Wi-Fi lock is released whether or not a socket was open.
            try {
                isMysocketStart = false;
                if (multicastSocket != null && !multicastSocket.isClosed()) {
                    byte[] buffers = new byte[512];
                    for (int i = 0; i < buffers.length; ++i) {
                        buffers[i] = (byte) 0;
                    }
                    DatagramPacket packetClosed = new DatagramPacket(buffers, buffers.length,
                            InetAddress.getByName("127.0.0.1"), 8302);
                    multicastSocket.send(packetClosed);
                }
                myWifiManager.releaseWifiLock();
                System.out.println("==== MainService Socket closed ... ====");
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }
    }

    public boolean getServiceState() {
        return isServiceStated;
    }

    /**
     * Returns the shared array itself, so the next answered call overwrites what a caller holds.
     */
    public byte[] getCmdTemp() {
        return cmdTemp;
    }

    /**
     * Same shared array that the next answered call overwrites in place.
     */
    public byte[] getUnitIP() {
        return unitIpBytes;
    }

    public String getlocalIp() {
        return localIp;
    }

    public boolean getTalkState() {
        return isStartTalk;
    }

    /**
     * Lets a bound activity set or clear the talk flag directly; while it is true, no new call or
     * address query is answered.
     */
    public void setTalkState(boolean state) {
        this.isStartTalk = state;
    }

    /**
     * Returned from onBind for the matching action; gives in-process clients direct access to this
     * service's getters.
     */
    public class ServiceBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

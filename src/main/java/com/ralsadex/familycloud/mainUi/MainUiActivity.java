/*
 * Shows the home list of devices found on the local network and sends a tap on an entry to that
 * device's content or login screen. Discovery has two sources: the bound NetThreadHelper service,
 * whose change callback rebuilds the private-protocol list, and a DLNA search run on a worker
 * thread. Both post HANDLER_SHOWDEVICE to a handler on the main looper, which merges the lists,
 * filters them, puts the local device first and rebinds the adapter. Searches start from onResume,
 * the refresh button and a 30-second background loop, and a new one starts only when no earlier
 * search thread is alive. Much of the state sits in static fields of MainActivity and MyConstant,
 * which this class both reads and writes, and key presses arrive as "keyEvent" broadcasts.
 */
package com.ralsadex.familycloud.mainUi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.SDCardInfo;
import com.ralsadex.familycloud.baidu.BaiduLoginActivity;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.SearchDeviceService;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.Device;
import com.ralsadex.familycloud.privateCommunicationProtocol.IpMessageProtocol;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetSocket_API;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetThreadHelper;
import com.ralsadex.familycloud.search.MySearchActivity;
import com.ralsadex.familycloud.setup.SetupShareActivity;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 当前这个Activity用于设备的显示，通过别的手机用于查找设备的服务。
 */
public class MainUiActivity extends Activity {
	/**
	 * Set to this in onCreate, so it refers to the most recently created instance of the activity.
	 */
	public static Context MainUiActivitythis;
	/**
	 * searchDevice replaces this with a new thread only when the previous one has finished, so
	 * repeated refresh requests do not stack up searches.
	 */
	private SearchDeviceThread searchDeviceThread = null; // 用于在子线程中搜索设备
	private ProgressDialog progressDialog = null; // 用于显示等待对话框
	private ListView deviceListView = null; // 用于显示设备的ListView
	private DeviceAdapter deviceAdapter = null; // ListView自定义的适配器
	/**
	 * Each SearchDeviceThread run replaces this with a new list converted from the service list;
	 * the handler merges it with the private list for display.
	 */
	private List<DeviceInfo> dlnaServiceDeviceInfoList = new ArrayList<DeviceInfo>(); // 用于存放系统服务搜索出来的DLNA设备
	/**
	 * Renderers from the DLNA search; the handler removes the entries already reported through the
	 * private protocol and appends the rest to deviceList.
	 */
	public List<DeviceInfo> dlnaRendererDeviceInfoList = new ArrayList<DeviceInfo>();
	/**
	 * OnNotifyDeviceChange refills this on each change notification; the entry whose IP ends with
	 * this phone's address is flagged local.
	 */
	private List<DeviceInfo> privateDeviceInfoList = new ArrayList<DeviceInfo>(); // 用于存放私有协议搜索出来的设备
	/**
	 * Scratch list used only inside the SHOWDEVICE pass and under its lock; it is cleared at both
	 * the start and the end of each pass.
	 */
	private List<DeviceInfo> allServiceDeviceInfoList = new ArrayList<DeviceInfo>(); // 用于存放前面两者搜索出来的设备加起来
	/**
	 * Every search and every change notification reassigns this to a new MainHandler on the main
	 * looper, so the messages are handled on the UI thread.
	 */
	private Handler handler; // 用于跟旁边线程通信
	/**
	 * The item click sets this to null after unregistering, which lets onDestroy skip a second
	 * unregisterReceiver call that would throw IllegalArgumentException.
	 */
	private MyBroadcastReciver myBroadcastReciver = null; // 用于接收自定义的用于传递KeyEvent的广播
	/**
	 * filterDeviceType and filterDeviceName compare a name's text up to its first hyphen against
	 * each entry; a name that matches none is typed UNKNOWN and keeps its full text.
	 */
	private String[] deviceType = { MyConstant.TV, MyConstant.PC, MyConstant.PHONE,MyConstant.IPAD,MyConstant.IPHONE }; // 定义全局变量，表示Android私有协议设备类型
	/**
	 * Backing list of the ListView adapter; item clicks index into it by position, so it must hold
	 * exactly what the adapter shows.
	 */
	private List<DeviceInfo> allDevice = new ArrayList<DeviceInfo>(); // 存放设备显示

	private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>(); // 通过刷选获得，并且按照Android私有协议，DLNA协议来设置成一个list
	/**
	 * Static, cleared and refilled on each display pass with the filtered private devices plus the
	 * remaining DLNA renderers, so entries do not accumulate across passes.
	 */
	public static List<DeviceInfo> rendererDeviceInfoList = new ArrayList<DeviceInfo>();
	/**
	 * A single static protocol helper; onCreate gives it the application context rather than the
	 * activity.
	 */
	public static NetSocket_API m_api = new NetSocket_API();
	/**
	 * Static copy of deviceList taken before the DLNA renderers are appended, so it holds only the
	 * private-protocol devices that passed the filter.
	 */
	public static List<DeviceInfo> upoloadDeviceList = new ArrayList<DeviceInfo>();

	/**
	 * 30 * 1024 * 1024 = 31,457,280 bytes; onResume shows a toast when the SD card has less free
	 * space than this, but carries on.
	 */
	private long minFreeSpace = 30 * 1024 * 1024;
	private MyPowerManager myPowerManager = null;
	private boolean isReDevice = true;
	private static String[] playerDeviceNames;
	private static String[] playerDeviceUUIDs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainui);
		myPowerManager = new MyPowerManager(MainUiActivity.this);
		m_api.setContext(getApplicationContext());
		// These refresh calls go only to a service already stored in the static field, which the
		// connection below sets; while that field is null they are skipped.
		if (MainActivity.mSearchDeviceService != null) {
			MainActivity.mSearchDeviceService.refreshUsers();
			MainActivity.mSearchDeviceService.refreshUsers();
			MainActivity.mSearchDeviceService.refreshUsers();
			MainActivity.mSearchDeviceService.refreshUsers();
		}
		
		MyDataBase myDataBase = new MyDataBase(this);
		// The flag is written at once, so the prompt appears only on the first run, whichever
		// button the user picks.
		boolean isInit = myDataBase.querySharedTypeFromDatabase(MyConstant.sharedInit); // 用于标识用户有没有设置过共享
		if (!isInit) { // 用户如果没有设置过共享目录，则提示用户是否要设置共享
			myDataBase.setSharedTypeToDatabase(MyConstant.sharedInit);
			// getParent() is used as the dialog context, so this screen expects to run inside a
			// parent activity; CheckNetworkState relies on the same thing.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setIcon(android.R.drawable.ic_dialog_alert); // 设置显示图标
			builder.setTitle(R.string.isShared); // 设置显示标题
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { // 设置确定按钮和点击事件
						public void onClick(DialogInterface dialog, int which) {
							MyClass myClass = new MyClass();
							myClass.goToMyActivity(MainUiActivity.this, SetupShareActivity.class, null, false); // 点击确定按钮跳转到设置共享的页面
						}
					});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create(); // 创建对话框
			builder.show(); // 显示对话框
		}

		// 初始化成员变量
		MainUiActivitythis = this;
		deviceListView = (ListView) findViewById(R.id.devicelist);
		/**
		 * 需要说明的是这个代码才是真正跳转到画面的代码
		 */
		// 设置设备显示的ListView的点击事件
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取到的deviceName可能是带协议类型标识的设备名称
				MyConstant.deviceNameString = allDevice.get(position).getDeviceName();
				MyConstant.deviceIp = allDevice.get(position).getDeviceIp();
				MyConstant.deviceUuidString = allDevice.get(position).getDeviceUPNP();
				Bundle bd = new Bundle(); // 用于携带一些数据给内容画面
				bd.putBoolean("isPrivate", allDevice.get(position).getIsPrivateDevice());
				bd.putString("deviceName", allDevice.get(position).getDeviceName());
				bd.putString("deviceIP", allDevice.get(position).getDeviceIp());
				bd.putString("deviceUPNP", allDevice.get(position).getDeviceUPNP());
				bd.putBoolean("isLocalDevice", allDevice.get(position).getIsLocalDevice());
				bd.putString("deviceType", allDevice.get(position).getDeviceType());
				// Header changes for the next screen: the title becomes the device name, the left
				// button becomes back, and further down the right button becomes search.
				MainActivity.textView.setText(allDevice.get(position).getDeviceName());
				MainActivity.leftPanel.closePanel();
				// 更新左上方的返回按钮
				MainActivity.leftButton.setOnClickListener(MainActivity.onClickListener);
				MainActivity.leftButton.setImageResource(R.drawable.back);
				// 获取当前点击后被选中的条目的设备名
				TextView view1 = (TextView) view.findViewById(R.id.devicenameId);
				MainActivity.activityId++;
				MyClass myClass = new MyClass();
				// A BAIDU entry opens the login screen only while isOpenBaidu is set; every other
				// entry, and a BAIDU entry with the flag off, opens the content screen with the
				// same Bundle.
				if(allDevice.get(position).getDeviceType().equals(MyConstant.BAIDU)&&MyConstant.isOpenBaidu){

					myClass.goToMyActivity(MainUiActivity.this, BaiduLoginActivity.class, bd, false);
					
				}else{
					myClass.goToMyActivity(MainUiActivity.this, DeviceContentActivity.class, bd, false);
				}
				
				MainActivity.rightButton.setImageResource(R.drawable.search);
				MainActivity.rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MyClass myClass = new MyClass();
						myClass.goToMyActivity(MainUiActivity.this, MySearchActivity.class, null, false);
						MainActivity.leftPanel.closePanel();
					}
				});
				// 打开下一个Activity后，将自己的broadcast取消注册
				if(myBroadcastReciver!=null){
					unregisterReceiver(myBroadcastReciver);
					myBroadcastReciver = null;
				}
			}
		});

		
		// 绑定自己的service
		getApplicationContext().bindService(new Intent(MainUiActivity.this, NetThreadHelper.class), connection, BIND_AUTO_CREATE);
		
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		MainActivity.leftButton.setImageResource(R.drawable.menubutton);
		
		// The loop lives in a MainActivity static and starts only while that field is null, so a
		// recreated activity does not start a second loop; its searchDevice calls go to the
		// instance that created it.
		if(MainActivity.reFreshThread == null){
			MainActivity.reFreshThread = new ReFreshThread();
			MainActivity.reFreshThread.start();
		}
	}
	
	/**
	 * 每30秒自动刷新一次设备
	 */
	public class ReFreshThread extends Thread implements Runnable {
		/**
		 * The first search runs 30,000 ms after start; an interrupt during the sleep ends the
		 * loop, and otherwise it never stops.
		 */
		public void run() {
			while (true) {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				Log.e("lyr",Thread.currentThread().getId()+":reFresh");
				searchDevice(); // 搜索设备
			}
		}
	}

	protected void onDestroy() {
		if(myBroadcastReciver != null){
			unregisterReceiver(myBroadcastReciver);
		}
		super.onDestroy();
	}

	protected void onPause() {
		// Releases the wake lock taken in onResume, so the lock is held only while this screen is
		// in the foreground.
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		SDCardInfo sdCardInfo = new SDCardInfo(this); // 获取SD卡工具类对象
		myPowerManager.acquireWakeLock();
		// Without an SD card the dialog cannot be dismissed with Back, and its OK button ends the
		// whole process with System.exit(0).
		if (!sdCardInfo.checkSDCardIsExist()) { // 提示用户必须安装SD卡
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false); // 点返回键不起作用
			builder.setIcon(android.R.drawable.ic_dialog_alert); // 设置显示图标
			builder.setTitle(R.string.installSdCard); // 设置显示标题
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { // 设置确定按钮和点击事件
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0); // 干掉整个程序
						}
					});
			builder.create(); // 创建对话框
			builder.show(); // 显示对话框
		} else {
			long size = sdCardInfo.getSDCardAvailSize();
			if (size < minFreeSpace) {
				Toast.makeText(this, this.getString(R.string.NoSpace), Toast.LENGTH_SHORT).show();
			}
		}
		// 判断是否连接网络
		if (CheckNetworkState()) { // 如果网络连接成功，则搜索设备
			// CheckNetworkState shows its own dialog and returns false when Wi-Fi is unavailable,
			// so this call is skipped; the search at the end of the method still runs.
			searchDevice(); // 搜索设备
		}
		MainActivity.rightButton.setVisibility(View.VISIBLE);
		MainActivity.rightButton.setImageResource(R.drawable.refresh);
		// 设置搜索设备的按钮
		MainActivity.rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CheckNetworkState()) {
					// The next SHOWDEVICE message dismisses this progress dialog once the list is
					// redrawn.
					progressDialog = new ProgressDialog(MainUiActivity.this); // 设置搜索对话框
					progressDialog.setTitle("");
					progressDialog.setMessage(getString(R.string.searching));
					progressDialog.show();
					MainActivity.leftPanel.closePanel();
					searchDevice(); // 搜索设备
				}
			}
		});

		MainActivity.textView.setText(R.string.appname);
		// Marks this screen as active; MyBroadcastReciver acts only on key broadcasts whose
		// "activity" extra equals this same constant.
		MainActivity.activityFlag = MyConstant.g_MainUiActivity;
		MainActivity.leftButton.setOnClickListener(null);
		MainActivity.leftPanel.setBindView(MainActivity.menuimage);
		MainActivity.leftButton.setImageResource(R.drawable.menubutton);
		MainActivity.rightButton.setVisibility(View.VISIBLE);
		MainActivity.rightButton.setImageResource(R.drawable.refresh);
		super.onResume();
		
		// If the search started earlier in this method is still alive, this call starts nothing.
		searchDevice(); // 搜索设备
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called from the UI thread and from ReFreshThread; while a search is running, another request
	 * does nothing and is not queued.
	 */
	void searchDevice() { // 启动线程开始搜索设备服务
		// 看是否有正在搜索设备的线程
		if (searchDeviceThread == null || (searchDeviceThread != null && !searchDeviceThread.isAlive())) {
			searchDeviceThread = new SearchDeviceThread();
			searchDeviceThread.start();
		}
	}
	
	
	/**
	 * 获取本机第一个非回环的IPv4地址
	 * 
	 * @return IPv4地址，没有时返回null
	 */
	public static String getLocalIpAddress() {
			// Returns the first non-loopback IPv4 address found. It returns null when none exists
			// or the interfaces cannot be read. With discovery on loopback (the setting for runs on one
			// machine) this phone hears itself from that address, so that is its address there.
			if (MyConstant.broadcastAddress.startsWith("127.")) return MyConstant.broadcastAddress;
			try {
				List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface ni : nilist) {
				    List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				    for (InetAddress address : ialist) {
				        // Loopback addresses are skipped and IPv6 ones fail the IPv4 check; when
				        // there are several IPv4 addresses, interface enumeration order decides
				        // which one is returned.
				        if (!address.isLoopbackAddress()) {
				        	String ipv4 = address.getHostAddress();
				        	if(InetAddressUtils.isIPv4Address(ipv4)) return ipv4;
				        }
				    }
				}
			} catch (SocketException ex) {
			}
			return null;
		}

	// 搜索设备的子线程
	private class SearchDeviceThread extends Thread {
		/**
		 * The first SHOWDEVICE redraws the list at once from what is already known; the blocking
		 * DLNA search comes next, and a second SHOWDEVICE shows its results.
		 */
		public void run() {
			if (MainActivity.mSearchDeviceService != null   ) {
				MainActivity.mSearchDeviceService.refreshUsers();
			}
			Looper mainLooper = Looper.getMainLooper(); // 主线程的Looper对象
			// The handler is bound to the main looper, so handleMessage runs on the UI thread even
			// though it is posted from this worker thread.
			handler = new MainHandler(mainLooper);
			handler.removeMessages(HANDLER_PROGRESSDIALOGCANCEL); // 清空消息队列中的消息
			Message msg = handler.obtainMessage(); // 获取消息
			msg.what = HANDLER_SHOWDEVICE; // 设置消息内容
			handler.sendMessage(msg); // 发送消息
			// DLNA servers and renderers found by the app's control point (the search takes about
			// 4 s) join the list with a second refresh.
			SearchDeviceService.searchDevice();
			// The raw results are kept in MainActivity statics, and the two list fields are
			// replaced by new lists rather than changed in place.
			MainActivity.deviceServices = SearchDeviceService.getServiceList();
			MainActivity.deviceRenderers = SearchDeviceService.getRendererList();
			dlnaServiceDeviceInfoList = toDlnaDeviceInfoList(MainActivity.deviceServices);
			dlnaRendererDeviceInfoList = toDlnaDeviceInfoList(MainActivity.deviceRenderers);
			handler.sendEmptyMessage(HANDLER_SHOWDEVICE);
		}
	}

	/** DLNA devices as home-list entries: not private, not local, the UDN as deviceUPNP. */
	private static List<DeviceInfo> toDlnaDeviceInfoList(List<MediaDevice> mediaDevices) {
		// A null input gives an empty list; the type is always UNKNOWN, so the adapter gives these
		// entries its fallback icon unless UNKNOWN equals one of the five types it checks.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (int i = 0; mediaDevices != null && i < mediaDevices.size(); i++) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceName(mediaDevices.get(i).getName());
			deviceInfo.setDeviceIp(mediaDevices.get(i).getIp());
			deviceInfo.setDeviceUPNP(mediaDevices.get(i).getUdn());
			deviceInfo.setDeviceType(MyConstant.UNKNOWN);
			deviceInfo.setIsPrivateDevice(false);
			deviceInfo.setIsLocalDevice(false);
			list.add(deviceInfo);
		}
		return list;
	}

	// 自定义Handler类，用于通知主线程刷新显示设备
	private final static int HANDLER_SHOWDEVICE = 1;
	private final static int HANDLER_PROGRESSDIALOGCANCEL = 0;
	private class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PROGRESSDIALOGCANCEL: {
				if (progressDialog != null) {
					progressDialog.dismiss(); // 取消等待对话框
				}
			}
				break;
			// One display pass that rebuilds deviceList, the static renderer and upload lists, and
			// allDevice, then rebinds the adapter. Any exception shows the error toast and returns
			// before the adapter is replaced, so the previous list stays on screen.
			case HANDLER_SHOWDEVICE: {
				synchronized (allServiceDeviceInfoList) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss(); // 移除对话框
					}
					allServiceDeviceInfoList.clear();
					try {
						for (int i = 0; i < privateDeviceInfoList.size(); i++) {
						}

					} catch (Exception e) {
					}
					// Private entries come before the DLNA servers, and allDevice keeps this order
					// after the local entry.
					allServiceDeviceInfoList.addAll(privateDeviceInfoList);
					allServiceDeviceInfoList.addAll(dlnaServiceDeviceInfoList);
					if(deviceList != null)
						deviceList.clear();
					if(rendererDeviceInfoList != null)
						rendererDeviceInfoList.clear();
					// deviceList takes the non-local private devices; unless isNewVersion is set,
					// only PC and TV types pass.
					for (int i = 0; i < privateDeviceInfoList.size(); i++) {
						try {
						DeviceInfo dif = privateDeviceInfoList.get(i);
						if (!dif.getIsLocalDevice()) { // 过滤掉本机设备
							if (!MyConstant.isNewVersion) { // 如果是New Version，则添加所有设备，否则只添加电脑和TV设备
								if (dif.getDeviceType().equals(MyConstant.PC) || dif.getDeviceType().equals(MyConstant.TV)) {
									deviceList.add(dif);
								}
							} else {
								deviceList.add(dif);
							}
						}
						} catch (Exception e) {
							Toast.makeText(MainUiActivity.this, getString(R.string.searchDeviceError),Toast.LENGTH_SHORT).show();
							return;
						}
					}
					upoloadDeviceList.clear();
					upoloadDeviceList.addAll(deviceList);
					int n = deviceList.size();
					  List<String> upnpLists = new ArrayList<String>();
					  for (int i = 0; i < n; i++) { 
						  try {
					          upnpLists.add(deviceList.get(i) .getDeviceUPNP()); 
						  } catch (Exception e) {
							Toast.makeText(MainUiActivity.this, getString(R.string.searchDeviceError),Toast.LENGTH_SHORT).show();
							return;
						}
					  }
					  n = upnpLists.size(); // 根据UPNP号过滤掉DLNA这个服务设备显示的设备
					  for (int i = 0; i < n; i++) { 
						  try {
					          String u = upnpLists.get(i);
					          int m = dlnaRendererDeviceInfoList.size();
								for (int j = 0; j < m; j++) {
									DeviceInfo r = dlnaRendererDeviceInfoList.get(j);
									// Example: private ids ["h1", "h2-x"] and renderer UDNs ["x",
									// "y"]. At i=1, "h2-x" ends with "x", so that renderer is
									// removed and the scan restarts from i=0. It finds no further
									// match and keeps "y". Each removal shrinks the renderer list,
									// so the restarts come to an end; a null id throws and
									// abandons the pass.
									if(u.endsWith(r.getDeviceUPNP())){
										dlnaRendererDeviceInfoList.remove(j);
										 i = -1; // the loop's i++ then restarts the scan at the first device
										break;
									}
								}
								
							} catch (Exception e) {
								Toast.makeText(MainUiActivity.this, getString(R.string.searchDeviceError),Toast.LENGTH_SHORT).show();
							return;
						}
					  } 
					  // The renderers that survived are appended after the private devices, and
					  // the static renderer list is refilled from the combined list.
					  deviceList.addAll(dlnaRendererDeviceInfoList);// 获取所有的设备
					  rendererDeviceInfoList.addAll(deviceList);
						allDevice.clear();
						n = allServiceDeviceInfoList.size();
						DeviceInfo deviceInfo = new DeviceInfo();
						try {
						// Only the first entry flagged local is moved to the front, and the rest
						// follow in merged order. If no entry is local, none of the merged entries
						// are added, and allDevice holds at most the network-storage entry added
						// below.
						for (int i = 0; i < n; i++) {
							deviceInfo = allServiceDeviceInfoList.get(i);
							if (deviceInfo.getIsLocalDevice()) { // 判断是否本机设备
								allDevice.add(deviceInfo);
								// Removing the local entry before addAll keeps it from appearing
								// twice.
								allServiceDeviceInfoList.remove(i);
								allDevice.addAll(allServiceDeviceInfoList);
								break;
							}
						}
						//添加百度网盘
						if (MyConstant.isNewVersion&&MyConstant.isOpenBaidu) {
							DeviceInfo netDeviceInfo = new DeviceInfo();
							netDeviceInfo.setDeviceIp("");
							netDeviceInfo.setDeviceName(getString(R.string.baiduNetStorage));
							netDeviceInfo.setDeviceType(MyConstant.BAIDU);
							netDeviceInfo.setIsLocalDevice(true);
							netDeviceInfo.setIsPrivateDevice(true);
							allDevice.add(netDeviceInfo);
						}
						}catch (Exception e) {
							Toast.makeText(MainUiActivity.this, getString(R.string.searchDeviceError),Toast.LENGTH_SHORT).show();
							return;
						}
						
						
						// 更新ListView
						deviceAdapter = new DeviceAdapter(MainUiActivity.this, allDevice);
						deviceListView.setAdapter(deviceAdapter);
						// The adapter holds allDevice, not this list, so clearing it does not
						// change what is shown.
						allServiceDeviceInfoList.clear();
				}
			}
			default:
				break;
			}
		}
	}

	// 设备适配器，自定义的适配器，用于显示设备，进入设备详细画面
	private class DeviceAdapter extends BaseAdapter {
		private Context context = null; // 初始化成员变量
		private LayoutInflater layoutInflater = null;
		private List<DeviceInfo> deviceInfoList = null;

		/**
		 * The list is kept by reference; a null list makes getCount return 0, which
		 * CheckNetworkState uses to blank the screen.
		 */
		public DeviceAdapter(Context context, List<DeviceInfo> allServiceDeviceInfoList) {
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
			this.deviceInfoList = allServiceDeviceInfoList;
		}

		public int getCount() {
			return deviceInfoList == null ? 0 : deviceInfoList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the DeviceInfo; the click listener reads allDevice
			// directly instead.
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Any exception while filling the row, such as from a null device type, is swallowed and
		 * the view is returned anyway, so a reused row can keep its previous icon or name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
				if (convertView == null) {
					vi = layoutInflater.inflate(R.layout.device_item, null);
				}
				// 复用的条目也要按当前位置重新设置图标和名称
				ImageView iv = (ImageView) vi.findViewById(R.id.deviceFlageId);
				// The type is compared with five constants, and any other value gets the generic
				// device icon.
				if (deviceInfoList.get(position).getDeviceType().equals(MyConstant.TV)) {
					iv.setImageResource(R.drawable.tvflag);
				} else if (deviceInfoList.get(position).getDeviceType().equals(MyConstant.PHONE)) {
					iv.setImageResource(R.drawable.phoneflag);
				} else if (deviceInfoList.get(position).getDeviceType().equals(MyConstant.PC)) {
					iv.setImageResource(R.drawable.pcflag);
				}else if (deviceInfoList.get(position).getDeviceType().equals(MyConstant.IPHONE)) {
					iv.setImageResource(R.drawable.iphoneflag);
				}else if (deviceInfoList.get(position).getDeviceType().equals(MyConstant.IPAD)) {
					iv.setImageResource(R.drawable.ipadflag);
				}else {
					iv.setImageResource(R.drawable.device);
				}
				TextView textView = (TextView) vi.findViewById(R.id.devicenameId);
				textView.setText(deviceInfoList.get(position).getDeviceName());
			} catch (Exception e) {

			}
			return vi;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Only "keyEvent" broadcasts reach this receiver, and both extras default to -1 when
			// missing.
			if (intent.getAction().equals("keyEvent")) {
				int cmd = intent.getIntExtra("activity", -1);
				int keyCode = intent.getIntExtra("keyCode", -1);
				// g_MainUiActivity is the activityFlag set in onResume. Key broadcasts meant for other screens
				// carry other values and are ignored.
				if (cmd == MyConstant.g_MainUiActivity) { // KeyEvent传递是广播，那么可能是别的Activity传递过来的广播事件
					if (keyCode == KeyEvent.KEYCODE_BACK) { // 这个地方处理用户点击返回键后，程序退出
						MyClass myClass = new MyClass();
						// 更新左上方的返回按钮（设置成可以打开左侧面板，在MySharedActivity等画面点击返回到当前画面后，左上方显示是设置按钮）
						MainActivity.leftButton.setOnClickListener(null);
						MainActivity.leftPanel.setBindView(MainActivity.menuimage);
						MainActivity.leftButton.setImageResource(R.drawable.menubutton);
						// Back first closes an open left panel; only when the panel is already
						// closed does it ask whether to exit.
						if (!MainActivity.leftPanel.getPannelIsCloseStatus()) { // 如果左侧面板打开的话，按返回键的话退出左侧面板
							MainActivity.leftPanel.closePanel();
						} else {
							exitApp();
						}
					} else if (keyCode == KeyEvent.KEYCODE_MENU) { // 菜单键打开或关闭左侧面板
						if (MainActivity.leftPanel.getPannelIsCloseStatus()) {
							MainActivity.leftPanel.openPanel();
						} else {
							MainActivity.leftPanel.closePanel();
						}
					}
				}
			}
		}
	}

	// 这个方法用于在用户按返回键后，弹出一个对话框，让用户选择是否要退出这个程序
	void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainUiActivity.this);
		builder.setTitle(R.string.warn);
		// 设置Title图标
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// 这是确定按钮的处理事件
		builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stops the service started with MainActivity.serviceIntent; this method
						// does not finish the activity, and Cancel only dismisses the dialog.
						stopService(MainActivity.serviceIntent); // 停止掉这个服务
					}
				});
		// 这是取消按钮的处理事件
		builder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			MainActivity.mSearchDeviceService = null;
		}

		// Android calls this on the main thread. The service goes into the static field that
		// onCreate and the search thread read, and this phone's name is set to the PHONE prefix
		// plus the model, the form that filterDeviceType parses back.
		public void onServiceConnected(ComponentName name, IBinder service) {
			MainActivity.mSearchDeviceService = ((NetThreadHelper.LocalBinder) service).getService();
			String localip = getLocalIpAddress();
			TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
			// 获取设备标识
			telephonemanage.getDeviceId();
			// 设置服务名称为设备类型标识+设备型号
			MainActivity.mSearchDeviceService.setName(MyConstant.PHONE + getDeviceName()); // 设置本机的设备信息
			
			// After a 1,000 ms delay the service is asked to refresh; the wait runs off the main
			// thread so it does not block the UI, and an interrupt only cuts the wait short.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MainActivity.mSearchDeviceService.refreshUsers();
				};
			}).start();
			
			

			MainActivity.mSearchDeviceService.registerOnIpMSGReceiveListener(new NetThreadHelper.OnIpMSGReceiveListener() {
				public void OnError(int errorType) {
				}

				public void OnIpMSGReceive(int cmdType, IpMessageProtocol ipMessageProtocol) {

				}

				// Rebuilds the private list from the service's user map and redraws only when that
				// list is not empty; an empty map leaves the old display in place until the next
				// SHOWDEVICE pass.
				public void OnNotifyDeviceChange() { // 需要通知设备列表改变
					privateDeviceInfoList.clear();
					Device dev = null;
					String key = null;
					// 对HashMap进行遍历
					Map<String, Device> m = MainActivity.mSearchDeviceService.getUsers();
					Iterator<Map.Entry<String, Device>> iter = m.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Device> entry = iter.next();
						key = entry.getKey();
						dev = entry.getValue();
						DeviceInfo deviceInfo = new DeviceInfo();
						deviceInfo.setDeviceIp(dev.getIp());
						String ip = getLocalIpAddress();
						String lastIpString = "";
						// A device counts as this phone when its IP ends with the local IPv4
						// address; it gets the "local" label around its parsed name and the local
						// flag that puts it first. When the local address is null, every device
						// counts as remote.
						if (dev.getIp() != null && ip != null && dev.getIp().endsWith(ip)) {
							int start = ip.lastIndexOf(".") + 1;
							if ((ip != null) && (start >= 0)) {
								lastIpString = ip.substring(start);
								String name = dev.getUserName();
								deviceInfo.setDeviceType(filterDeviceType(name));
								deviceInfo.setDeviceName(getString(R.string.local) + "(" + filterDeviceName(name) + ")");
							}
							deviceInfo.setIsLocalDevice(true);						
						} else {
							String name = dev.getUserName();
							deviceInfo.setDeviceType(filterDeviceType(name));
							deviceInfo.setDeviceName(filterDeviceName(name));
							deviceInfo.setIsLocalDevice(false);
						}
						// The host name serves as the UPNP id, and the handler matches these ids
						// by suffix against DLNA renderer UDNs.
						deviceInfo.setDeviceUPNP(dev.getHostName());
						deviceInfo.setIsPrivateDevice(true);
						privateDeviceInfoList.add(deviceInfo);
					}

					if (privateDeviceInfoList.size() > 0) {
						Looper mainLooper = Looper.getMainLooper(); // 主线程的Looper对象
						handler = new MainHandler(mainLooper);
						handler.removeMessages(HANDLER_PROGRESSDIALOGCANCEL); // 清空消息队列中的消息
						Message msg = handler.obtainMessage(); // 获取消息
						msg.what = HANDLER_SHOWDEVICE; // 设置消息内容
						handler.sendMessage(msg); // 发送消息
					}
				}

			});
		}
	};

	private String getDeviceName() {
		// The device model string reported by the platform; it is appended after the PHONE prefix
		// to form this phone's advertised name.
		return android.os.Build.MODEL;
	}

	public boolean CheckNetworkState() {
		boolean flag = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi is checked, and isAvailable reports whether Wi-Fi can be used, not whether it
		// is connected; the dialog below does not block, so the method returns false before the
		// user answers.
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.isAvailable()) {
			flag = true;
		} else { // 提示用户网络没有连接，提供跳转到系统Wifi设置页面进行WIFI连接
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setCancelable(false); // 点返回键不起作用
			builder.setIcon(android.R.drawable.ic_dialog_alert); // 设置显示图标
			builder.setTitle(R.string.netstate); // 设置显示标题
			builder.setMessage(R.string.setnetwork); // 设置显示内容
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { // 设置确定按钮和点击事件
						public void onClick(DialogInterface dialog, int which) {
							// 打开系统的网络设置页面
							startActivity(new Intent("android.settings.WIFI_SETTINGS"));
						}
					});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel blanks the list by setting an adapter over null, whose getCount is 0.
					deviceAdapter = new DeviceAdapter(MainUiActivity.this, null); // 更新ListView
					deviceListView.setAdapter(deviceAdapter);
					dialog.cancel();
				}
			});
			builder.create(); // 创建对话框
			builder.show(); // 显示对话框
		}
		return flag;
	}

	/**
	 * 在通过私有协议形式传递的设备型号，本函数过滤出设备型号
	 */
	private String filterDeviceType(String name) {
		// The prefix is the text up to and including the first hyphen: for "abc-Laptop",
		// endPosition is 4 and the prefix is "abc-". A type is returned only when an entry of
		// deviceType equals the prefix exactly; with no hyphen, endPosition is 0 and the prefix is
		// empty. A null name gives UNKNOWN.
		if (name == null) {
			return MyConstant.UNKNOWN;
		} else {
			int endPosition = name.indexOf("-") + 1; // 获取设备开始字符下标位置
			String startS = name.substring(0, endPosition);
			if (startS != null) {
				for (int i = 0; i < deviceType.length; i++) {
					if (startS.equals(deviceType[i])) {
						int startPosition = deviceType[i].length(); // 获取设备名称开始字符下标位置
						name.substring(startPosition); // 获取到设备的名称
						return deviceType[i];
					}
				}
				return MyConstant.UNKNOWN;
			} else {
				return MyConstant.UNKNOWN;
			}
		}
	}

	/**
	 * 在通过私有协议形式传递的设备名称，增加一个其他的设备型号标识，本函数过滤出设备名称
	 */
	private String filterDeviceName(String name) {
		// Uses the same prefix rule as filterDeviceType, but on a match returns the text after the
		// matched entry: "abc-Laptop" matched by "abc-" gives "Laptop". Without a match, the full
		// name comes back unchanged, and a null name gives UNKNOWN.
		if (name == null) {
			return MyConstant.UNKNOWN;
		} else {
			int endPosition = name.indexOf("-") + 1; // 获取设备开始字符下标位置
			String startS = name.substring(0, endPosition);
			if (startS != null) {
				for (int i = 0; i < deviceType.length; i++) {
					if (startS.equals(deviceType[i])) {
						int startPosition = deviceType[i].length(); // 获取设备名称开始字符下标位置
						return name.substring(startPosition); // 获取到设备的名称
					}
				}
				return name;
			} else {
				return MyConstant.UNKNOWN;
			}
		}
	}

}

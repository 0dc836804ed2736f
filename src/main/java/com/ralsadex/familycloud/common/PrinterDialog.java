/*
 * Builds and shows a print-target picker for a URL. It collects PC-type entries from
 * MainUiActivity.rendererDeviceInfoList into parallel name and IP lists. If there are any, it
 * shows an AlertDialog inflated from the printer layout, with device, paper and copies spinners
 * whose listeners store the chosen indexes in fields. The OK button reads the IP at
 * selectedDevice, opens a socket to it through MainUiActivity.m_api, sends the encoded URL and
 * closes the dialog. Url is read only when OK is pressed, so setPrinterUrl must be called before
 * then.
 */
package com.ralsadex.familycloud.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class PrinterDialog extends Dialog{
    private Button okBt = null;
    private Button cancelBt = null;
    private AlertDialog alertDialog = null;
	private Context ct;
	private String Url;
	/**
	 * Starts at 0, which matches the device spinner's first item before any selection event; the
	 * device listener overwrites it with the chosen position.
	 */
	private int selectedDevice = 0;
	private int selectedPaper = 0;
	private int selectedCopies = 0;
    private ArrayAdapter<String> deviceAdapter;
    private ArrayAdapter<String> paperAdapter;
    private ArrayAdapter<String> copiesAdapter;
	private List<String> printerDeviceNameList = new ArrayList<String>();
	/**
	 * Kept parallel to printerDeviceNameList: index i in both lists is the same device. selectedDevice
	 * indexes both.
	 */
	private List<String> printerDeviceIPList = new ArrayList<String>();
    private Spinner deviceSpinner;
    private Spinner paperSpinner;
    private Spinner copiesSpinner;
    /**
     * Only logs msg.what; every value falls to default. The OK handler replaces this field with a
     * plain Handler before passing it to NewNetSocket.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.v("liyurong", "dialog recv cmd:" + msg.what);
            switch(msg.what)
            {
            	default:
                    break;
            }
        }       
    };
	public PrinterDialog(Context context)
	{
		super(context);
		ct = context;
	}
	public void setPrinterUrl(String printerUrl)
	{
		Url = printerUrl;
		Log.v("liyurong", "print url:" + Url);
	}
	public void showPrinterDialog()
	{    	
		// The paper and copies spinners each offer one item, so selectedPaper and selectedCopies can only ever
		// be 0.
		final String[] paperItems = { "A4" };
		final String[] copiesItems = { "1" };		
	    // Reads the static device list shared through MainUiActivity. Only entries whose type
	    // equals MyConstant.PC are added, with name and IP appended together so the two lists stay
	    // aligned.
	    int num = MainUiActivity.rendererDeviceInfoList.size();
	    boolean have = false;
	    for(int i = 0; i < num; i++)
	    {
	    	String deviceType = MainUiActivity.rendererDeviceInfoList.get(i).getDeviceType();
	    	String deviceName = MainUiActivity.rendererDeviceInfoList.get(i).getDeviceName();
	    	String deviceIp = MainUiActivity.rendererDeviceInfoList.get(i).getDeviceIp();
	    	if(deviceType.equals(MyConstant.PC))
	    	{
	    		printerDeviceNameList.add(deviceName);
	    		printerDeviceIPList.add(deviceIp);
	    		have = true;
	    	}
	    }//枚举所有支持解析的设备
	    
	    // With no PC entry, nothing is shown and the OK handler is never set, so
	    // printerDeviceIPList.get is never called on an empty list.
	    if(have)
	    {		    	
			int num1 = printerDeviceNameList.size();
			final String deviceItems[] = new String[num1];
			for(int i = 0; i < num1; i++)
			{
				deviceItems[i] = printerDeviceNameList.get(i);
			}
	    	// The spinners and buttons below are looked up in this inflated view, which becomes
	    	// the AlertDialog's content, not in this Dialog's own window.
	    	View v=View.inflate(ct, R.layout.printer, null);
	    	//初始化设备选择下拉列表
	    	deviceSpinner = (Spinner)v.findViewById(R.id.printerDeSelectId);
	    	deviceAdapter = new ArrayAdapter<String>(ct,android.R.layout.simple_spinner_item,deviceItems);
            deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        deviceSpinner.setAdapter(deviceAdapter);
	        //初始化纸张大小选择下拉列表
	    	paperSpinner = (Spinner)v.findViewById(R.id.printerPaperSelectId);
	    	paperAdapter = new ArrayAdapter<String>(ct,android.R.layout.simple_spinner_item,paperItems);
            paperAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            paperSpinner.setAdapter(paperAdapter);
	        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
	            @Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,  
	                    int arg2, long arg3) {  
	                selectedDevice = arg2;  
	                Log.v("liyurong", "device Type:" + selectedDevice);
	            }  
	            @Override
				public void onNothingSelected(AdapterView<?> arg0) {  
	            }  			            
	        });  
	        paperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
	            @Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,  
	                    int arg2, long arg3) {  
	                selectedPaper = arg2;
	                Log.v("liyurong", "paper Type:" + selectedPaper);
	            }  
	            @Override
				public void onNothingSelected(AdapterView<?> arg0) {  
	            }  			            
	        });
	        //初始化打印份数选择下拉列表
	    	copiesSpinner = (Spinner)v.findViewById(R.id.printerNumSelectId);
	    	copiesAdapter = new ArrayAdapter<String>(ct,android.R.layout.simple_spinner_item,copiesItems);
            copiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            copiesSpinner.setAdapter(copiesAdapter);
	        copiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
	            @Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,  
	                    int arg2, long arg3) {  
	                selectedCopies = arg2;
	                Log.v("liyurong", "print Num:" + selectedCopies);
	            }  
	            @Override
				public void onNothingSelected(AdapterView<?> arg0) {  
	            }    	            
	        });		        
	        AlertDialog.Builder builder=new AlertDialog.Builder(ct);
	        builder.setView(v);
	        alertDialog=builder.create();
	        // The key listener returns false for every key, so no key is consumed and the
	        // AlertDialog keeps its default handling, including closing on Back.
	        alertDialog.show();
	        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                if(event.getAction() == KeyEvent.ACTION_DOWN)
	                {
	                    int keyCode1 = event.getKeyCode();
	                }
	                return false;
	            }
	        });
	        okBt = (Button)v.findViewById(R.id.printerOkId); 
	        okBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Example: if rendererDeviceInfoList holds [TV, PC "A", PC "B"], the spinner
					// shows ["A", "B"]. Choosing "B" sets selectedDevice to 1, which picks the IP
					// of the third entry.
					String deviceIp = printerDeviceIPList.get(selectedDevice);
					String url = Url;
					MyLog.v("LoadOkBt:" + url);
					handler = new Handler();
					// The socket to the chosen IP is opened before the URL, passed through
					// MyURLCode.getEnCode, is sent.
					MainUiActivity.m_api.NewNetSocket(deviceIp, handler);
		    		MainUiActivity.m_api.sendPrintDevice(MyURLCode.getEnCode(url));
					// The AlertDialog is closed only after the send calls return; if either call
					// throws, the dialog stays open.
					if(alertDialog != null)
					{
						alertDialog.dismiss();
					}
				}
            					
			});
	        cancelBt = (Button)v.findViewById(R.id.printerCancelId);
	        cancelBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MyLog.v("LoadCancelBt");
					if(alertDialog != null)
					{
						alertDialog.dismiss();
					}
				}
			});
	    }
	}
    /**
     * Scans the network interfaces in enumeration order and returns the first non-loopback address
     * whose text form is IPv4. It returns null if none is found or if a SocketException is thrown.
     */
    private String getLocalIpAddress()
    {
    	try 
    	{
    		List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
    		for (NetworkInterface ni : nilist)
    		{
    			List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
    			for (InetAddress address : ialist)
    			{
    				if (!address.isLoopbackAddress())
    				{
    					String ipv4 = address.getHostAddress();
						if(InetAddressUtils.isIPv4Address(ipv4))
						{
							return ipv4;
						}
    				}	
    			}
    		}
    		  
		} 
    	catch (SocketException ex)
		{
		}
	return null;	
    }
	/**
	 * Only closes this Dialog. The AlertDialog alertDialog is closed by the OK and Cancel handlers.
	 */
	public void dismiss()
	{
		super.dismiss();
	}
}

/*
 * Lists devices for a shared-device screen, one row per DeviceInfo, each with its name and an icon
 * picked from its type. The list passed in is kept by reference, so getCount and getView read its
 * current contents, and a null list shows no rows. Rows come from the shared_device_item layout
 * and are reused through convertView when the list view offers one.
 */
package com.ralsadex.familycloud.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;

import java.util.List;

public class MySharedDeviceAdapter extends BaseAdapter {
	private Context context = null; 
	private LayoutInflater layoutInflater = null;
	private List<DeviceInfo> allServiceDeviceInfoList = null;
	 
	public MySharedDeviceAdapter(Context context,List<DeviceInfo> allServiceDeviceInfoList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		this.allServiceDeviceInfoList = allServiceDeviceInfoList;
	}

	@Override
	public int getCount() {
		 
		// A null list counts as zero rows, the same as an empty one.
		if(allServiceDeviceInfoList != null){
			if(allServiceDeviceInfoList.size()!=0){
				return allServiceDeviceInfoList.size();
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated with no parent. A recycled view already has both child views, so the
			// lookups below work on either path.
			view = layoutInflater.inflate(R.layout.shared_device_item, null);
		}
			ImageView sharedDeviceImage=(ImageView) view.findViewById(R.id.sharedDeviceImageId);
			TextView sharedDeviceName =(TextView) view.findViewById(R.id.sharedDeviceNameId);
			sharedDeviceName.setText(allServiceDeviceInfoList.get(position).getDeviceName());
			// Types are tested in the order TV, phone, PC, iPhone, iPad against MyConstant values,
			// and any other type gets the generic device icon.
			if (allServiceDeviceInfoList.get(position).getDeviceType().equals(MyConstant.TV)) {
				sharedDeviceImage.setImageResource(R.drawable.tvflag);
			} else if (allServiceDeviceInfoList.get(position).getDeviceType().equals(MyConstant.PHONE)) {
				sharedDeviceImage.setImageResource(R.drawable.phoneflag);
			} else if (allServiceDeviceInfoList.get(position).getDeviceType().equals(MyConstant.PC)) {
				sharedDeviceImage.setImageResource(R.drawable.pcflag);
			} else if (allServiceDeviceInfoList.get(position).getDeviceType().equals(MyConstant.IPHONE)) {
				sharedDeviceImage.setImageResource(R.drawable.iphoneflag);
			}else if (allServiceDeviceInfoList.get(position).getDeviceType().equals(MyConstant.IPAD)) {
				sharedDeviceImage.setImageResource(R.drawable.ipadflag);
			}
			else {
				sharedDeviceImage.setImageResource(R.drawable.device);
			}
		return view;
		
	}
  
}

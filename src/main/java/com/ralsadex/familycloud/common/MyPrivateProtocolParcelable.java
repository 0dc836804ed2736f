/*
 * Carries a name and a list of MyCurrentPathFilesTypeInfo through a Parcel. writeToParcel writes
 * the name first and then the list. The private Parcel constructor, used by CREATOR, reads them
 * back in that same order.
 */
package com.ralsadex.familycloud.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;

import java.util.List;

/**
 * 说明：封装私有协议的一些参数
 */
public class MyPrivateProtocolParcelable implements Parcelable{

	private List<MyCurrentPathFilesTypeInfo> myCurrentPathFilesTypeInfoList = null;
	private String name = null;
	
	public MyPrivateProtocolParcelable(List<MyCurrentPathFilesTypeInfo> myCurrentPathFilesTypeInfoList, String name)
	{
		this.myCurrentPathFilesTypeInfoList = myCurrentPathFilesTypeInfoList;
		this.name = name;
	}
	
	private MyPrivateProtocolParcelable(Parcel source)
	{
		// The read order must mirror writeToParcel, which writes the name before the list.
		// Reordering either side would read the wrong data.
		name = source.readString();
		// MyCurrentPathFilesTypeInfo's class loader lets readArrayList rebuild the list's
		// elements.
		myCurrentPathFilesTypeInfoList = source.readArrayList(MyCurrentPathFilesTypeInfo.class.getClassLoader());
	}
	
	public List<MyCurrentPathFilesTypeInfo> getMyCurrentPathFilesTypeInfo()
	{
		return myCurrentPathFilesTypeInfoList;
	}
    
	public String getName()
	{
		return name;
	}
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeList(myCurrentPathFilesTypeInfoList);
	}
	
	public static final Creator<MyPrivateProtocolParcelable> CREATOR = 
			new Creator<MyPrivateProtocolParcelable>()
	{

		@Override
		public MyPrivateProtocolParcelable createFromParcel(Parcel source) {
			return new MyPrivateProtocolParcelable(source);
		}

		@Override
		public MyPrivateProtocolParcelable[] newArray(int size) {
			return null;
		}
		
	};
}

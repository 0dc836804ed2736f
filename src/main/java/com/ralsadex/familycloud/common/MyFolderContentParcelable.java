/*
 * Wraps a list of MyFilesInfo so it can be carried in a Parcel, for example inside an Intent.
 * writeToParcel writes the list with writeList, and the private Parcel constructor, reached
 * through CREATOR, reads it back with readArrayList. The two sides must stay in step.
 */
package com.ralsadex.familycloud.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.familycloud.sharedFilesInfo.MyFilesInfo;

import java.util.List;

/**
 * 说明：封装进入文件夹的形参
 */
public class MyFolderContentParcelable implements Parcelable{
	
	
	List<MyFilesInfo> myCurrentPathAllFiles = null;
	
	private MyFolderContentParcelable(Parcel source)
	{
		// MyFilesInfo's class loader is needed so readArrayList can rebuild the list's elements.
		myCurrentPathAllFiles = source.readArrayList(MyFilesInfo.class.getClassLoader());
	}
	
	public MyFolderContentParcelable(List<MyFilesInfo> myCurrentPathAllFiles)
	{
		this.myCurrentPathAllFiles = myCurrentPathAllFiles;
	}
	
	
	public List<MyFilesInfo> getMyCurrentPathFiles()
	{
		return myCurrentPathAllFiles;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(myCurrentPathAllFiles);
	}
	
	public static final Creator<MyFolderContentParcelable> CREATOR = 
			new Creator<MyFolderContentParcelable>()
	{

		@Override
		public MyFolderContentParcelable createFromParcel(Parcel source) {
			return new MyFolderContentParcelable(source);
		}

		@Override
		public MyFolderContentParcelable[] newArray(int size) {
			return null;
		}
		
	};
	
}

package com.ralsadex.familycloud.privateProtocol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {

	/**
	 * Held by reference and read at each getView; getCount returns 0 while it is null.
	 */
	private List<MyCurrentPathFilesTypeInfo> myCurrentPathFilesList = null;

	private Context ct = null;

	private LayoutInflater layoutInflater = null;

	/**
	 * Compared with MyConstant.audioType, videoType and pictureType; any other value leaves the
	 * icon as inflated or recycled.
	 */
	private int folderTyper;
	
	private ImageLoader image_Loader = null;
	private DisplayImageOptions options1 = null;
	private DisplayImageOptions options2 = null;
	private DisplayImageOptions options3 = null;
	
	public MyGridViewAdapter(
			List<MyCurrentPathFilesTypeInfo> myCurrentPathFilesList, Context ct,
			int folderTyper) {
		super();
		this.myCurrentPathFilesList = myCurrentPathFilesList;
		this.ct = ct;
		layoutInflater = LayoutInflater.from(this.ct);
		this.folderTyper = folderTyper;
		// ImageLoader is a shared singleton, so it must already be initialised before displayImage
		// is used here.
		image_Loader = ImageLoader.getInstance();
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_thub)
				.showImageForEmptyUri(R.drawable.default_thub)
				.showImageOnFail(R.drawable.default_thub)
				.cacheInMemory().cacheOnDisc().build();
	}

	public int getCount() {
		int count = 0;
		if (null != myCurrentPathFilesList) {
			count = myCurrentPathFilesList.size();
		}
		return count;
	}

	/**
	 * Returns the position itself, not the list entry, and getItemId returns 0 for every row;
	 * callers needing the folder must index the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when there is none to reuse; the holder stored as its tag
		// saves repeated findViewById calls.
		if (null == convertView) {
			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.gridview_item, null);

			holder.tv = (TextView) convertView.findViewById(R.id.folderNameId);

			holder.iv = (ImageView) convertView
					.findViewById(R.id.pictureFolder);
			holder.pb = (ProgressBar)convertView.findViewById(R.id.gridViewProgressBarId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = myCurrentPathFilesList.get(position).getCurrentPath();

		// E.g. "/sdcard/DCIM/Camera" gives "Camera"; a path without "/" is shown whole, since
		// index is -1.
		int index = name.lastIndexOf("/");

		String folderName = name.substring(index + 1);

		holder.tv.setText(folderName);

		if (MyConstant.audioType == folderTyper) {

			holder.iv.setBackgroundResource(R.color.transparent);

			holder.iv.setImageDrawable(ct.getResources().getDrawable(
					R.drawable.default_audio_folder));
			holder.pb.setVisibility(View.GONE);
		} else if (MyConstant.videoType == folderTyper) {

			holder.iv.setBackgroundResource(R.color.transparent);

			holder.iv.setImageDrawable(ct.getResources().getDrawable(
					R.drawable.default_video_flolder));
			holder.pb.setVisibility(View.GONE);
		} else if (MyConstant.pictureType == folderTyper) {

			holder.iv.setBackgroundResource(R.drawable.frame);

			if (DeviceContentActivity.isLocalDevice && MyConstant.isNewVersion
					&& DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)
					&& MyConstant.isOpenBaidu) {
				// Baidu devices load the image from its thumbnail URL
				if (myCurrentPathFilesList.get(position)
						.getCurrentPathAllFiles().size() > 0) {
					// The folder's first file stands for the whole folder; an empty folder gets no
					// load request, so its cell keeps its earlier image and progress bar.
					String fileAbsolutePath = myCurrentPathFilesList
							.get(position).getCurrentPathAllFiles().get(0)
							.getFileThumbnailsPath();
					MyLog.v("pictureType ThumbnailsPath:"+fileAbsolutePath);
					image_Loader.displayImage(fileAbsolutePath, holder.iv, options1);
					holder.pb.setVisibility(View.GONE);
				}
			} else if (DeviceContentActivity.isLocalDevice) {

				if (myCurrentPathFilesList.get(position)
						.getCurrentPathAllFiles().size() > 0) {
					String fileAbsolutePath = myCurrentPathFilesList
							.get(position).getCurrentPathAllFiles().get(0)
							.getFileThumbnailsPath();
					image_Loader.displayImage("file://"+fileAbsolutePath, holder.iv, options1);
					MyLog.v("pictureType ThumbnailsPath:"+fileAbsolutePath);
					holder.pb.setVisibility(View.GONE);
				}
			} else {
				// Remote thumbnails are served by the device at httpAndPort; the whole URL goes
				// through MyURLCode.getEnCode before loading, and the progress bar is left as it
				// is.
				String url = DeviceContentActivity.httpAndPort
						+ myCurrentPathFilesList.get(position)
								.getCurrentPathAllFiles().get(0)
								.getFileThumbnailsPath();
				image_Loader.displayImage(MyURLCode.getEnCode(url), holder.iv, options1);

			}
		}

		return convertView;
	}

	/**
	 * Caches the three child views of one cell, so a recycled cell is rebound without lookups.
	 */
	static class ViewHolder {
		public TextView tv;
		public ImageView iv;
		public ProgressBar pb;
	}

}

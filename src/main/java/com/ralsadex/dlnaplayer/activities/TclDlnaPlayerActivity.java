/*
 * Starts a local media server that shares a music folder, plus a remote controller, then lets the
 * user discover DLNA media servers and renderers, browse a server's folders, and play a chosen
 * file either on this device or on a renderer. The search button fills deviceService,
 * deviceRenderer and the parallel deviceName/deviceUUID arrays. The refresh button lists
 * deviceService, and tapping a server browses it into serverItemList, whose adapter replaces the
 * device list. Tapping a directory browses again by re-entering showServiceItems, while tapping a
 * file opens a dialog built from deviceName. The index picked in that dialog selects the matching
 * deviceUUID, so search must run before files can be sent anywhere.
 */
package com.ralsadex.dlnaplayer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.dlnaplayer.common.ImageLoader;
import com.ralsadex.familycloud.R;
import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

/**
 * One ListView is reused for every level: first servers, then each browsed folder, with its
 * adapter and click listener swapped each time.
 */
public class TclDlnaPlayerActivity extends Activity {

	private Button searchButton = null;
	private Button refreshButton = null;
	private ListView deviceListView = null;

	private RemoteController remoteController = null;
	/**
	 * Starts as an empty list so refresh before any search shows nothing; each search replaces it,
	 * possibly with null.
	 */
	private List<MediaDevice> deviceService = null;
	private List<MediaDevice> deviceRenderer = null;
	private List<MediaServerItem> serverItemList = null;
	/**
	 * Parallel to deviceUUID: index 0 is local playback with the fixed id "123", and index i+1 is
	 * renderer i, so the dialog's which index reads both arrays.
	 */
	private String[] deviceName;
	private String[] deviceUUID;
	/**
	 * Bytes per megabyte, used to turn a resource size attribute into megabytes for display.
	 */
	private int unit = 1024*1024;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_popwindow);

		// The shared media server singleton is named, started, and given the music folder as a
		// root path before the controller starts.
		MediaServer ms = MediaServer.getInstance();
		ms.setServerName("lyr service");
		ms.start();
		ms.addPathToRoot("/mnt/sdcard/music");

		deviceService = new ArrayList<MediaDevice>();
		deviceRenderer = new ArrayList<MediaDevice>();
		// The controller singleton is started here, before either button can call search or browse
		// through it.
		remoteController = RemoteController.getInstance();
		remoteController.startController();

		searchButton = (Button) findViewById(R.id.musicsduration);
		refreshButton = (Button) findViewById(R.id.transparent_background);
		deviceListView = (ListView) findViewById(R.id.deepblue);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remoteController.search();
				try {
					// Pauses one second after search on the click thread, so the lists read next
					// contain whatever devices were found in that time.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				deviceService = remoteController
						.getAllDeviceByDeviceType(
								MediaControl.DEVICETYPE_MEDIASERVER,
								MediaControl.DEVICE_GET_MODE.LIST);
				deviceRenderer = remoteController
						.getAllDeviceByDeviceType(
								MediaControl.DEVICETYPE_MEDIARENDER,
								MediaControl.DEVICE_GET_MODE.LIST);
				// Resets the arrays from the previous search to local playback alone, so a search that
				// returns no renderer list leaves no stale names behind.
				deviceName = new String[] { getString(2130968583) };
				deviceUUID = new String[] { "123" };
				if (deviceRenderer != null) {
					int deviceNum = deviceRenderer.size();
					// The arrays are one longer than the renderer count: with 2 renderers they
					// hold 3 entries, local first, then renderer 0 and renderer 1.
					deviceName = new String[deviceNum + 1];
					deviceUUID = new String[deviceNum + 1];
					// the first entry stands for playback on this device
					deviceName[0] = getString(2130968583);
					deviceUUID[0] = "123";
					for (int i = 0; i < deviceNum; i++) {
						deviceName[i + 1] = deviceRenderer.get(i).getName();
						deviceUUID[i + 1] = deviceRenderer.get(i).getUdn();
						Log.v("lyr", "device type:" + deviceRenderer.get(i).getType());
					}
					if (deviceService != null) // null when the search found no server
					for (Iterator<MediaDevice> iterator = deviceService
							.iterator(); iterator.hasNext();) {
						MediaDevice mediaDevice = iterator.next();
					}
				} else {
					System.out.println("Search device is null-->>");
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDevices();
			}
		});

	
	}

	/**
	 * Binds deviceService to the list and makes each tap browse that server's root by its UDN. The
	 * tap then replaces serverItemList and switches the list to its items. A null deviceService
	 * only logs and leaves the list as it was.
	 */
	private void showDevices() {
		if (deviceService != null) {
			DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this,
					deviceService);
			deviceListView.setAdapter(deviceListAdapter);
			deviceListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							remoteController = RemoteController.getInstance();
							serverItemList = remoteController
									.browse(((MediaDevice) parent.getItemAtPosition(position))
											.getUdn());
							showServiceItems();
						}

					});
		} else {
			System.out.println("DeviceList is null-->>");
		}
	}

	/**
	 * Rebinds the same ListView to serverItemList, so each folder replaces the previous view
	 * rather than stacking. The listener reads serverItemList when tapped, and each directory
	 * browse overwrites it before this method is called again.
	 */
	private void showServiceItems() {
		ServerItemListAdapter serverItemListAdapter = new ServerItemListAdapter(
				this, serverItemList);
		deviceListView.setAdapter(serverItemListAdapter);
		deviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Kept final so the dialog callback can still reach this item's resources
						// after serverItemList is replaced.
						final ItemNode itemNode = serverItemList.get(position)
								.getItemNode();
						// A directory is browsed by its server UDN and item id, and the list is
						// rebuilt from the result.
						if (serverItemList.get(position).getType()
								.equals(MediaServerItem.FILE_TYPE.DIRECTORY)) {
							remoteController = RemoteController.getInstance();
							serverItemList = remoteController.browse(
									serverItemList.get(position).getServerUDN(),
									serverItemList.get(position).getId());
							showServiceItems();
						} else if (serverItemList.get(position).getType()
								.equals(MediaServerItem.FILE_TYPE.FILE)) {
							final ResourceNode resourceNode = itemNode
									.getFirstResource();
							// A file offers every entry of deviceName as a target; the chosen
							// index is later used for deviceUUID as well.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									TclDlnaPlayerActivity.this);
							builder.setTitle("\ufffd\u0431\ufffd\u0461\ufffd\ufffd\ufffd");
							builder.setItems(deviceName,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Local playback is chosen by comparing the picked
											// name with the same string resource used for entry 0,
											// so a renderer carrying that exact name is also
											// handled locally.
											if (deviceName[which]
													.equals(getString(2130968583))) {
												ResourceNode resourceNode = itemNode
														.getFirstResource();
												System.out
														.println("resourceNode--->>"
																+ resourceNode
																+ "<<--");
												// Local playback picks a viewer by media kind.
												// Images go to PictureViewActivity, while audio and
												// video go to DlnaMediaPlayerActivity, each with the
												// resource URL as intent data and its kind as the
												// action. Anything else only shows a toast.
												if (resourceNode.isImage()) {
													System.out
															.println("Image-->>");
													String imageUrlString = resourceNode
															.getURL();
													Intent intent = new Intent(
															"image");
													intent.setData(Uri
															.parse(imageUrlString));
													intent.setClass(
															TclDlnaPlayerActivity.this,
															PictureViewActivity.class);
													startActivity(intent);
												} else if (resourceNode
														.isAudio()) {
													System.out
															.println("Audio-->>");
													String audioUrlString = resourceNode
															.getURL();
													Intent intent = new Intent(
															"audio");
													intent.setData(Uri
															.parse(audioUrlString));
													intent.setClass(
															TclDlnaPlayerActivity.this,
															DlnaMediaPlayerActivity.class);
													startActivity(intent);
												} else if (resourceNode
														.isVideo()) {
													System.out
															.println("Video-->>");
													String videoUrlString = resourceNode
															.getURL();
													Intent intent = new Intent(
															"video");
													intent.setData(Uri
															.parse(videoUrlString));
													intent.setClass(
															TclDlnaPlayerActivity.this,
															DlnaMediaPlayerActivity.class);
													startActivity(intent);
												} else {
													System.out
															.println("Nothing-->>");
													Toast.makeText(
															TclDlnaPlayerActivity.this,
															"NO TO PLAY",
															Toast.LENGTH_SHORT)
															.show();
												}

											} else {
												// Remote playback first stops the chosen renderer by
												// its UDN, then sends the URL with the type constant
												// matching the resource kind. A resource that is
												// none of the three kinds is stopped but not sent.
												// If the URL fails to parse, url stays null and is
												// passed on as is.
												URL url = null;
												String path = resourceNode
														.getURL();
												RemoteController
														.getInstance()
														.stop(deviceUUID[which]);
												try {
													url = new URL(path);
												} catch (MalformedURLException e) {
													e.printStackTrace();
												} catch (Exception e) {
													e.printStackTrace();
												}
												Log.v("lyr", "paly url:" + url);
												if (resourceNode.isImage()) {
													RemoteController
															.getInstance()
															.play(deviceUUID[which],
																	url,
																	MediaControl.IMAGE_TYPE);
												} else if (resourceNode.isAudio()) {
													RemoteController
															.getInstance()
															.play(deviceUUID[which],
																	url,
																	MediaControl.AUDIO_TYPE);
												} else if (resourceNode.isVideo()) {
													RemoteController
															.getInstance()
															.play(deviceUUID[which],
																	url,
																	MediaControl.VIDEO_TYPE);
												}
											}
										}
									});
							builder.create().show();
						} else {
							Toast.makeText(TclDlnaPlayerActivity.this, "null",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Shows each device as a one-line name row. getItem returns the MediaDevice itself, which the
	 * server tap handler casts to read its UDN.
	 */
	public class DeviceListAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater layoutInflater = null;
		private List<MediaDevice> devices = null;

		public DeviceListAdapter(Context context, List<MediaDevice> devices) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(this.context);
			this.devices = devices;
		}

		@Override
		public int getCount() {
			// devices is not null here because showDevices only builds this adapter after checking
			// deviceService.
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = layoutInflater.inflate(
					android.R.layout.simple_list_item_1, null);
			TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			textView.setText(devices.get(position).getName());
			return view;
		}
	}

	/**
	 * Shows server items, treating a null list as empty in getCount and getItem. Files get a
	 * detailed row with name, size, duration and album art, and every other type gets a one-line
	 * name.
	 */
	public class ServerItemListAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater layoutInflater = null;
		private List<MediaServerItem> serverItems = null;
		private ImageLoader imageLoader = null;

		public ServerItemListAdapter(Context context,
				List<MediaServerItem> serverItems) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(this.context);
			this.serverItems = serverItems;
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return serverItems == null ? 0 : serverItems.size();
		}

		@Override
		public Object getItem(int position) {
			return serverItems == null ? null : serverItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (serverItems.get(position).getType() == MediaServerItem.FILE_TYPE.FILE) {
				view = layoutInflater.inflate(R.layout.appinfo, null);
				TextView textView = (TextView) view
						.findViewById(R.id.white1);
				textView.setText(serverItems.get(position).getName());
				TextView textViewSize = (TextView) view
						.findViewById(R.id.gray);
				// Size comes from the first resource's size attribute. Dividing by unit turns
				// 1572864 into 1.5, and "#0.##" keeps at most two decimals with at least one
				// integer digit, so it shows "1.5M", and 524288 shows "0.5M". A missing or
				// non-numeric value lands in the catch and shows fixed placeholder text instead.
				String fsizeString = serverItems.get(position).getItemNode()
						.getResourceNodeList().getResourceNode(0)
						.getAttributeValue("size");
				float fsize = 0;
				try {
					fsize = Float.parseFloat(fsizeString);
					fsize = fsize / unit;
					DecimalFormat formater = new DecimalFormat("#0.##");
					textViewSize.setText(formater.format(fsize)+"M");
				} catch (Exception e) {
					Log.v("lyr", "fsize error!:" + fsize);
					textViewSize.setText("\u03b4\u05aa");
				}

				TextView textViewDur = (TextView) view
						.findViewById(R.id.musicnamefont);
				// The duration attribute is shown as the server sent it, with no formatting.
				textViewDur.setText(serverItems.get(position).getItemNode()
						.getResourceNodeList().getResourceNode(0)
						.getAttributeValue("duration"));

				ImageView imageView = (ImageView) view
						.findViewById(R.id.white);

				// A missing album art property or a failed load only logs and leaves the image
				// view as inflated.
				try {
					imageLoader.DisplayImage(serverItems.get(position)
							.getItemNode().getProperty("upnp:albumArtURI")
							.getValue(), (Activity) context, imageView);
				} catch (Exception e) {
					Log.v("lyr", "get Image error");
				}

			} else {
				view = layoutInflater.inflate(
						android.R.layout.simple_list_item_1, null);
				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				textView.setText(serverItems.get(position).getName());
			}
			return view;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item with id 1, which onOptionsItemSelected matches to open AboutActivity.
		menu.add(0, 1, 1, "about");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other id does nothing here, and every selection still goes on to the superclass.
		switch (item.getItemId()) {
		case 1:
			Intent i = new Intent();
			i.setClass(TclDlnaPlayerActivity.this, AboutActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

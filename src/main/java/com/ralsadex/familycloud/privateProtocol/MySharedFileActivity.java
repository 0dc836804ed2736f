/*
 * Shows the contents of one shared folder, either on this device or on a remote device, as a list
 * with a breadcrumb bar of path buttons. It lets the user open media, print documents, and upload,
 * delete or download a marked file. Every folder change takes the same route: a
 * ShowSharedFileThread fetches the listing (directly for local folders, or as XML bytes parsed by
 * parseFilesInfoXml for remote ones), stores it in the shared myFolder field, and posts a result
 * code to a MainHandler on the main looper, which rebuilds the adapter and breadcrumbs. The fields
 * hookIndex and isShowSelectFrame hold the single marked row and whether selection mode is on, and
 * the adapter reads them when drawing rows. onResume creates the MySharedPath, starts the first
 * load and registers the key-event receiver, and onPause undoes these, so the two must stay
 * paired.
 */
package com.ralsadex.familycloud.privateProtocol;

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
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.familycloud.DeleteFile;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.common.PrinterDialog;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.folder.MyFolder;
import com.ralsadex.familycloud.folder.MyPathInfo;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.UpdateMessageConst;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedPath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Runs inside a parent activity: dialogs, toasts, the progress dialog and the download service
 * binding all go through getParent(), so the activity needs a parent to work.
 */
public class MySharedFileActivity extends Activity implements OnClickListener {
	
	private ListView listView = null;
	private MySharedFileAdapter mySharedFileAdapter = null;
	private ShowSharedFileThread showSharedFileThread = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	private MyFolder myFolder = null;
	/**
	 * Path of the folder currently shown or being requested. The load started in onResume uses it,
	 * and MainHandler resets it to the loaded folder's path on success.
	 */
	private String clickPath = null;
	/**
	 * Index into myFolder.getPathInfos() of the one file marked for upload, delete or download, or
	 * -1 when nothing is marked; only one row can be marked at a time.
	 */
	private int hookIndex = -1;
	/**
	 * True while the bottom action bar and per-row select boxes are shown. Long click or the menu
	 * key toggles it, and back or any finished load clears it.
	 */
	private boolean isShowSelectFrame = false;
	private LinearLayout bottomLayout = null;
	private HorizontalScrollView horizontalScrollView = null;
	/**
	 * Number of breadcrumb buttons built by setSlideMenu. onClick ignores the last one, which is
	 * the folder already shown.
	 */
	private int maxIndx = 0;
	private Context mContext = this;
	private ProgressDialog progressDialog;
	private MyDownload mydownload;
	private DBHelper helper;
	/**
	 * True until a MyDownload has been created; later download clicks reuse that instance with a
	 * new path.
	 */
	private boolean isFirstDownload = true;
	/**
	 * Root of the share, first taken from the launching intent and then replaced whenever a loaded
	 * listing reports itself as a root listing; setSlideMenu and the back key compare against it.
	 */
	private String rootPath;

	/**
	 * Breadcrumb segments from setSlideMenu: element 0 is the whole root path and the rest are
	 * single folder names, so joining elements 0..i with '/' rebuilds the path of button i.
	 */
	private String[] paths;
	/**
	 * Replaced by each ShowSharedFileThread with a new MainHandler bound to the main looper before
	 * a result code is sent.
	 */
	private Handler handler;
	/**
	 * Set once the service connection reports connected; onDestroy unbinds only when it is true.
	 */
	private boolean avtivity_binded = false;
	private MySharedPath mySharedPath = null;
	private MySharedDeviceAdapter mySharedDeviceAdapter;

	private MyPowerManager myPowerManager = null;

	/**
	 * Interface to MyDownloadService, set only in onServiceConnected. Download clicks call it, so
	 * they rely on the binding having completed.
	 */
	private MyDownloadService.DownloadBinder binder;
	/**
	 * On connect the binder is stored and the activity marked bound. On disconnect only the binder
	 * is dropped, so avtivity_binded stays true and onDestroy still unbinds.
	 */
	private ServiceConnection sharedFile_conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder = (MyDownloadService.DownloadBinder) service;
			avtivity_binded = true;
			Log.v("MyGridView", "serviceConnection!");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v("MySharedFold", "unBind");
			binder = null;
		}
	};

	/**
	 * Reads the root path from the "rootpath" string inside the "bundle" extra; getBundleExtra
	 * returns null when that extra is absent, and this line then throws. Binds the download
	 * service through the parent, then wires the bottom bar and list listeners, leaving the actual
	 * loading to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_file);
		
		myPowerManager = new MyPowerManager(MySharedFileActivity.this);
		Log.v("MySharedFileActivity", "onCreate");
		String rootpath = getIntent().getBundleExtra("bundle").getString(
				"rootpath");
		rootPath = rootpath;
		clickPath = rootpath;
		helper = new DBHelper(mContext);
		if (!avtivity_binded) {
			Intent service_intent = new Intent(MySharedFileActivity.this,
					MyDownloadService.class);
			// The binding is made on the parent activity's context, and onDestroy unbinds through
			// getParent() to match.
			this.getParent().bindService(service_intent, sharedFile_conn,
					Context.BIND_AUTO_CREATE);
		}

		listView = (ListView) findViewById(R.id.sharedFileId);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
		bottomLayout = (LinearLayout) findViewById(R.id.browerViewBottomMenu);
		// For the local device the bottom bar offers upload to another device plus delete. For a
		// remote device the same button becomes a download and delete is hidden.
		if (DeviceContentActivity.isLocalDevice) {

			ImageView delete = (ImageView) findViewById(R.id.browerViewDelete);

			ImageView shared = (ImageView) findViewById(R.id.browerViewShared);
			ImageView div = (ImageView) findViewById(R.id.browerViewDiv);
			div.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			shared.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acting needs a marked row; hookIndex indexes the current myFolder listing.
					if (hookIndex != -1) {
						String url = DeviceContentActivity.httpAndPort
								+ myFolder.getPath()
								+ "/"
								+ myFolder.getPathInfos().get(hookIndex).name;
						MyLog.v("shared hook:" + url);
						// The full http URL is encoded before being handed to the upload API, and
						// is final so the dialog callback can capture it.
						final String urlEncode = MyURLCode.getEnCode(url);
						MainUiActivity.upoloadDeviceList.size();

						mySharedDeviceAdapter = new MySharedDeviceAdapter(
								MySharedFileActivity.this,
								MainUiActivity.upoloadDeviceList);
						// The dialog lists MainUiActivity.upoloadDeviceList, and "which" indexes
						// that same list when an entry is picked.
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								MySharedFileActivity.this.getParent());
						builder.setTitle(getString(R.string.uploadlist));
						builder.setAdapter(mySharedDeviceAdapter,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// A socket to the chosen device's IP is opened before
										// setLoad is called. With the new protocol, '>>' and the
										// device name are appended to the encoded URL; for
										// example, encoded URL U and device name TV give "U>>TV".
										MainUiActivity.m_api
												.NewNetSocket(MainUiActivity.upoloadDeviceList
														.get(which)
														.getDeviceIp());
										if (MyConstant.isNewVersion) {
											MainUiActivity.m_api
													.setLoad(urlEncode
															+ ">>"
															+ MainUiActivity.upoloadDeviceList
																	.get(which)
																	.getDeviceName());
										} else {
											MainUiActivity.m_api
													.setLoad(urlEncode);
										}
										// Announces the upload state as LoadWait with value 0 to
										// any receiver registered for "UpLoadStateEvent".
										Intent intent = new Intent();
										intent.setAction("UpLoadStateEvent");
										intent.putExtra("cmdType", UpdateMessageConst.LoadWait);
										intent.putExtra("cmdValue", 0);
										sendBroadcast(intent);
									}
								});
						builder.create().show();
					} else {
						Toast.makeText(
								MySharedFileActivity.this.getParent(),
								getString(R.string.upLoadError),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hookIndex != -1) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MySharedFileActivity.this.getParent());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.deleteWarn);
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						builder.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The path is rebuilt from the current listing when OK is
										// pressed, so it names the file that hookIndex marks at
										// that moment.
										String deleteFileName = myFolder.getPath()
												+ "/"
												+ myFolder.getPathInfos()
														.get(hookIndex).name;
										MyLog.v("delete hook:"
												+ deleteFileName);
										DeleteFile deleteFile = new DeleteFile();
										List<String> sList = new ArrayList<String>();
										sList.add(deleteFileName);
										deleteFile.deleteLocalFile(sList);
										// After deleting, the current folder is reloaded so the
										// row disappears, unless a load is already running.
										if (showSharedFileThread == null
												|| !showSharedFileThread
														.isAlive()) {
											progressDialog = new ProgressDialog(
													MySharedFileActivity.this.getParent());
											progressDialog.setTitle("");
											progressDialog
													.setMessage(getString(R.string.loading));
											progressDialog.show();
											showSharedFileThread = new ShowSharedFileThread(clickPath);
											showSharedFileThread.start();
										}
										// For image, audio and video files, the media scanner is
										// asked to scan the deleted file, so media lists drop it.
										if (checkEndsWithInStringArray(deleteFileName,
												getParent().getResources()
														.getStringArray(
																R.array.fileEndingImage))
												|| checkEndsWithInStringArray(
														deleteFileName,
														getParent()
																.getResources()
																.getStringArray(
																		R.array.fileEndingAudio))
												|| checkEndsWithInStringArray(
														deleteFileName,
														getParent()
																.getResources()
																.getStringArray(
																		R.array.fileEndingVideo))) {

											MediaScannerConnection.scanFile(getApplicationContext(),
													new String[] { deleteFileName }, null, null);
										}
									}
								});
						builder.create().show();

					} else {
						Toast.makeText(MySharedFileActivity.this.getParent(),
								getString(R.string.deleteError),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {

			ImageView delete = (ImageView) findViewById(R.id.browerViewDelete);

			ImageView shared = (ImageView) findViewById(R.id.browerViewShared);
			ImageView div = (ImageView) findViewById(R.id.browerViewDiv);
			div.setVisibility(View.GONE);
			shared.setImageResource(R.drawable.download);
			delete.setVisibility(View.GONE);
			shared.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hookIndex != -1) {
						MyLog.v("downLoad hook:"
								+ DeviceContentActivity.httpAndPort
								+ myFolder.getPath()
								+ "/"
								+ myFolder.getPathInfos().get(hookIndex).name);
						String downloadpath = DeviceContentActivity.httpAndPort
								+ myFolder.getPath()
								+ "/"
								+ myFolder.getPathInfos().get(hookIndex).name;
						// First download: if the service already has download threads, a toast is
						// shown and the flag is reset so the next click tries again. Otherwise a
						// MyDownload tied to the binder is created and kept for later clicks.
						if (isFirstDownload) {
							isFirstDownload = false;
							if (binder.threadNotEmpty()) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.downloading),
										Toast.LENGTH_SHORT).show();
								isFirstDownload = true;
							} else {
								mydownload = new MyDownload(mContext, helper,
										binder);
								mydownload.SetBinded(true);
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
							}
						} else {
							if (mydownload == null) {
								Toast.makeText(mContext,
										getString(R.string.downerror),
										Toast.LENGTH_SHORT).show();
								isFirstDownload = true;

							} else {
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
							}
						}
					} else {
						Toast.makeText(MySharedFileActivity.this.getParent(),
								getString(R.string.choosefile),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		/**
		 * click item response
		 */
		listView.setOnItemClickListener(new OnItemClickListener() {
			// arg2 is the row position. It indexes myFolder.getPathInfos() because the adapter
			// shows that list in order.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				String format = myFolder.getPathInfos().get(arg2).format;
				String name = myFolder.getPathInfos().get(arg2).name;
				String isRootPath = myFolder.getIsRootPath();
				String url = DeviceContentActivity.httpAndPort
						+ myFolder.getPath() + "/" + name;
				MyLog.v("fileurl:" + url);

				// A row whose format equals fileFormat is a file; any other format takes the
				// folder branch below.
				if (format.equals(MyConstant.fileFormat)) {
					
					// A printable non-media file opens the printer dialog when the new protocol
					// and printing are enabled. Otherwise, in selection mode the tap marks or
					// unmarks the row, and outside it a media file opens in a player.
					if (!(checkEndsWithInStringArray(name, getResources()
							.getStringArray(R.array.fileEndingImage))
							|| checkEndsWithInStringArray(name, getResources()
									.getStringArray(R.array.fileEndingAudio)) || checkEndsWithInStringArray(
							name, getResources()
									.getStringArray(R.array.fileEndingVideo)))
							&& MyConstant.isNewVersion
							&& MyConstant.isOpenPrinter
							&& checkEndsWithInStringArray(
									name,
									getResources()
											.getStringArray(
													R.array.printFileFormat))) {

						PrinterDialog printerDialog = new PrinterDialog(
								MySharedFileActivity.this);
						String printPath = "http://"
								+ DeviceContentActivity.deviceIp
								+ ":"
								+ MyConstant.httpServicePort
								+ myFolder.getPath()
								+ "/"
								+ myFolder.getPathInfos().get(arg2).name;
						printerDialog.setPrinterUrl(printPath);
						printerDialog.showPrinterDialog();
					} else {

						if (isShowSelectFrame) {

							// The tapped row's hook image decides the result: if the hook is
							// already shown the mark is cleared, otherwise this row becomes the
							// only marked one. notifyDataSetChanged then redraws every row from
							// hookIndex.
							if (((ImageView) arg1
									.findViewById(R.id.fileBrowerItemHookId))
									.isShown()) {
								hookIndex = -1;
							} else {
								hookIndex = arg2;
							}
							if (mySharedFileAdapter != null) {
								mySharedFileAdapter.notifyDataSetChanged();
							}
						} else {
							// Opening a file clears any mark. Each viewer gets a one-element list
							// holding the encoded URL, with position 0.
							hookIndex = -1;
							String fileName = myFolder.getPathInfos().get(arg2).name;
							
							ArrayList<String> liststr = new ArrayList<String>();
							if (checkEndsWithInStringArray(fileName,
									mContext.getResources().getStringArray(
											R.array.fileEndingImage))) {
								Intent imageIntent = new Intent("image");
								imageIntent.putExtra("position", 0);
								liststr.add(MyURLCode
										.getEnCode(DeviceContentActivity.httpAndPort
												+ myFolder.getPath()
												+ "/"
												+ name));
								imageIntent.putStringArrayListExtra("urilist",
										liststr);
								imageIntent.setClass(MySharedFileActivity.this,
										ShowPictureActivity.class);
								startActivity(imageIntent);
							} else if (checkEndsWithInStringArray(fileName,
									mContext.getResources().getStringArray(
											R.array.fileEndingAudio))) {

								// The music player takes a Serialmilist. A single milist entry is
								// built with the file name as its title and the "unname" string
								// for both singer and album.
								ArrayList<String> listurl = new ArrayList<String>();
								ArrayList<String> list_name = new ArrayList<String>();
								ArrayList<String> list_name_songer = new ArrayList<String>();
								ArrayList<String> list_name_ablm = new ArrayList<String>();
								List<milist> milist = new ArrayList<milist>();
								listurl.add(MyURLCode
										.getEnCode(DeviceContentActivity.httpAndPort
												+ myFolder.getPath()
												+ "/"
												+ name));
								if (name == null) {
									list_name.add("");
									list_name_songer.add("");
									list_name_ablm.add("");

								} else {
									list_name.add(name);
									list_name_songer
											.add(getString(R.string.unname));
									list_name_ablm
											.add(getString(R.string.unname));

								}

								milist mlist = new milist();

								mlist.setMusicpath(listurl.get(0));
								mlist.setMusicname(list_name.get(0));

								mlist.setAlbume(list_name_ablm.get(0));
								Log.v("ablm", "list_name_ablm="
										+ list_name_ablm.get(0));

								mlist.setMusictype("mp3");
								mlist.setSonger(list_name_songer.get(0));

								milist.add(mlist);

								// Both the chosen entry and the whole list go to musicplayer,
								// which is started for a result with request code 0.
								Serialmilist sml = new Serialmilist(milist);

								milist mt = sml.getMilist().get(0);
								if (mt.getMusictype().equals("mp3")
										|| mt.getMusictype().equals("wma")) {
									Intent intent = new Intent();
									intent.setClass(MySharedFileActivity.this,
											musicplayer.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serial",
											mt);
									bundle.putSerializable("allserial",
											sml);
									intent.putExtras(bundle);
									intent.putExtra("position", 0);

									startActivityForResult(intent, 0);

								} else {
									new AlertDialog.Builder(
											MySharedFileActivity.this)
											.setTitle(R.string.sorry)
											.setMessage(
													R.string.wrong_FileNotSupport)
											.setPositiveButton(
													R.string.known,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).setCancelable(false)
											.show();
								}
								
							} else if (checkEndsWithInStringArray(fileName,
									mContext.getResources().getStringArray(
											R.array.fileEndingVideo))) {

								// The video player also receives the plain file name in
								// "video_name_list", parallel to the encoded URL in "urilist".
								String search_path = DeviceContentActivity.httpAndPort
										+ myFolder.getPath() + "/" + name;

								liststr.add(MyURLCode.getEnCode(search_path));

								ArrayList<String> list_name = new ArrayList<String>();
								if (fileName == null) {
									list_name.add("");
								} else {
									list_name.add(fileName);
								}
								Log.v("22222", search_path);
								Intent videoIntent = new Intent("video");
								videoIntent.putExtra("position", 0);
								videoIntent.putStringArrayListExtra("urilist",
										liststr);
								videoIntent.putStringArrayListExtra(
										"video_name_list", list_name);
								videoIntent.setClass(MySharedFileActivity.this,
										VideoPlayerActivity.class);
								startActivity(videoIntent);

							} else {
								Toast.makeText(
										mContext,
										getString(R.string.unPlayFile),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					// Folder taps are ignored while a load is running; onResume sets
					// showSharedFileThread before any tap can arrive.
					if (showSharedFileThread != null
							&& !showSharedFileThread.isAlive()) {
						// In a root listing the entry name itself is used as the path to load. In
						// a normal listing the name is appended to the current folder path; for
						// example, folder /share and name docs give /share/docs.
						if (isRootPath.equals(MyConstant.rootPath)) {
							clickPath = myFolder.getPathInfos().get(arg2).name;
						} else if (isRootPath.equals(MyConstant.normalPath)) {
							clickPath = myFolder.getPath() + "/"
									+ myFolder.getPathInfos().get(arg2).name;

						}
						// A load starts only for formats containing folderFormat, behind a
						// progress dialog that MainHandler dismisses.
						if (format.contains(MyConstant.folderFormat)) {

							MyLog.v("clieck:" + clickPath);

							progressDialog = new ProgressDialog(
									MySharedFileActivity.this.getParent());
							progressDialog.setTitle("");
							progressDialog
									.setMessage(getString(R.string.loading));
							progressDialog.show();
							showSharedFileThread = new ShowSharedFileThread(
									clickPath);
							showSharedFileThread.start();
						}
					}
				}
			}
		});

		/**
		 * long click item
		 */
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Long press toggles selection mode. Over MyConstant.showTime the bar slides in
				// from 100 pixels below or slides out to 100 pixels below, and rows are redrawn to
				// show or hide their select boxes. The pressed position is not used, so no row
				// gets marked.
				if (!isShowSelectFrame) {
					isShowSelectFrame = true;
					TranslateAnimation translate = new TranslateAnimation(0, 0,
							100, 0);
					translate.setDuration(MyConstant.showTime);
					bottomLayout.startAnimation(translate);
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					isShowSelectFrame = false;
					TranslateAnimation translate = new TranslateAnimation(0, 0,
							0, 100);
					translate.setDuration(MyConstant.showTime);
					bottomLayout.startAnimation(translate);
					bottomLayout.setVisibility(View.GONE);
				}
				if (mySharedFileAdapter != null) {
					mySharedFileAdapter.notifyDataSetChanged();
				}

				// Returning false reports the long press as not consumed.
				return false;
			}
		});

	}

	/**
	 * Undoes onResume: unregisters the receiver registered there, closes the socket and releases
	 * the wake lock. unregisterReceiver throws for a receiver that was never registered, so these
	 * two methods must stay paired.
	 */
	@Override
	protected void onPause() {
		MyLog.v("onPause");
		unregisterReceiver(myBroadcastReciver);
		if (mySharedPath != null)
			mySharedPath.closeSocket();
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onRestart() {

		MyLog.v("onRestart");
		super.onRestart();
	}

	/**
	 * Each resume builds a fresh MySharedPath and reloads clickPath behind a progress dialog, so
	 * returning from a player refreshes the listing. It also records this activity in
	 * MainActivity.mclass and activityFlag; the receiver acts only on broadcasts whose "activity"
	 * extra equals that same constant.
	 */
	@Override
	protected void onResume() {
		
		mySharedPath = new MySharedPath(MySharedFileActivity.this);
		// creatSocket is called only for remote private devices, and ShowSharedFileThread checks
		// the same two flags before reading getConnectStatus().
		if (!DeviceContentActivity.isLocalDevice
				&& DeviceContentActivity.isPrivate) {
			mySharedPath.creatSocket(DeviceContentActivity.deviceIp);
		}
		progressDialog = new ProgressDialog(MySharedFileActivity.this
				.getParent());
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		showSharedFileThread = new ShowSharedFileThread(clickPath);
		showSharedFileThread.start();
		MainActivity.mclass = getClass();
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		MyLog.v("onResume");
		MainActivity.activityFlag = MyConstant.g_MySharedFileActivity;
		myPowerManager.acquireWakeLock();
		super.onResume();
		Log.v("MySharedFileActivity", "onResume");

	}

	@Override
	protected void onStart() {
		MyLog.v("onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		MyLog.v("onStop");
		super.onStop();
	}

	/**
	 * Wraps the received XML bytes so the pull parser can read them. A null array would throw from
	 * ByteArrayInputStream, so the caller checks for null before calling.
	 */
	private InputStream byteTOInputStream(byte[] in) throws Exception {

		return new ByteArrayInputStream(in);
	}

	/**
	 * Builds a MyFolder from the listing XML. The "classes" start tag gives the folder path
	 * (attribute 0) and the root flag (attribute 1). Each "attribute" element gives one entry's
	 * name (attribute 0) and format (attribute 1). Attributes are read by position, so their order
	 * in the XML matters. A null stream returns null.
	 */
	private MyFolder parseFilesInfoXml(InputStream inputStream) throws Exception {
		MyFolder myFolder = new MyFolder();
		MyPathInfo myPathInfo = null;
		List<MyPathInfo> myPathInfos = new ArrayList<MyPathInfo>();
		if (inputStream == null) {
			Log.v("lyr", "recommendList.xml is null");
			myFolder = null;
		} else {
			XmlPullParser parser = Xml.newPullParser(); // android system tool
			parser.setInput(inputStream, "utf-8");
			String isRootPath = "";
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("classes".equals(parser.getName())) {
						String path = parser.getAttributeValue(0);
						isRootPath = parser.getAttributeValue(1);
						myFolder.setIsRootPath(isRootPath);
						myFolder.setPath(path);
					} else if ("attribute".equals(parser.getName())) {
						myPathInfo = new MyPathInfo();
						String name = parser.getAttributeValue(0);
						String format = parser.getAttributeValue(1);
						myPathInfo.name = name;
						myPathInfo.format = format;

					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("attribute")) {

						// Entries are added at their end tag. A self-closing attribute element
						// still yields one entry, because the pull parser reports both a start and
						// an end tag for it.
						myPathInfos.add(myPathInfo);
					} else if (parser.getName().equals("classes")) {
						// The collected list is attached only at the "classes" end tag; without
						// that tag the folder never receives its entries.
						myFolder.setPathInfos(myPathInfos);
					}
					break;
				}
				if (parser != null)
					type = parser.next();
			}
		}
		return myFolder;
	}

	/**
	 * Loads one folder listing off the main thread and reports the outcome to MainHandler as code
	 * 0, 1 or 2. It writes the outer myFolder field, which MainHandler then reads on the main
	 * thread.
	 */
	private class ShowSharedFileThread extends Thread implements Runnable {
		private String path = null;

		public ShowSharedFileThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			// A remote private device whose socket is not connected is reported as code 0, and
			// nothing is fetched.
			if (!DeviceContentActivity.isLocalDevice
					&& DeviceContentActivity.isPrivate
					&& !mySharedPath.getConnectStatus()) {
				Looper mainLooper = Looper.getMainLooper();
				handler = new MainHandler(mainLooper);
				handler.removeMessages(0); // remove duplicate message
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			} else {

				// Local listings come from MySharedPath as a ready MyFolder, with no XML step.
				if (DeviceContentActivity.isLocalDevice) {
					myFolder = mySharedPath
							.getLocalCurrentPathSharedInfo(path);
				} else {
					InputStream is = null;
					// Remote listings arrive as XML bytes. Null bytes are reported as code 2 and
					// end the run.
					byte[] sharedInfoXml = mySharedPath
							.getServiceCurrentPathSharedInfo(path);
					try {
						if (sharedInfoXml == null) {
							Looper mainLooper = Looper.getMainLooper();
							handler = new MainHandler(mainLooper);
							handler.removeMessages(0);
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						} else {
							is = byteTOInputStream(sharedInfoXml);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// If parsing throws, myFolder is not reassigned and keeps the previous
					// listing.
					try {
						myFolder = parseFilesInfoXml(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Code 2 is sent for a non-null listing whose first entry has emptyFormat, or
				// whose entry list cannot be read (for example, get(0) throws on an empty list).
				// Otherwise code 1 tells MainHandler to show the listing.
				if (myFolder != null) {
					MyLog.v("  path" + myFolder.getPath());
					for (int i = 0; i < myFolder.getPathInfos().size(); i++) {
						MyLog.v("name" + myFolder.getPathInfos().get(i).name);
						MyLog.v("format"
								+ myFolder.getPathInfos().get(i).format);
					}
					try {
						if (myFolder.getPathInfos().get(0).format
								.equals(MyConstant.emptyFormat)) {
							Looper mainLooper = Looper.getMainLooper();
							handler = new MainHandler(mainLooper);
							handler.removeMessages(0);
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						Looper mainLooper = Looper.getMainLooper();
						handler = new MainHandler(mainLooper);
						handler.removeMessages(0);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
						return;
					}

					Looper mainLooper = Looper.getMainLooper();
					handler = new MainHandler(mainLooper);
					handler.removeMessages(0);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Looper mainLooper = Looper.getMainLooper();
					handler = new MainHandler(mainLooper);
					handler.removeMessages(0);
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Handles "keyEvent" broadcasts that carry the key in "keyCode" and the target in "activity";
	 * only broadcasts targeted at g_MySharedFileActivity are acted on. Back first closes selection
	 * mode, then climbs one folder, and at the root leaves for DeviceContentActivity. Menu toggles
	 * selection mode the same way a long press does.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.v("cccccccccccccc");
			if (intent.getAction().equals("keyEvent")) {

				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				if (cmd == MyConstant.g_MySharedFileActivity) {
					if (keycode == KeyEvent.KEYCODE_BACK) {
						if (isShowSelectFrame) {
							isShowSelectFrame = false;
							TranslateAnimation translate = new TranslateAnimation(
									0, 0, 0, 100);
							translate.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate);
							bottomLayout.setVisibility(View.GONE);
							if (mySharedFileAdapter != null) {
								mySharedFileAdapter.notifyDataSetChanged();
							}
						} else {
							if (myFolder != null && clickPath != null
									&& rootPath != null) {
								// At the root listing, back leaves to DeviceContentActivity.
								// Elsewhere the parent path is the text before the last '/', so
								// /share/a/b becomes /share/a, and it is loaded only when no load
								// is running.
								if (rootPath.equals(myFolder.getPath())) {
									MyClass myClass = new MyClass();
									myClass.goToMyActivity(
											MySharedFileActivity.this,
											DeviceContentActivity.class, null,
											false);
								} else {
									String path = myFolder.getPath();
									int end = path.lastIndexOf('/');
									clickPath = path.substring(0, end);
									if (showSharedFileThread != null
											&& !showSharedFileThread.isAlive()) {
										progressDialog = new ProgressDialog(
												MySharedFileActivity.this
														.getParent());
										progressDialog.setTitle("");
										progressDialog
												.setMessage(getString(R.string.loading));
										progressDialog.show();
										showSharedFileThread = new ShowSharedFileThread(
												clickPath);
										showSharedFileThread.start();
									}
								}
							} else {
								// Without a listing or known paths there is nothing to climb, so
								// back leaves as well.
								MyClass myClass = new MyClass();
								myClass.goToMyActivity(
										MySharedFileActivity.this,
										DeviceContentActivity.class, null,
										false);
							}
						}
					} else if (keycode == KeyEvent.KEYCODE_MENU) {
						if (!isShowSelectFrame) {
							isShowSelectFrame = true;
							TranslateAnimation translate = new TranslateAnimation(
									0, 0, 100, 0);
							translate.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate);
							bottomLayout.setVisibility(View.VISIBLE);
						} else {
							isShowSelectFrame = false;
							TranslateAnimation translate = new TranslateAnimation(
									0, 0, 0, 100);
							translate.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate);
							bottomLayout.setVisibility(View.GONE);
						}
						if (mySharedFileAdapter != null) {
							mySharedFileAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Draws one row per entry of the MyFolder it was built with. MainHandler replaces the whole
	 * adapter on each load rather than changing it, and a null folder gives zero rows, which is
	 * how an empty folder is shown.
	 */
	private class MySharedFileAdapter extends BaseAdapter {
		private MyFolder myFolder = null;
		private Context ct = null;
		private LayoutInflater layoutInflater = null;
		
		public MySharedFileAdapter(MyFolder myFolder, Context ct) {
			super();
			this.ct = ct;
			this.myFolder = myFolder;
			layoutInflater = LayoutInflater.from(this.ct);
		}

		@Override
		public int getCount() {
			// A null folder counts as zero rows; otherwise the count is the size of its entry
			// list.
			return myFolder == null ? 0
					: myFolder.getPathInfos().size() == 0 ? 0 : myFolder
							.getPathInfos().size();
		}

		/**
		 * No item objects or stable ids are exposed; the click handlers index the activity's
		 * listing by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			View vi = convertView;
			// Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (vi == null) {
				holder = new ViewHolder();
				vi = layoutInflater.inflate(R.layout.file_browse_item, null);
				holder.tv = (TextView) vi.findViewById(R.id.fileBrowerTv);
				holder.iv = (ImageView) vi.findViewById(R.id.fileBrowerImageId);
				holder.hook = (ImageView) vi
						.findViewById(R.id.fileBrowerItemHookId);
				holder.selectFrame = (ImageView) vi
						.findViewById(R.id.fileBrowerItemSelectBoxId);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			// The folder icon goes to rows with folderFormat. Otherwise the file name's ending
			// picks the picture, audio or video icon, and anything else gets the generic icon.
			String fileName = myFolder.getPathInfos().get(position).name;
			if (myFolder.getPathInfos().get(position).format
					.equals(MyConstant.folderFormat)) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(
						R.drawable.folder));
			} else if (checkEndsWithInStringArray(fileName,
					ct.getResources().getStringArray(R.array.fileEndingImage))) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(
						R.drawable.filepicture_small));
			} else if (checkEndsWithInStringArray(fileName,
					ct.getResources().getStringArray(R.array.fileEndingAudio))) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(
						R.drawable.fileaudio));
			} else if (checkEndsWithInStringArray(fileName,
					ct.getResources().getStringArray(R.array.fileEndingVideo))) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(
						R.drawable.filevideo));
			} else {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(
						R.drawable.fileother));
			}
			holder.tv.setText(fileName);

			// Select boxes appear only on file rows while selection mode is on, and the hook only
			// on the row at hookIndex. Every branch sets both views, because a recycled row may
			// still carry the previous row's state.
			if (isShowSelectFrame) {
				if (myFolder.getPathInfos().get(position).format
						.equals(MyConstant.fileFormat)) {

					holder.selectFrame.setVisibility(View.VISIBLE);
					if (hookIndex != -1) {
						if (position == hookIndex) {
							MyLog.v("---->"
									+ myFolder.getPathInfos().get(position).name);
							holder.hook.setVisibility(View.VISIBLE);

						} else {
							holder.hook.setVisibility(View.GONE);

						}
					} else {
						holder.hook.setVisibility(View.GONE);
					}

				} else {
					holder.selectFrame.setVisibility(View.GONE);
					holder.hook.setVisibility(View.GONE);
				}
			} else {
				holder.selectFrame.setVisibility(View.GONE);
				holder.hook.setVisibility(View.GONE);
			}

			return vi;
		}

	}

	/**
	 * Caches a row's icon, name, hook mark and select box so that recycled views skip the lookups.
	 */
	static class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public ImageView hook;
		public ImageView selectFrame;
	}

	/**
	 * Runs on the main looper and is the only place that swaps the list adapter and rebuilds the
	 * breadcrumbs. It dismisses the loading dialog first, whatever the result code.
	 */
	private class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		// 0: remote disconnected, 1: folder loaded, 2: empty or no data
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// On success the mark and selection mode are cleared and clickPath takes the
				// loaded folder's path. rootPath takes it too when the listing is a root listing.
				hookIndex = -1;
				isShowSelectFrame = false;
				bottomLayout.setVisibility(View.GONE);
				if (myFolder.getIsRootPath().equals(MyConstant.rootPath)) {
					rootPath = myFolder.getPath();
				}
				clickPath = myFolder.getPath();
				// The scroll is posted with a 10 ms delay so it runs after the buttons just added
				// by setSlideMenu, moving toward the estimated width so the last button is
				// visible.
				final int last2 = setSlideMenu(clickPath);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						horizontalScrollView.smoothScrollTo(last2, 0);
					}
				}, 10);

				mySharedFileAdapter = new MySharedFileAdapter(myFolder,
						MySharedFileActivity.this);
				listView.setAdapter(mySharedFileAdapter);

				break;
			// Lost connection: a non-cancelable dialog whose OK button returns to MainUiActivity.
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MySharedFileActivity.this);
				builder.setCancelable(false);
				builder.setMessage(R.string.remoteDisconnected);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								MyClass myClass = new MyClass();
								myClass.goToMyActivity(
										MySharedFileActivity.this,
										MainUiActivity.class, null, false);

							}
						});
				builder.create();
				builder.show();
				break;
			// Empty or unreadable folder: an adapter with a null folder shows no rows, and the
			// breadcrumbs are rebuilt from clickPath, which this case leaves unchanged.
			case 2:

				hookIndex = -1;
				isShowSelectFrame = false;
				bottomLayout.setVisibility(View.GONE);
				Toast.makeText(MySharedFileActivity.this,
						getString(R.string.emptyDir), Toast.LENGTH_SHORT)
						.show();
				mySharedFileAdapter = new MySharedFileAdapter(null,
						MySharedFileActivity.this);
				listView.setAdapter(mySharedFileAdapter);
				final int last1 = setSlideMenu(clickPath);
				final Handler handler1 = new Handler();
				handler1.postDelayed(new Runnable() {
					public void run() {
						horizontalScrollView.smoothScrollTo(last1, 0);
					}
				}, 10);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Unbinds through the parent, matching the bind made in onCreate. Any exception thrown here,
	 * including one from super.onDestroy, is caught and dropped.
	 */
	@Override
	protected void onDestroy() {
		try {
			MyLog.v("onDestroy");
			super.onDestroy();
			if (avtivity_binded) {
				getParent().unbindService(sharedFile_conn);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true at the first ending that checkItsEnd ends with, and false for an empty array.
	 * The comparison is case-sensitive, so an ending "jpg" does not match "A.JPG". checkItsEnd
	 * must not be null, since endsWith is called on it.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean returnvalue = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				returnvalue = true;
				break;
			}
		}
		return returnvalue;
	}

	/**
	 * Rebuilds the breadcrumb bar for path and returns a scroll offset. path must be rootPath
	 * itself or start with rootPath plus '/', because the rest is cut at rootPath.length() + 1.
	 * For example, root /mnt/share and path /mnt/share/a/b give paths {/mnt/share, a, b}, three
	 * buttons with ids 0 to 2, and a return value of 3 * 110 = 330. A null path leaves the bar
	 * unchanged and returns 0.
	 */
	private int setSlideMenu(String path) {
		int scrollX = 0;
		MyLog.v("***********************************path:" + path);
		LinearLayout menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		Button[] pathButtons = null;
		if (path != null) {

			int len = 0;
			if (path.equals(rootPath)) {
				len = 1;
				paths = new String[len];
				paths[0] = path;
			} else {
				int rootPathLen = rootPath.length();
				String tmp = path.substring(rootPathLen + 1);
				String[] tmps = tmp.split("/");
				len = tmps.length;
				paths = new String[len + 1];
				paths[0] = rootPath;
				MyLog.v("paths0:" + paths[0]);
				for (int i = 0; i < len; i++) {
					paths[i + 1] = tmps[i];
					MyLog.v("paths" + (i + 1) + ":" + paths[i + 1]);
				}
			}

			len = paths.length;
			maxIndx = len;
			pathButtons = new Button[len];
			menuLinerLayout.removeAllViews();
			for (int i = 0; i < len; i++) {
				Button button = new Button(MySharedFileActivity.this);

				/** 设置按键显示文字的大小 **/
				button.setTextSize(14);
				/** 设置每个按键绑定的数据数据 **/
				button.setTag(paths[i]);
				// The button id is its index in paths; onClick uses it to rebuild the path and to
				// recognise the last button.
				button.setId(i);

				/** 为每个按键添加事件监听 **/
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				p.leftMargin = -10;
				button.setLayoutParams(p);
				button.setOnClickListener(this);

				pathButtons[i] = button;

				// The root button shows only the last segment of the root path, cut to 6
				// characters plus ".." when longer than 10, so /mnt/sharedfolder shows "shared..".
				// Other buttons are cut when longer than 6, so holidays shows "holida..".
				if (i == 0) {
					pathButtons[i].setText(paths[i].substring(1));
					String[] s = paths[i].split("/");
					int n = s.length;
					String temp = "";
					if (s[n - 1].length() > 10) {
						temp = s[n - 1].substring(0, 6) + "..";
					} else {
						temp = s[n - 1];
					}
					pathButtons[i].setText(temp);
				} else {
					String temp = "";
					if (paths[i].length() > 6) {
						temp = paths[i].substring(0, 6) + "..";
					} else {
						temp = paths[i];
					}
					pathButtons[i].setText(temp);
				}
				if (i == 0) {
					pathButtons[i]
							.setBackgroundResource(R.drawable.root_path_bg);
				} else {
					pathButtons[i]
							.setBackgroundResource(R.drawable.brower_file_bg);
				}
				pathButtons[i].setTextColor(getResources()
						.getColor(R.color.white));
				menuLinerLayout.addView(pathButtons[i]);
			}
			// The offset assumes roughly 110 pixels per button and serves only as a scroll target;
			// smoothScrollTo does not go past the end of the content.
			scrollX = len * 110;
		}
		return scrollX;
	}

	// button响应函数
	@Override
	public void onClick(View v) {
		// Breadcrumb taps arrive here. The view id is the button's index, and the last button, the
		// folder already shown, does nothing. Otherwise paths 0..index are joined with '/' and
		// loaded unless a load is running; for example, index 1 with paths {/mnt/share, a, b}
		// gives /mnt/share/a.
		int index = v.getId();
		if (index != maxIndx - 1) {
			String name = "";
			if (showSharedFileThread == null || !showSharedFileThread.isAlive()) {
				for (int i = 0; i <= index; i++) {
					name += paths[i];
					name += "/";
				}
				MyLog.v("button name:" + name);
				// Drops the '/' added after the last segment.
				name = name.substring(0, name.length() - 1);
				progressDialog = new ProgressDialog(MySharedFileActivity.this
						.getParent());
				progressDialog.setTitle("");
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
				showSharedFileThread = new ShowSharedFileThread(name);
				showSharedFileThread.start();
			}
		}
	}

}

package com.ralsadex.familycloud.sharedFilesInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySharedFilesInfoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;

	/** The device's media database (the host's part): one video, one picture and one song. */
	public static class Media extends ContentProvider {
		/**
		 * Every query returns a cursor with this column set; the projection, selection and sort
		 * arguments are ignored.
		 */
		static final String[] COLUMNS = { "_id", "_display_name", "_size", "duration", "artist", "album", "_data", "album_id", "title",
				"title_key", "bucket_display_name", "album_art" };

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(COLUMNS);
			String p = uri.getPath();
			// The row is chosen by how the URI path ends; any other path gives an empty cursor
			// with the same columns.
			if (p.endsWith("video/media")) {
				c.addRow(new Object[] { 1, "trip.mp4", "5000", "60000", "me", "holiday", "/sdcard/Movies/trip.mp4", 0, "trip", "trip", "Movies", null });
			} else if (p.endsWith("images/media")) {
				// The picture has no duration, artist or album, so those cells are null.
				c.addRow(new Object[] { 2, "cat.jpg", "2000", null, null, null, "/sdcard/DCIM/cat.jpg", 0, "cat", "cat", "DCIM", null });
			} else if (p.endsWith("audio/media")) {
				c.addRow(new Object[] { 3, "song.mp3", "3000", "180000", "band", "first", "/sdcard/Music/song.mp3", 7, "song", "song", "Music", null });
			}
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		Host.shutdown();
		MyConstant.rootSdCard = "/mnt/sdcard/";
	}

	void startService(String... sharedTypes) throws Exception {
		// Set before the service starts, so the share root is the temporary folder.
		MyConstant.rootSdCard = tmp.getRoot().getAbsolutePath() + "/";
		// Registered under the "media" authority, so the app's media queries reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		Host.install();
		app = RuntimeEnvironment.getApplication();
		for (String type : sharedTypes) {
			new MyDataBase(app).setSharedTypeToDatabase(type);
		}
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		// Returns only once the share server accepts on 7890, so a test can connect at once.
		Host.untilListening(7890);
	}

	/**
	 * Writes each folder as its path and a colon, then its picture, audio and video lists, each in
	 * brackets. Each file is written as name, path, thumbnail, artist, album, size and duration,
	 * and a null list prints as empty brackets. For example, the song folder gives
	 * "/sdcard/Music:[][song.mp3,/sdcard/Music,null,band,first,3000,180000][]"; the file path is
	 * the folder, not the full data path.
	 */
	static String describe(List<MyPathAndFolderInfo> folders) {
		StringBuilder sb = new StringBuilder();
		for (MyPathAndFolderInfo folder : folders) {
			sb.append(folder.getPath()).append(':');
			MyCurrentPathAllFiles files = folder.getMyCurrentPathAllFiles();
			for (List<MyFilesInfo> list : new List[] { files.getMyPicture(), files.getMyAudio(), files.getMyVideo() }) {
				sb.append('[');
				for (MyFilesInfo f : list == null ? java.util.Collections.<MyFilesInfo> emptyList() : list) {
					sb.append(f.getFileName()).append(',').append(f.getFilePath()).append(',').append(f.getFileThumbnailsPath()).append(',')
							.append(f.getFileArtis()).append(',').append(f.getFileAlbum()).append(',').append(f.getFileSize()).append(',')
							.append(f.getFileDuration());
				}
				sb.append(']');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void theIndexOfADeviceAt127002EqualsTheLocalIndex() throws Exception {
		startService(MyConstant.sharedPicture, MyConstant.sharedAudio, MyConstant.sharedVideo);
		// Indexing has already finished by the time startService returns: the end flag is set and
		// the first broadcast is the end event.
		assertTrue(DeviceContentActivity.isSearchEnd);
		assertEquals("searchMultiMediaFileEndEvent", shadowOf(app).getBroadcastIntents().get(0).getAction());
		String local = describe(MainActivity.myPathAndFolderInfoList);
		assertTrue(local, local.contains("/sdcard/Music:[][song.mp3,/sdcard/Music,null,band,first,3000,180000][]"));
		assertTrue(local, local.contains("trip.mp4") && local.contains("cat.jpg"));
		// The remote fetch goes over the socket yet must rebuild exactly the same text as the
		// local list.
		assertEquals(local, describe(new MySharedFilesInfo(app).getSharedFilesInfo("127.0.0.2")));
	}

	@Test
	public void onlySharedTypesAreServedAndNoServerGivesNull() throws Exception {
		startService(MyConstant.sharedAudio);
		// With only audio shared, the index holds just the Music folder, and its picture and video
		// lists are empty.
		assertEquals("/sdcard/Music:[][song.mp3,/sdcard/Music,null,band,first,3000,180000][]\n",
				describe(new MySharedFilesInfo(app).getSharedFilesInfo("127.0.0.2")));
		Host.shutdown();
		// After shutdown nothing answers on 7890, and the fetch yields null rather than an empty
		// list.
		assertNull(new MySharedFilesInfo(app).getSharedFilesInfo("127.0.0.2"));
	}
}

/*
 * Checks under Robolectric that the shared-device list adapter rebinds a reused row. The view
 * built for position 0 (a TV named Den) is passed back as the convertView for position 1. The row
 * must then show the second device's name and the image that matches its PC type, not the stale
 * values from the first row.
 */
package com.ralsadex.familycloud.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySharedDeviceAdapterTest {
	@Test
	public void aRecycledRowShowsItsOwnDevice() {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		String[][] typeAndName = { { MyConstant.TV, "Den" }, { MyConstant.PC, "Study" } };
		for (String[] d : typeAndName) {
			DeviceInfo info = new DeviceInfo();
			info.setDeviceType(d[0]);
			info.setDeviceName(d[1]);
			devices.add(info);
		}
		MySharedDeviceAdapter adapter = new MySharedDeviceAdapter(RuntimeEnvironment.getApplication(), devices);
		View row = adapter.getView(1, adapter.getView(0, null, null), null); // the list scrolled: the first row is reused
		assertEquals("Study", ((TextView) row.findViewById(R.id.sharedDeviceNameId)).getText().toString());
		// The shadow's getCreatedFromResId reports which drawable resource the image was built
		// from. So the check proves that the icon was chosen again for the PC type when the row
		// was reused.
		assertEquals(R.drawable.pcflag, shadowOf(((ImageView) row.findViewById(R.id.sharedDeviceImageId)).getDrawable()).getCreatedFromResId());
	}
}

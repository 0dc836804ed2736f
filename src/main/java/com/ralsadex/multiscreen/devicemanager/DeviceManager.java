/*
 * Keeps one root UPnP device for the process, behind a lazily created singleton. The private
 * constructor builds a BoundSSDP.BoundDevice and loads a fixed XML description into it. Callers
 * then override the friendly name, UDN and device type, attach embedded devices taken from
 * DeviceMannagerInterface objects, and start or stop the device. hasDevice looks up an embedded
 * device by UDN.
 */
package com.ralsadex.multiscreen.devicemanager;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.BoundSSDP;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.InvalidDescriptionException;

public class DeviceManager {
    /**
     * Parsed once by the constructor; setFriendlyName, setUDN and setDeviceType overwrite the
     * matching values in it afterwards.
     */
    private static final String DESCRIPTION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n" + "   <specVersion>\n"
            + "      <major>1</major>\n" + "      <minor>0</minor>\n" + "   </specVersion>\n"
            + "   <device>\n" + "      <deviceType>urn:schemas-upnp-org:device:tcltv:1</deviceType>\n"
            + "      <friendlyName>Example TV</friendlyName>\n"
            + "      <manufacturer>www.vendor.example</manufacturer>\n"
            + "      <manufacturerURL>http://www.vendor.example</manufacturerURL>\n"
            + "      <modelDescription>Example TV</modelDescription>\n"
            + "      <modelName>test root device</modelName>\n" + "      <modelNumber>1.0</modelNumber>\n"
            + "      <modelURL>http://www.vendor.example</modelURL>\n"
            + "      <UDN>uuid:162d9414-31a0-48b6-b684-2b4bd38391d0</UDN>\n" + "   </device>\n"
            + "</root>";

    private static DeviceManager mDeviceManager = null;
    /**
     * Static and assigned only in the private constructor, so every instance method works on the
     * one device the singleton built.
     */
    private static Device mRootDevice = null;

    /**
     * The instance is created on the first call and returned unchanged on every later call.
     */
    public static DeviceManager getInstance() {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager();
        }

        return mDeviceManager;
    }

    private DeviceManager() {
        mRootDevice = new BoundSSDP.BoundDevice(); // announces on the chosen interface

        // If the description fails to parse, the stack trace is printed and construction still
        // completes.
        try {
            mRootDevice.loadDescription(DESCRIPTION);
        } catch (InvalidDescriptionException e) {
            e.printStackTrace();
        }
    }

    public void startDevice() {
        mRootDevice.start();
    }

    public void stopDevice() {
        mRootDevice.stop();
    }

    /**
     * A null interface, or one whose getDevice returns null, is ignored without an exception.
     */
    public void addDevice(DeviceMannagerInterface mpi) {
        if (mpi != null) {
            Device dev = mpi.getDevice();
            if (dev != null) {
                mRootDevice.addDevice(dev);
            }
        }
    }

    public void setFriendlyName(String name) {
        if (name != null) {
            mRootDevice.setFriendlyName(name);
        }
    }

    /**
     * The "uuid:" prefix is added here, so pass the bare id: "abc" is stored as "uuid:abc".
     */
    public void setUDN(String uuid) {
        if (uuid != null) {
            mRootDevice.setUDN("uuid:" + uuid);
        }
    }

    public void setDeviceType(String type) {
        if (type != null) {
            mRootDevice.setDeviceType(type);
        }
    }

    /**
     * Scans the embedded devices in order and compares with equals, so the argument must be the
     * full UDN as the device reports it, prefix included. It returns false for a null udn, a null
     * list or no match.
     */
    public boolean hasDevice(String udn) {
        DeviceList dev_list = mRootDevice.getDeviceList();
        if (udn != null) {
            if (dev_list != null) {
                for (int i = 0; i < dev_list.size(); i++) {
                    Device dev = dev_list.getDevice(i);
                    if (dev != null) {
                        if (udn.equals(dev.getUDN())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}

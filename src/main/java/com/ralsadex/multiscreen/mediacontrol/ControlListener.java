package com.ralsadex.multiscreen.mediacontrol;

import org.cybergarage.upnp.Device;

/**
 * Events of the control point and of the remote-control connection.
 */
public interface ControlListener {
    void onDeviceAdded(Device dev);

    void onDeviceRemoved(Device dev);

    void onEventNotifyReceived(String uuid, long seq, String varName, String value);

    void onDeviceDisconnected(String udn);
}

package com.ralsadex.multiscreen.devicemanager;

import org.cybergarage.upnp.Device;

/**
 * A device that DeviceManager can embed in its root device.
 */
public interface DeviceMannagerInterface {
    Device getDevice();
}

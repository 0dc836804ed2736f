/*
 * Wraps a UPnP control point (the CyberGarage MediaController) so callers can discover media
 * servers and renderers, browse server content, and drive a renderer through AVTransport and
 * RenderingControl actions. The constructor builds the controller and forwards device-added,
 * device-removed and event notifications to a ControlListener, and startController and
 * stopController switch it on and off. Devices are resolved by UDN among the controller's devices
 * and their direct embedded devices. The play paths search the server by browsing it recursively,
 * then post SetAVTransportURI followed by Play. The status methods post actions on instance 0 and
 * map the returned strings to int codes in which negative values mean failure. The controller, the
 * listener and the server and renderer lists are static, so every instance shares them and each
 * constructor call replaces them.
 */
package com.ralsadex.multiscreen.mediacontrol;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

/**
 * 
 * This class is used to control control point
 * 
 */
public class MediaControl {

    /**
     * Compared exactly against Device.getDeviceType() while the device tree is walked, so only
     * version 1 of these device types is sorted into the server and renderer lists.
     */
    public static final String DEVICETYPE_MEDIASERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final String DEVICETYPE_MEDIARENDER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * UPnP class strings; a caller can pass one as media_type to play(String, URL, String), which
     * writes it as the class of the item in the DIDL-Lite metadata.
     */
    public static final String AUDIO_TYPE = "object.item.audioItem";
    public static final String VIDEO_TYPE = "object.item.videoItem";
    public static final String IMAGE_TYPE = "object.item.imageItem";
    public static final String TCLVOD_TYPE = "object.item.tclvodurl";
    
    /**
     * setVolume raises negative values to 0 but sends values above VOLUME_MAX_VALUE unchanged, so
     * this range is enforced only if callers keep to it.
     */
    public static final int VOLUME_MAX_VALUE = 100;
    public static final int VOLUME_MIN_VALUE = 0;
    public static final int VOLUME_DEFAULT_VALUE = 20;
    public static final int PLAY_SPEED_DEFAULT = 1;
    public static final int PLAY_SPEED_MAX = 10;

    /**
     * Failure codes are negative, which keeps them apart from OPERATION_OK (0) and the play-state
     * codes 1 to 4. The long-returning time getters also return OPERATION_UPNP_ERROR, there
     * meaning -4 rather than a time.
     */
    public static final int OPERATION_PLAY_ERROR = -1;
    public static final int OPERATION_STOP_ERROR = -2;
    public static final int OPERATION_UUID_ERROR = -3;
    public static final int OPERATION_UPNP_ERROR = -4;
    public static final int OPERATION_ITEMID_ERROR = -5;
    public static final int OPERATION_URL_ERROR = -6;
    public static final int OPERATION_STATUS_ERROR = -7;
    public static final int OPERATION_SUBSCRIBE_ERROR = -8;
    public static final int OPERATION_UNKNOW_ERROR = -11;
    
    /**
     * Alias of OPERATION_OK, returned by getPlayStatus when the renderer reports status "OK".
     */
    public static final int OPERATION_OK = 0;
    public static final int OPERATION_STATUS_OK = OPERATION_OK;

    /**
     * Results of getPlayState, each mapped from one CurrentTransportState string of AVTransport.
     */
    public static final int OPERATION_STATE_PLAYING = 1;
    public static final int OPERATION_STATE_STOPPED = 2;
    public static final int OPERATION_STATE_TRANSITIONING = 3;
    public static final int OPERATION_STATE_PAUSED_PLAYBACK = 4;

    /**
     * Only instance 0 of AVTransport and RenderingControl is addressed.
     */
    private static final String DEFAULT_INSTANCEID = "0";
    /**
     * Time values are formatted and parsed in GMT so that no zone offset shifts them. For example,
     * 83000 ms formats as "00:01:23" and parses back to 83000.
     */
    private static final String DEFAULT_TIME_ZONE = "GMT+0:00";
    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    /**
     * Channel name sent in every mute and volume request.
     */
    private static final String DEFAULT_VOLUME_CHANNEL = "Master";

    /**
     * Static, so every MediaControl instance uses the controller created by the most recent
     * constructor call.
     */
    private static MediaController mMediaController = null;
    /**
     * Per-instance record of whether startController succeeded. It lets start and stop return
     * early when the controller is already in the requested state.
     */
    private boolean mIsStart = false;
    /**
     * Read by the controller callbacks each time an event arrives, so replacing it redirects every
     * later notification.
     */
    protected static ControlListener mControlListener = null;

    /**
     * Filled only as a side effect of getChildDeviceList and cleared at the start of each
     * getAllDeviceByDeviceType call. Each list holds every device of one type found at any depth.
     */
    private static ArrayList<MediaDevice> mCurrentServerList = null;
    private static ArrayList<MediaDevice> mCurrentRendererList = null;

    /**
     * LIST asks for a flat list of matching servers or renderers. TREE, or LIST with any other
     * type, returns the nested list in which non-matching ancestors of matches are kept.
     */
    public enum DEVICE_GET_MODE {
        LIST, TREE
    }

    /**
     * 
     * @param listener
     * set ControlListener
     */
    public MediaControl(ControlListener listener) {
        // The callbacks read mControlListener (set here or later); a null listener simply drops the
        // events. SSDP notify and search-response packets are accepted but ignored. Device changes
        // and event notifications reach the listener.
        mCurrentServerList = new ArrayList<MediaDevice>();
        mCurrentRendererList = new ArrayList<MediaDevice>();
        mControlListener = listener;
        // Each construction replaces the shared static controller, so a new instance's listeners
        // serve all instances from then on.
        mMediaController = new MediaController();
        mMediaController.addNotifyListener(new NotifyListener() {

            @Override
            public void deviceNotifyReceived(SSDPPacket ssdpPacket) {

            }
        });
        mMediaController.addSearchResponseListener(new SearchResponseListener() {

            @Override
            public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {

            }
        });

        // Event notifications from subscribed services reach the listener unchanged: the device
        // UUID, the sequence number, the variable name and the new value.
        mMediaController.addEventListener(new EventListener() {

            @Override
            public void eventNotifyReceived(String uuid, long seq,
                    String varName, String value) {
                if (mControlListener != null) {
                    mControlListener.onEventNotifyReceived(uuid, seq, varName, value);
                }

            }
        });
        mMediaController.addDeviceChangeListener(new DeviceChangeListener() {

            @Override
            public void deviceRemoved(Device dev) {
                if (mControlListener != null) {
                    mControlListener.onDeviceRemoved(dev);
                }
            }

            @Override
            public void deviceAdded(Device dev) {
                if (mControlListener != null) {
                    mControlListener.onDeviceAdded(dev);
                }
            }
        });

    }

    /**
     * start MediaControl
     * 
     * @return start status
     */
    public synchronized boolean startController() {
        // Returns early so an already running controller is not started a second time.
        if (mIsStart == true){
            return true;
        }
        // Stores the actual result, so a failed start leaves mIsStart false and a later call tries
        // again.
        mIsStart = mMediaController.start();
        return mIsStart;
    }

    /**
     * stop MediaControl
     * 
     * @return stop status
     */
    public synchronized boolean stopController() {
        if(mIsStart == false){
            return true;
        }
        // If stop fails, mIsStart stays true, so a later stopController call tries again. When the
        // controller was never started, the method reports success without calling stop.
        boolean stopping = mMediaController.stop();
        mIsStart = !stopping;
        return stopping;     
    }

    /**
     * Prints one block per device and recurses into child devices, adding two spaces of indent per
     * level. For example, a root device prints "|--" at column 0 and its embedded device prints at
     * column 2. Null lists and null entries are skipped.
     */
    public void printDeviceList(ArrayList<MediaDevice> list, String indent) {
        if (list == null) {
            return;
        }
        if (indent == null) {
            indent = "";
        }
        for (int i = 0; i < list.size(); i++) {
            MediaDevice mdev = list.get(i);
            if (mdev == null) {
                continue;
            }
            System.out.println(indent + "|--");
            System.out.println(indent + "  " + "| name = " + mdev.getName());
            System.out.println(indent + "  " + "| type = " + mdev.getType());
            System.out.println(indent + "  " + "| udn  = " + mdev.getUdn());
            printDeviceList(mdev.getChildList(), indent + "  ");
        }
    }

    /**
     * get all device by deviceType
     * 
     * @param device_type
     *            deviceType: DEVICETYPE_MEDIASERVER...
     * @param mode
     *            DeviceGetMode: list、tree
     * @return
     */
    public ArrayList<MediaDevice> getAllDeviceByDeviceType(String device_type,
            DEVICE_GET_MODE mode) {
        // Fresh lists are built before every walk, so devices that have left the controller's list
        // do not linger from an earlier call.
        mCurrentServerList = new ArrayList<MediaDevice>();
        mCurrentRendererList = new ArrayList<MediaDevice>();
        DeviceList dev_list = mMediaController.getDeviceList();
        // The walk returns the filtered tree and, as a side effect, fills the two static flat
        // lists used by LIST mode.
        ArrayList<MediaDevice> list = getChildDeviceList(null, dev_list,
                device_type);
        // In LIST mode with a server or renderer type, the result is the flat list, or null when
        // no device of that type was found. Otherwise the filtered tree is returned.
        if (device_type != null && mode != null) {
            if (DEVICE_GET_MODE.LIST == mode) {
                if (device_type.equals(DEVICETYPE_MEDIASERVER)) {
                    return getAllServerList();
                }
                if (device_type.equals(DEVICETYPE_MEDIARENDER)) {
                    return getAllRendererList();
                }
            }
        }
        return list;
    }

    /**
     * Returns null rather than an empty list, so callers of LIST mode must check for null.
     */
    private ArrayList<MediaDevice> getAllServerList() {
        if (mCurrentServerList != null && mCurrentServerList.size() > 0) {
            return mCurrentServerList;
        } else {
            return null;
        }
    }

    private ArrayList<MediaDevice> getAllRendererList() {
        if (mCurrentRendererList != null && mCurrentRendererList.size() > 0) {
            return mCurrentRendererList;
        } else {
            return null;
        }
    }

    /**
     * Converts each Device into a MediaDevice linked to its parent and recurses into embedded
     * devices. A device is kept when no filter is given, when its type matches, or when any
     * descendant was kept. For example, with the renderer filter, a root of another type that
     * embeds a renderer is kept as the renderer's parent. Returns null instead of an empty list,
     * so a null child list means no kept descendants.
     */
    private ArrayList<MediaDevice> getChildDeviceList(MediaDevice father_dev,
            DeviceList dev_list, String device_type) {
        if (dev_list == null) {
            return null;
        }
        ArrayList<MediaDevice> child_list = new ArrayList<MediaDevice>();
        for (int i = 0; i < dev_list.size(); i++) {
            Device child_dev = dev_list.getDevice(i);
            if (child_dev == null) {
                continue;
            }
            String type = child_dev.getDeviceType();
            MediaDevice mdev = new MediaDevice();
            mdev.setName(child_dev.getFriendlyName());
            mdev.setType(child_dev.getDeviceType());
            mdev.setUdn(child_dev.getUDN());
            // The IP is the remote address of the SSDP packet that announced the device; it stays
            // unset when the device has no packet.
            SSDPPacket pkt = child_dev.getSSDPPacket();
            if (pkt != null) {
                mdev.setIp(child_dev.getSSDPPacket().getRemoteAddress());
            }
            // Children are converted before this device is added to the static lists, so in those
            // flat lists embedded devices appear before the device that contains them.
            mdev.setChildList(getChildDeviceList(mdev,
                    child_dev.getDeviceList(), device_type));
            mdev.setFather(father_dev);
            if (type != null) {
                if (type.equals(DEVICETYPE_MEDIASERVER)) {
                    mCurrentServerList.add(mdev);
                }
                if (type.equals(DEVICETYPE_MEDIARENDER)) {
                    mCurrentRendererList.add(mdev);
                }
            }
            if (device_type == null || type.equals(device_type)
                    || mdev.getChildList() != null) {
                child_list.add(mdev);
            }
        }
        if (child_list.size() > 0) {
            return child_list;
        } else {
            return null;
        }
    }

    /**
     * browse the folder of mediaserver
     * 
     * @param udn
     *            uuid of mediaserver
     * @return
     */
    public ArrayList<MediaServerItem> browse(String udn) {
        // Browses the server's root container and lists its direct children by dc:title. Items
        // carry no ItemNode here, so playing one through playLocalList falls back to finding the
        // item by id. An unknown server or a failed browse yields an empty list, not null.
        ArrayList<MediaServerItem> dir_list = new ArrayList<MediaServerItem>();
        ContainerNode container = mMediaController.browse(findDeviceByUDN(udn));
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ContentNode cnode = container.getContentNode(i);
                if (cnode == null) {
                    continue;
                }
                String name = cnode.getProperty("dc:title").getValue();
                String id = cnode.getID();
                MediaServerItem.FILE_TYPE itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
                if (cnode.isItemNode())  itemType = MediaServerItem.FILE_TYPE.FILE;
                // The directory check runs last, so it wins if a node reports both kinds.
                if (cnode.isContainerNode()) itemType = MediaServerItem.FILE_TYPE.DIRECTORY;
                MediaServerItem item = new MediaServerItem(udn, id, name, itemType, null);
                dir_list.add(item);
            }
            return dir_list;
        }
        return dir_list;
    }

    /**
     * browse the folder of mediaserver
     * 
     * @param udn
     *            uuid of mediaserver
     * @param objectId
     *            id of folder
     * @return
     */
    public ArrayList<MediaServerItem> browse(String udn, String objectId) {
        ArrayList<MediaServerItem> dir_list = new ArrayList<MediaServerItem>();
        // Items found here keep their ItemNode, so the play methods can send that node's res URL
        // and metadata without searching the server again. Containers become DIRECTORY entries
        // without a node.
        ContainerNode container = mMediaController.browse(findDeviceByUDN(udn),
                objectId);
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ContentNode cnode = container.getContentNode(i);
                if (cnode == null) {
                    continue;
                }
                if (cnode instanceof ItemNode) {
                    ItemNode item_node = (ItemNode) cnode;
                    MediaServerItem item = new MediaServerItem(findDeviceByUDN(udn).getUDN(), item_node.getID(),
                    		item_node.getTitle(), MediaServerItem.FILE_TYPE.FILE, item_node);
                    dir_list.add(item);
                } else if (cnode instanceof ContainerNode) {
                    String name = cnode.getProperty("dc:title").getValue();
                    String id = cnode.getID();
                    MediaServerItem.FILE_TYPE itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
                    if (cnode.isItemNode()) itemType = MediaServerItem.FILE_TYPE.FILE;
                    if (cnode.isContainerNode()) itemType = MediaServerItem.FILE_TYPE.DIRECTORY;
                    MediaServerItem item = new MediaServerItem(udn, id, name, itemType, null);
                    dir_list.add(item);
                }
            }
            return dir_list;
        }
        return dir_list;
    }

    /**
     * get items inner folder
     * 
     * @param udn
     *            uuid of mediaserver
     * @param dir_id
     * @return
     *            ArrayList<MediaServerItem> items inner folder(include the
     *            child folders).
     */
    public ArrayList<MediaServerItem> getItemList(String udn, String dir_id) {
        // When dir_id names a folder, this returns every item beneath it at any depth. When it
        // names an item, it returns that item alone. Returns null when the server is unknown, the
        // root browse fails or dir_id is null.
        return createPlayList(udn, dir_id);
    }

    /**
     * Looks for item_id among the root's direct items and among the direct children of each root
     * container, so items nested deeper are not reached. Containers are searched before the root
     * item at the same position is compared.
     */
    private ItemNode getItemNode(String server_udn, String item_id) {
        Device server_device = findDeviceByUDN(server_udn);
        if (server_device == null) {
            return null;
        }
        ContainerNode container = mMediaController.browse(server_device);
        if (container != null) {
            for (int i = 0; i < container.getNContentNodes(); i++) {
                ContentNode cnode = container.getContentNode(i);
                if (cnode == null) {
                    continue;
                }
                if (cnode instanceof ContainerNode) {
                    ItemNode node = getItemNode(server_device,
                            (ContainerNode) cnode, item_id);
                    if (node != null) {
                        return node;
                    }
                }
                if (cnode instanceof ItemNode && item_id != null
                        && item_id.equals(cnode.getID())) {
                    return (ItemNode) cnode;
                }
            }
        }
        return null;
    }

    /**
     * Browses one container and matches item_id only against its direct ItemNode children,
     * skipping nodes without an id. Null arguments give null without any request.
     */
    private ItemNode getItemNode(Device server_device, ContainerNode cnode,
            String item_id) {
        if (server_device != null && cnode != null && item_id != null) {
            ContainerNode container = mMediaController.browse(server_device,
                    cnode.getID());
            if (container != null) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    ContentNode node = container.getContentNode(i);
                    if (node == null) {
                        continue;
                    }
                    if (node instanceof ItemNode) {
                        String id = node.getID();
                        if (id == null) {
                            continue;
                        }
                        if (id.equals(item_id)) {
                            return (ItemNode) node;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends an SSDP search; devices that answer reach the listener through deviceAdded.
     */
    public void search() {
        mMediaController.search();
    }

    /**
     * Only the first entry of the play list is played: the item itself, or the first item found
     * under a folder id. The renderer must expose AVTransport. The item node the play list found is
     * sent as it is.
     */
    public int play(String server_udn, String renderer_udn, String item_id) {
        if (server_udn == null || renderer_udn == null || item_id == null) {
            return OPERATION_UUID_ERROR;
        }
        // The play list is built by a depth-first browse, so for a folder id, entry 0 is the first
        // item found under that folder.
        ArrayList<MediaServerItem> renderPlayList = createPlayList(server_udn,
                item_id);
        if (renderPlayList == null || renderPlayList.size() <= 0) {
            return OPERATION_UUID_ERROR;
        }
        // The renderer is checked for AVTransport before anything is sent, so a renderer lacking
        // it gives OPERATION_UUID_ERROR rather than a UPnP error.
        Service service = findServiceByUDN(renderer_udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            return OPERATION_UUID_ERROR;
        }

        MediaServerItem item = renderPlayList.get(0);
        String playid = null;
        int ret = OPERATION_UUID_ERROR;
        if (item != null) {
            playid = item.getId();
        }
        if (playid != null) {
            ret = playItem(server_udn, renderer_udn, item.getItemNode());
            return ret;
        }
        return OPERATION_UUID_ERROR;
    }

    /**
     * Plays only the first entry. An entry without an ItemNode is looked up on the server by its
     * id, while one with a node is sent directly. An empty list or a null first entry returns
     * OPERATION_UUID_ERROR.
     */
    public int playLocalList(String server_udn, String renderer_udn,
            ArrayList<MediaServerItem> renderPlayList) {
        if (server_udn == null || renderer_udn == null) {
            return OPERATION_UUID_ERROR;
        }
        if (renderPlayList == null || renderPlayList.size() <= 0) {
            return OPERATION_UUID_ERROR;
        }

        MediaServerItem item = renderPlayList.get(0);
        String playid = null;
        int ret = OPERATION_UUID_ERROR;
        if (item != null) {
            playid = item.getId();
        }
        if (playid != null) {
            if (item.getItemNode() == null) {
                ret = playItem(server_udn, renderer_udn, playid);
            } else {
                ret = playItem(server_udn, renderer_udn, item.getItemNode()); //itemNode related to selected item
            }
            return ret;
        }

        return OPERATION_UUID_ERROR;
    }
    
    // Transfers the extra info to the renderer as properties of the item node.
    public int playWithExtraInfo(String server_udn, String renderer_udn,
            ArrayList<MediaServerItem> renderPlayList, HashMap<String,String> extraInfo) {
        if (server_udn == null || renderer_udn == null) {
            return OPERATION_UUID_ERROR;
        }
        if (renderPlayList == null || renderPlayList.size() <= 0) {
            return OPERATION_UUID_ERROR;
        }
        MediaServerItem item = renderPlayList.get(0);
        String playid = null;
        int ret = OPERATION_UUID_ERROR;
        if (item != null) {
            playid = item.getId();
        }
        if (playid != null) {
            if (item.getItemNode() == null) {
                ret = playItem(server_udn, renderer_udn, playid);
            } else {
                // Each pair with a non-null key and value is set as a property on the first item's
                // node before the node is sent; pairs with a null key or value are skipped. When
                // the item has no node, the extra info is not used and the id lookup path runs.
                if(extraInfo != null){
                    for (Map.Entry<String, String> e : extraInfo.entrySet()) {
                        String key = e.getKey();
                        String value = e.getValue();
                        if(key != null && value != null){
                            ItemNode itemNode = item.getItemNode();
                            if(itemNode != null)
                                itemNode.setProperty(key, value);
                        }
                    }
                }
                ret = playItem(server_udn, renderer_udn, item.getItemNode()); //itemNode related to selected item        
            }
            return ret;
        }

        return OPERATION_UUID_ERROR;
    }
    /**
     * Returns null when either argument is null, when the device is not found, or when the device
     * has no service of that type.
     */
    private Service findServiceByUDN(String udn, String service_type) {
        Service service = null;
        if (udn == null || service_type == null) {
            return service;
        }
        Device device = findDeviceByUDN(udn);
        if (device != null && service_type != null) {
            return device.getService(service_type);
        }
        return service;
    }

    /**
     * Browses the server root and then searches it recursively. Returns null when the server is
     * unknown, the root browse fails or item_id is null.
     */
    private ArrayList<MediaServerItem> createPlayList(String server_udn,
            String item_id) {
        Device server_device = findDeviceByUDN(server_udn);
        if (server_device == null) {
            return null;
        }
        ContainerNode container = mMediaController.browse(server_device);
        if (container == null || item_id == null) {
            return null;
        }
        ArrayList<MediaServerItem> list = createPlayList(server_device,
                container, item_id);
        return list;
    }

    /**
     * With an item_id, nodes with other ids are skipped, but containers among them are still
     * searched. A matching item is added, and a matching container adds every item beneath it by
     * recursing with a null id. For example, for a folder id "5", items in sub-folders of 5 are
     * all listed. With a null id, every item is collected.
     */
    private ArrayList<MediaServerItem> createPlayList(Device server_device,
            ContainerNode container, String item_id) {
        ArrayList<MediaServerItem> list = new ArrayList<MediaServerItem>();
        ContainerNode cnode = mMediaController.browse(server_device,
                container.getID());
        if (cnode == null) {
            return null;
        }
        for (int i = 0; i < cnode.getNContentNodes(); i++) {
            ContentNode node = cnode.getContentNode(i);
            if (node == null) {
                continue;
            }
            if (item_id != null) {
                if (!item_id.equals(node.getID())) {
                    if (node instanceof ContainerNode) {
                        list.addAll(createPlayList(server_device,
                                (ContainerNode) node, item_id));
                    }
                    continue;
                }
            }
            if (node instanceof ItemNode) {
                ItemNode item_node = (ItemNode) node;
                MediaServerItem item = new MediaServerItem(
                        server_device.getUDN(), item_node.getID(),
                        item_node.getTitle(), MediaServerItem.FILE_TYPE.FILE, item_node);
                list.add(item);
            } else if (node instanceof ContainerNode) {
                list.addAll(createPlayList(server_device, (ContainerNode) node,
                        null));
            }
        }
        return list;
    }

    /**
     * Resolves the item on the server by id before sending it. Returns OPERATION_UUID_ERROR for a
     * missing argument, renderer or item, OPERATION_UPNP_ERROR when setting the URI fails, and
     * OPERATION_PLAY_ERROR when Play fails.
     */
    private int playItem(String server_udn, String renderer_udn, String item_id) {
        if (renderer_udn == null || server_udn == null || item_id == null) {
            return OPERATION_UUID_ERROR;
        }
        Device currentRenderer = findDeviceByUDN(renderer_udn);
        if (currentRenderer == null) {
            return OPERATION_UUID_ERROR;
        }
        ItemNode item = getItemNode(server_udn, item_id);
        if (item == null) {
            return OPERATION_UUID_ERROR;
        }
        if (mMediaController.setAVTransportURI(currentRenderer, item)) {
            if (mMediaController.play(currentRenderer)) {
                return OPERATION_OK;
            } else {
                return OPERATION_PLAY_ERROR;
            }
        } else {
            return OPERATION_UPNP_ERROR;
        }
    }
    /**
     * Same codes as the id-based version, but the node is sent as given through
     * setAVTransportItemNode, without a server lookup.
     */
    private int playItem(String server_udn, String renderer_udn, ItemNode item) {
        if (renderer_udn == null || server_udn == null || item == null) {
            return OPERATION_UUID_ERROR;
        }
        Device currentRenderer = findDeviceByUDN(renderer_udn);
        if (currentRenderer == null) {
            return OPERATION_UUID_ERROR;
        }
        if (setAVTransportItemNode(currentRenderer, item)) {
            if (mMediaController.play(currentRenderer)) {
                return OPERATION_OK;
            } else {
                return OPERATION_PLAY_ERROR;
            }
        } else {
            return OPERATION_UPNP_ERROR;
        }
    }
    /**
     * Posts SetAVTransportURI on instance 0, with the node's res value as CurrentURI and the node
     * serialized as DIDL-Lite as CurrentURIMetaData. Returns false without posting when the node
     * has no res value or the renderer lacks the service or action.
     */
    private boolean setAVTransportItemNode(Device dev, ItemNode itemNode)
    {
        if (null == dev || null == itemNode) {
            return false;
        } 
        String resURL = itemNode.getNodeValue("res");
        if (null == resURL || resURL.length() <= 0) {
            return false;
        }
        Service avTransService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (null == avTransService)
        {
            return false;
        }
        Action action = avTransService.getAction("SetAVTransportURI");
        if (null == action)
        {
            return false;
        }
        action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        action.setArgumentValue("CurrentURI", resURL);               
        DIDLLite didl = new DIDLLite();
        didl.setContentNode(itemNode);
        action.setArgumentValue("CurrentURIMetaData", didl.toString());
        return action.postControlAction();
    }
    /**
     * play
     * 
     * @param renderer_udn
     * @return errorcode
     */
    public int play(String renderer_udn) {
        // Sends Play for whatever URI the renderer already holds. An unknown renderer is passed on
        // to the controller as null.
        if (renderer_udn == null) {
            return OPERATION_UUID_ERROR;
        }
        int ret = OPERATION_UPNP_ERROR;
        Device currentRenderer = findDeviceByUDN(renderer_udn);
        if (mMediaController.play(currentRenderer)) {
            ret = OPERATION_OK;
        }
        return ret;
    }

    /**
     * Builds a metadata item that carries only the UPnP class given as media_type, sets the URL as
     * the transport URI, then sends Play. A null URL gives OPERATION_URL_ERROR and an unknown
     * renderer gives OPERATION_UUID_ERROR. Every later failure, including a failed Play, gives
     * OPERATION_UPNP_ERROR.
     */
    public int play(String udn, URL url, String media_type) {
        if (udn == null) {
            return OPERATION_UUID_ERROR;
        }
        String res_url = null;
        if (url != null) {
            res_url = url.toString();
        }
        if (res_url == null) {
            return OPERATION_URL_ERROR;
        }

        Device currentRenderer = findDeviceByUDN(udn);
        if (currentRenderer == null) {
            return OPERATION_UUID_ERROR;
        }
        Service avTransService = currentRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransService == null) {
            return OPERATION_UPNP_ERROR;
        }
        Action action = avTransService.getAction("SetAVTransportURI");
        if (action == null) {
            return OPERATION_UPNP_ERROR;
        }
        boolean ret = false;
        ItemNode itemNode = new ItemNode();
        itemNode.setUPnPClass(media_type);
        action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        action.setArgumentValue("CurrentURI", res_url);

        DIDLLite didl = new DIDLLite();
        didl.setContentNode(itemNode);
        action.setArgumentValue("CurrentURIMetaData", didl.toString());
        ret = action.postControlAction();
        if (ret) {
            if (mMediaController.play(currentRenderer)) {
                return OPERATION_OK;
            }
        }
        return OPERATION_UPNP_ERROR;
    }

    /**
     * Returns OPERATION_UUID_ERROR for an unknown renderer and OPERATION_STOP_ERROR when the
     * controller's stop fails.
     */
    public int stop(String udn) {
        Device currentRenderer = findDeviceByUDN(udn);
        if (currentRenderer != null) {
            boolean stop = mMediaController.stop(currentRenderer);
            if (stop) {
                return OPERATION_OK;
            } else {
                return OPERATION_STOP_ERROR;
            }
        } else {
            return OPERATION_UUID_ERROR;
        }
    }

    /**
     * Every failure, an unknown renderer included, returns OPERATION_UPNP_ERROR.
     */
    public int pause(String udn) {
        Service avTransService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransService != null) {
            Action action = avTransService.getAction("Pause");
            if (action != null) {
                action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                if (action.postControlAction()) {
                    return OPERATION_OK;
                }
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * The position is in milliseconds and is sent as a REL_TIME target in HH:mm:ss form. For
     * example, 83000 becomes "00:01:23". Hours wrap at 24, so 90000000 ms (25 hours) becomes
     * "01:00:00".
     */
    public int seek(String udn, long time) {
        String stime = transLongtoStringTime(time);
        Service avTransService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransService != null) {
            Action action = avTransService.getAction("Seek");
            if (action != null) {
                action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                action.setArgumentValue("Unit", "REL_TIME");
                action.setArgumentValue("Target", stime);
                if (action.postControlAction()) {
                    return OPERATION_OK;
                }
            }
        }
        return OPERATION_UPNP_ERROR;
    }

    public int setMute(String udn, boolean mute) {
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (renControlService != null) {
            Action action = renControlService.getAction("SetMute");
            if (action != null) {
                action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
                // The mute state is sent as "1" or "0".
                action.setArgumentValue("DesiredMute", mute ? "1" : "0");
                return action.postControlAction() ? OPERATION_OK : OPERATION_UPNP_ERROR;
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Returns 1 for a CurrentMute of "true" or "1" and 0 for "false" or "0", ignoring case. A
     * failed post, a missing argument or any other value gives OPERATION_UUID_ERROR, and a missing
     * service or action gives OPERATION_UPNP_ERROR.
     */
    public int getMute(String udn) {
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (renControlService != null) {
            Action action = renControlService.getAction("GetMute");
            if (action != null) {
                action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);

                if (action.postControlAction()) {
                    ArgumentList argList = action.getOutputArgumentList();
                    if (argList != null) {
                        Argument arg = argList.getArgument("CurrentMute");
                        if (arg != null) {
                            String sMute = arg.getValue();
                            if (sMute != null) {
                                if (sMute.toLowerCase().equals("true") || sMute.toLowerCase().equals("1")) {
                                    return 1;
                                } else if (sMute.toLowerCase().equals("false") || sMute.toLowerCase().equals("0")) {
                                    return 0;
                                }
                            }
                        }
                    }
                }
                return OPERATION_UUID_ERROR;
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    public int setVolume(String udn, int volume) {
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (renControlService != null) {
            Action action = renControlService.getAction("SetVolume");
            if (action != null) {
                // Negative volumes are sent as 0. For example, -5 is sent as "0" and 150 as "150".
                int tvolume = volume <= 0 ? 0 : volume;
                action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
                action.setArgumentValue("DesiredVolume",
                        Integer.toString(tvolume));
                return action.postControlAction() ? OPERATION_OK : OPERATION_UPNP_ERROR;
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Returns CurrentVolume parsed as an int. A failed post or a missing argument gives
     * OPERATION_UUID_ERROR, and a missing service or action gives OPERATION_UPNP_ERROR.
     */
    public int getVolume(String udn) {
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (renControlService != null) {
            Action action = renControlService.getAction("GetVolume");
            if (action != null) {
                action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);

                if (action.postControlAction()) {
                    ArgumentList argList = action.getOutputArgumentList();
                    if (argList != null) {
                        Argument arg = argList.getArgument("CurrentVolume");
                        if (arg != null) {
                            String sVolume = arg.getValue();
                            if (sVolume != null) {
                                return Integer.parseInt(sVolume);
                            }
                        }
                    }
                }
                return OPERATION_UUID_ERROR;
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Returns TrackDuration in milliseconds, for example "00:03:20" becomes 200000. Returns -4
     * when no value comes back, and 0 when the value cannot be parsed.
     */
    public long getMediaDuration(String udn) {
        String stime = getPositionInfoArgValue(udn, "TrackDuration");
        if (stime != null) {
            return transStringTimetoLong(stime);
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Same conversion as getMediaDuration, applied to RelTime, the position within the current
     * track.
     */
    public long getCurPlayPosition(String udn) {
        String stime = getPositionInfoArgValue(udn, "RelTime");
        if (stime != null) {
            return transStringTimetoLong(stime);
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Any state other than the four handled strings, or no answer at all, gives
     * OPERATION_UPNP_ERROR.
     */
    public int getPlayState(String udn) {
        String state = getTransPortInfoArgValue(udn, "CurrentTransportState");
        if (state != null) {
            if (state.equals("PLAYING")) {
                return OPERATION_STATE_PLAYING;
            } else if (state.equals("STOPPED")) {
                return OPERATION_STATE_STOPPED;
            } else if (state.equals("TRANSITIONING")) {
                return OPERATION_STATE_TRANSITIONING;
            } else if (state.equals("PAUSED_PLAYBACK")) {
                return OPERATION_STATE_PAUSED_PLAYBACK;
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Maps "OK" to 0 and "ERROR_OCCURRED" to OPERATION_STATUS_ERROR. Any other status, or none,
     * gives OPERATION_UPNP_ERROR.
     */
    public int getPlayStatus(String udn) {
        String status = getTransPortInfoArgValue(udn, "CurrentTransportStatus");
        if (status != null) {
            if (status.equals("OK")) {
                return OPERATION_OK;
            } else if (status.equals("ERROR_OCCURRED")) {
                return OPERATION_STATUS_ERROR;
            }
        }
        return OPERATION_UPNP_ERROR;
    }
    /**
     * Returns the renderer's Actions string as sent, or null when any step fails.
     */
    public String getCurrentTransportActions(String udn) {
        String ret = null;
        String argName = "Actions";
        Device currentRenderer = findDeviceByUDN(udn);
        if (currentRenderer != null) {
            Service avTransService = currentRenderer
                    .getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (avTransService != null) {
                Action action = avTransService
                        .getAction("GetCurrentTransportActions");
                if (action != null) {
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);

                    if (action.postControlAction()) {
                        ArgumentList argList = action.getOutputArgumentList();
                        if (argList != null) {
                            Argument arg = argList.getArgument(argName);
                            if (arg != null) {
                                ret = arg.getValue();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Posts a fresh GetPositionInfo for each call, so reading the duration and the position costs
     * two requests. Returns null when any step fails.
     */
    private String getPositionInfoArgValue(String udn, String argName) {
        String ret = null;
        Device currentRenderer = findDeviceByUDN(udn);
        if (currentRenderer != null && argName != null) {
            Service avTransService = currentRenderer
                    .getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (avTransService != null) {
                Action action = avTransService.getAction("GetPositionInfo");
                if (action != null) {
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);

                    if (action.postControlAction()) {
                        ArgumentList argList = action.getOutputArgumentList();
                        if (argList != null) {
                            Argument arg = argList.getArgument(argName);
                            if (arg != null) {
                                ret = arg.getValue();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Posts GetTransportInfo and returns one named output argument, or null when any step fails.
     * getPlayState and getPlayStatus each make their own request.
     */
    private String getTransPortInfoArgValue(String udn, String argName) {
        String ret = null;
        Device currentRenderer = findDeviceByUDN(udn);
        if (currentRenderer != null && argName != null) {
            Service avTransService = currentRenderer
                    .getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (avTransService != null) {
                Action action = avTransService.getAction("GetTransportInfo");
                if (action != null) {
                    action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                    if (action.postControlAction()) {
                        ArgumentList argList = action.getOutputArgumentList();
                        if (argList != null) {
                            Argument arg = argList.getArgument(argName);
                            if (arg != null) {
                                ret = arg.getValue();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Checks each top-level device and then its direct embedded devices, so only two levels are
     * searched. The first UDN match wins. A null udn, or no device list, gives null.
     */
    private Device findDeviceByUDN(String udn) {
        DeviceList deviceList = mMediaController.getDeviceList();
        if (udn == null || deviceList == null) {
            return null;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.getDevice(i);
            if (device == null) {
                continue;
            }
            if (udn.equals(device.getUDN())) {
                return device;
            }
            DeviceList childList = device.getDeviceList();
            if (childList == null) {
                continue;
            }
            for (int j = 0; j < childList.size(); j++) {
                Device cdev = childList.getDevice(j);
                if (cdev == null) {
                    continue;
                }
                if (udn.equals(cdev.getUDN())) {
                    return cdev;
                }
            }
        }
        return null;
    }
    /**
     * The formatter has its own GMT time zone; the process's default zone is left alone.
     * Formatting milliseconds from the epoch in GMT yields elapsed time.
     */
    private String transLongtoStringTime(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat sp = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        sp.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
        Date date = new Date();
        date.setTime(time);
        return sp.format(date);
    }
    /**
     * Parses HH:mm:ss in GMT back to milliseconds, for example "01:02:03" becomes 3723000. Text
     * after the seconds is ignored, so "00:01:23.500" gives 83000. A parse failure prints the
     * stack trace and returns 0.
     */
    private long transStringTimetoLong(String stime) {
        final SimpleDateFormat sp = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        sp.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
        Date date = null;
        try {
            date = sp.parse(stime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date != null ? date.getTime() : 0;
    }
    /**
     * Uses the controller's own UDN lookup rather than findDeviceByUDN.
     */
    protected Device getDevice(String udn){
        return mMediaController.getDevice(udn);
    }
    // get deviceDescriptionID
    public String getDeviceDescriptionID(String udn) {
        // Returns the deviceDescriptionID value from the device's description node. An unknown
        // device gives an empty string rather than null.
        Device dev = mMediaController.getDevice(udn);
        if (null != dev) {
            return dev.getDeviceNode().getNodeValue("deviceDescriptionID");
        } else {
            return "";
        }
    }
    /**
     * Reads any named value from the device description node; an unknown device gives an empty
     * string.
     */
    public String getDeviceDescriptionInfo(String udn, String key) {
        Device dev = mMediaController.getDevice(udn);
        if (null != dev) {
            return dev.getDeviceNode().getNodeValue(key);
        } else {
            return "";
        }
    }   
    /**
     * The address comes from the SSDP packet that announced the device. Returns null when the
     * device is unknown or has no packet.
     */
    public String getDeviceIpAddr(String udn) {
        Device dev = getDevice(udn);

        if (null == dev || null == dev.getSSDPPacket()) {
            return null;
        } else {
            return dev.getSSDPPacket().getRemoteAddress();
        }
    }

}

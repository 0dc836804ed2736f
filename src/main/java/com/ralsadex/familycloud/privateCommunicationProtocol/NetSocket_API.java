/*
 * Drives a remote media player through a NetSocket. Most send methods first check the link through
 * QueryConnect, then emit one or more command frames, and return false when the link is down.
 * NewNetSocket keeps an existing link to the same IP or builds a new one. Socketstart registers a
 * listener that turns incoming frames into Handler messages for the UI, or into an
 * "UpLoadStateEvent" broadcast through the stored Context. Disconnect reports are counted, and
 * once there have been more than one, QueryConnect reports the link as down and the handler gets
 * connect_err and is then dropped. Frames meant for the handler are skipped while none is set, and
 * load broadcasts need setContext first.
 */
package com.ralsadex.familycloud.privateCommunicationProtocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralsadex.familycloud.common.MyLog;

import java.util.List;

public class NetSocket_API
{

    /**
     * Replaced by each Socketstart and null until the first NewNetSocket; methods that use it
     * without a null check, such as stop and setVolume, need a prior NewNetSocket.
     */
    private NetSocket mNetSocket = null;
    /**
     * Cached link state, refreshed by QueryConnect in most send methods and cleared by the
     * listener callbacks and by Close.
     */
    public boolean isconnect = false;
    private Handler handler;
    private String ip;
    private boolean ispicture = true;
    /**
     * Disconnect reports since the last NewNetSocket; above one, QueryConnect and getPlayStatus
     * answer false without asking the socket.
     */
    private int disconnectCount = 0;
    /**
     * Used only for the load-state broadcast.
     */
    private Context context;

    /**
     * socket API 初始化（包含通知）
     */
    public boolean NewNetSocket(String ip)
    {

        // Each connect attempt starts the disconnect count over, so a new link is usable again.
        disconnectCount = 0;
        // The link is kept only when the IP matches, it is marked connected and a NetSocket
        // exists, e.g. the same IP twice while connected does nothing and returns true. Any other
        // case stops an open link and builds a new one.
        if (ip != null && ip.equals(this.ip) && isconnect == true && mNetSocket != null)
        {
            // 已连接到同一IP，无需重连
        } else
        {
            if (isconnect == true && mNetSocket != null)
            {
                mNetSocket.stop();
                isconnect = false;
            }
            this.ip = ip;
            Socketstart();
        }
        return isconnect;
    }

    /**
     * Works like the one-argument form, but stores the handler first, so the handler is replaced
     * even when the existing link is kept.
     */
    public boolean NewNetSocket(String ip, Handler hander)
    {

        disconnectCount = 0;
        // Received messages go to handler, so the given one is stored there.
        this.handler = hander;
        if (ip != null && ip.equals(this.ip) && isconnect == true && mNetSocket != null)
        {
            // 已连接到同一IP，无需重连
        } else
        {
            if (isconnect == true && mNetSocket != null)
            {
                mNetSocket.stop();
                isconnect = false;
            }
            this.ip = ip;
            Socketstart();
        }
        return isconnect;
    }

    /**
     * Always builds a new NetSocket and registers the listener only when the connection succeeds;
     * a failed connect has no listener yet, so it does not count toward disconnectCount.
     */
    private boolean Socketstart()
    {
        mNetSocket = new NetSocket(this.ip);
        isconnect = mNetSocket.start();

        if (isconnect == true)
        {
            /** 接收处理服务器的返回信息 */
            mNetSocket.registerOnMSGReceiveListener(new NetSocket.OnMSGReceiveListener()
            {
                @Override
                public void OnMSGReceive(int cmdType, String cmdValue)
                {
                    // Dispatches by command type; the handler-bound cases return early when no
                    // handler is set, and unknown types are ignored.
                    switch (cmdType)
                    {
                    // 音量
                    case IpMessageConst.MEDIA_setVolume:
                        if (handler == null)
                            return;
                        Log.v("appdev", " NetSocket setVolume:" + cmdValue);
                        Bundle bundlevolume = new Bundle();
                        Message msgvolume = new Message();
                        // A missing or empty volume is passed on as "0".
                        if (cmdValue == null || cmdValue.equals(""))
                        {
                            cmdValue = "0";
                        }
                        bundlevolume.putString("audionum", cmdValue);
                        msgvolume.what = UpdateMessageConst.Updateaudio;
                        msgvolume.setData(bundlevolume);
                        handler.sendMessage(msgvolume);
                        break;
                    // 播放器状态
                    case IpMessageConst.MEDIA_setPlayStatus: {

                        if (handler == null)
                            return;
                        // Only the error and player-exit statuses are forwarded and other values
                        // send nothing; with the constant on the left of equals, a null value
                        // falls through without throwing.
                        if (IpMessageConst.MEDIA_STATUS_ERROR_OCCURRED.equals(cmdValue))
                        {
                            Message msg = new Message();
                            msg.what = UpdateMessageConst.STATUS_ERROR;
                            handler.sendMessage(msg);
                        } else if (IpMessageConst.MEDIA_STATE_PLAYER_EXIT.equals(cmdValue))
                        {
                            // 向主UI传送状态
                            Bundle bundle = new Bundle();
                            Message msg = new Message();
                            bundle.putString("imp", cmdValue);
                            msg.setData(bundle);
                            msg.what = UpdateMessageConst.PLAYER_EXIT;
                            handler.sendMessage(msg);
                        }

                    }
                        break;
                    // 媒体播放状态
                    case IpMessageConst.MEDIA_setPlayState: {
                        if (handler == null)
                            return;

                        if (cmdValue == null)
                            return;
                        // PLAYING and TRANSITIONING both map to STATE_PLAYING; values other than
                        // these and STOPPED are ignored.
                        if (cmdValue.equals(IpMessageConst.MEDIA_STATE_PLAYING) == true)
                        {
                            Message msg = new Message();
                            msg.what = UpdateMessageConst.STATE_PLAYING;
                            handler.sendMessage(msg);
                        } else if (cmdValue.equals(IpMessageConst.MEDIA_STATE_TRANSITIONING) == true)
                        {
                            Message msg = new Message();
                            msg.what = UpdateMessageConst.STATE_PLAYING;
                            handler.sendMessage(msg);
                        } else if (cmdValue.equals(IpMessageConst.MEDIA_STATE_STOPPED))
                        {
                            Message msg = new Message();
                            msg.what = UpdateMessageConst.STATE_STOPPED;
                            handler.sendMessage(msg);
                        }
                    }
                        break;
                    case IpMessageConst.MEDIA_setMediaDuration: {
                        Log.v("appdev", "MEDIA_setMediaDuration=" + cmdValue);
                        if (handler == null)
                            return;
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        bundle.putString("Duration", cmdValue);
                        msg.what = UpdateMessageConst.UpdateTotalDuration;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                        break;
                    case IpMessageConst.MEDIA_setCurPlayPosition: {
                        if (handler == null)
                            return;
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        // The current position uses the same "Duration" key as the total length;
                        // only msg.what tells the two apart.
                        bundle.putString("Duration", cmdValue);
                        msg.what = UpdateMessageConst.UpdatePlayPosition;
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    }
                        break;
                    case IpMessageConst.PLAY_INDEX: {
                        if (handler == null)
                            return;
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        bundle.putString("skipIndex", cmdValue);
                        msg.what = UpdateMessageConst.UpdateNextFromNet;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                        break;
                    // 上传加载状态，以广播通知
                    case IpMessageConst.MEDIA_setLoadProcess:
                    // Both load types parse the value as an int and broadcast it together with the
                    // type; a non-numeric value or a missing Context is caught and logged, and
                    // then nothing is broadcast.
                    case IpMessageConst.MEDIA_LoadState: {
                        try
                        {
                            MyLog.v("recv IpMessageConst.MEDIA_LoadState");
                            int state = Integer.parseInt(cmdValue);
                            Intent intent = new Intent();
                            intent.setAction("UpLoadStateEvent");
                            intent.putExtra("cmdType", cmdType);
                            intent.putExtra("cmdValue", state);
                            context.sendBroadcast(intent);
                        } catch (Exception e)
                        {
                            MyLog.v("upLoad Exception:" + e.getMessage());
                        }
                    }
                        break;
                    case IpMessageConst.MEDIA_closeRemote: {
                        if (handler == null)
                            return;
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        bundle.putString("closePlayer", cmdValue);
                        msg.what = UpdateMessageConst.ClosePlayer;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        Log.v("appdev", "recv closePlayer Event");
                    }
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void OnError(int errorCode)
                {
                    // 服务器连接出现错误
                    isconnect = false;
                    if (handler != null)
                    {
                        handler.removeMessages(UpdateMessageConst.network_err);
                        Message msg = new Message();
                        msg.what = UpdateMessageConst.network_err;
                        handler.sendMessageDelayed(msg, 100);
                        handler = null;
                    }

                }

                @Override
                public void OnDeviceDisconnected()
                {
                    isconnect = false;
                    // The first disconnect only marks the link down. The second sends connect_err
                    // and clears the handler, so later ones send nothing.
                    disconnectCount++;
                    if (handler != null && disconnectCount > 1)
                    {
                        handler.removeMessages(UpdateMessageConst.connect_err);
                        Message msg = new Message();
                        msg.what = UpdateMessageConst.connect_err;
                        handler.sendMessageDelayed(msg, 100);
                        handler = null;
                    }
                }

            });

            return isconnect;
        }
        return false;
    }

    /**
     * 发送照片
     */
    public boolean sendimage(String filename)
    {
        // Sends stop, prepare for an image, then play the file, in that order, as three frames;
        // the true result only says the link was up, since sendCommand's results are not checked.
        isconnect = QueryConnect();
        if (isconnect == false)
        {
            return false;
        } else
        {
            ispicture = true;
            mNetSocket.sendCommand(IpMessageConst.MEDIA_stop, "");
            mNetSocket.sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_IMAGE);
            mNetSocket.sendCommand(IpMessageConst.MEDIA_play, filename);
            return true;
        }
    }

    public boolean sendPrintDevice(String printDevInfo)
    {
        isconnect = QueryConnect();
        if (isconnect == false)
        {
            return false;
        } else
        {
            ispicture = true;
            mNetSocket.sendCommand(IpMessageConst.MEDIA_startPrint, printDevInfo);
            return true;
        }
    }

    /**
     * 发送照片
     */
    public boolean sendimage_quite(String filename)
    {
        isconnect = QueryConnect();
        if (isconnect == false)
        {
            return false;
        } else
        {
            ispicture = true;
            // Unlike sendimage, no stop frame goes out before prepare.
            mNetSocket.sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_IMAGE);
            mNetSocket.sendCommand(IpMessageConst.MEDIA_play, filename);
            return true;
        }

    }

    /**
     * 发送图片列表
     */
    public boolean sendimagelist(int index, List<String> list)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            ispicture = true;
            // The payload is the start index followed by each path, all joined with ">>"; index 2
            // with paths a and b gives "2>>a>>b".
            StringBuilder url = new StringBuilder(index + "");
            for (int i = 0; i < list.size(); i++)
            {
                url = url.append(">>");
                url = url.append(list.get(i));
            }
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendPhotoListPlay, url.toString());
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 发送视频
     */
    public boolean sendvideo(String filename)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_stop, "");
            mNetSocket.sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_VIDEO);
            mNetSocket.sendCommand(IpMessageConst.MEDIA_play, filename);
            ispicture = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 发送视频列表
     */
    public boolean sendvideolist(int index, List<String> list)
    {
        isconnect = QueryConnect();

        if (isconnect)
        {
            StringBuilder url = new StringBuilder(index + "");
            for (int i = 0; i < list.size(); i++)
            {
                url = url.append(">>");
                url = url.append(list.get(i));
            }
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendVideoListPlay, url.toString());
            ispicture = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 发送音乐
     */
    public boolean sendaudio(String filename, String ablnm, String songer, String name)
    {
        isconnect = QueryConnect();

        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_stop, "");
            mNetSocket.sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_AUDIO);
            // The play payload joins filename, ablnm, songer and name with "->", e.g.
            // "f.mp3->A->S->N".
            mNetSocket.sendCommand(IpMessageConst.MEDIA_play, filename + "->" + ablnm + "->" + songer + "->" + name);
            ispicture = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 发送音乐列表
     */
    public boolean sendaudiolist(int index, List<String> list, List<String> list_name_ablm, List<String> list_name_songer, List<String> list_name)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            // Each entry is ">>" + path followed by list_name_ablm, list_name_songer and
            // list_name, all joined with "->", with "NULL" for any empty field. Index 0 with one
            // path p, where only list_name is set to n, gives "0>>p->NULL->NULL->n". The three
            // name lists must be at least as long as list and hold no nulls.
            String url = index + "";
            for (int i = 0; i < list.size(); i++)
            {
                url = url + ">>";
                url = url + list.get(i);
                url = url + "->";
                if (list_name_ablm.get(i).equals(""))
                {
                    url = url + "NULL->";
                } else
                    url = url + list_name_ablm.get(i) + "->";

                if (list_name_songer.get(i).equals(""))
                {
                    url = url + "NULL->";
                } else
                    url = url + list_name_songer.get(i) + "->";

                if (list_name.get(i).equals(""))
                {
                    url = url + "NULL";
                } else
                    url = url + list_name.get(i);
            }
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendMusicListPlay, url.toString());
            ispicture = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 暂停
     */
    public boolean pause()
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_pause, "");
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 获取播放位置
     */
    public boolean getCurPlayPosition()
    {
        // Skips the link check and returns true whatever sendCommand reports.
        mNetSocket.sendCommand(IpMessageConst.MEDIA_getCurPlayPosition, "");
        return true;
    }

    /**
     * 获取媒体长度
     */
    public boolean getMediaDuration()
    {
        // Unlike getCurPlayPosition, this returns sendCommand's own result.
        return mNetSocket.sendCommand(IpMessageConst.MEDIA_getMediaDuration, "");
    }

    /**
     * 加载状态查询
     */
    public boolean setLoad(String load_filename)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.LOAD, load_filename);
            return true;
        } else
        {
            return false;
        }

    }

    /**
     * 获取播放状态
     */
    public boolean getPlayStatus()
    {
        // After more than one disconnect report this returns false without touching the socket.
        if (disconnectCount > 1)
        {
            return false;
        } else
        {
            isconnect = QueryConnect();
            if (isconnect)
            {
                // Requests the status first and then the state.
                mNetSocket.sendCommand(IpMessageConst.MEDIA_getPlayStatus, "");
                mNetSocket.sendCommand(IpMessageConst.MEDIA_getPlayState, "");
                return true;
            } else
            {
                return false;
            }
        }
    }

    /**
     * 设置音量
     */
    public boolean setVolume(String Volume)
    {
        // Sends without any link check, so mNetSocket must already exist.
        mNetSocket.sendCommand(IpMessageConst.MEDIA_setVolume, Volume);
        return true;
    }

    /**
     * 获取音量
     */
    public boolean getVolume()
    {
        // The null check lets this run before any connect; it then returns false.
        if (mNetSocket != null)
        {
            isconnect = QueryConnect();
            if (isconnect)
            {
                mNetSocket.sendCommand(IpMessageConst.MEDIA_getVolume, "");
                return true;
            }
        }

        return false;
    }

    /**
     * 更改播放位置
     */
    public boolean setCurPlayPosition(String Position)
    {
        boolean result = false;
        if (mNetSocket != null)
        {
            isconnect = QueryConnect();
            if (isconnect)
            {
                mNetSocket.sendCommand(IpMessageConst.MEDIA_seek, Position);
                result = true;
            }
        }
        return result;
    }

    /**
     * 继续播放
     */
    public boolean play()
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_play, "");
            return true;
        } else
        {
            return false;
        }
    }

    public boolean closeRemote()
    {
        mNetSocket.sendCommand(IpMessageConst.MEDIA_closeRemote, "");
        return true;
    }

    public boolean getUpLoadProcess()
    {
        return mNetSocket.sendCommand(IpMessageConst.MEDIA_getLoadProcess, "");
    }

    public boolean setUpLoadEnd()
    {
        return mNetSocket.sendCommand(IpMessageConst.MEDIA_LoadEnd, "");
    }

    /**
     * 停止播放
     */
    public boolean stop()
    {
        // Sends MEDIA_stop to the remote player and leaves the link open; Close is what closes it.
        mNetSocket.sendCommand(IpMessageConst.MEDIA_stop, "");
        return true;
    }

    /**
     * 下一首视频
     */
    public boolean Videonext(int index)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            // Next and previous send the same frame, and only the caller's index picks the item,
            // e.g. index 3 gives "INDEX>>3".
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendVideoListPlay, "INDEX>>" + index);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 上一首视频
     */
    public boolean Videobefore(int index)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendVideoListPlay, "INDEX>>" + index);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 下一首照片
     */
    public boolean Photonext(int index)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendPhotoListPlay, "INDEX>>" + index);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 上一首照片
     */
    public boolean Photobefore(int index)
    {
        isconnect = QueryConnect();
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendPhotoListPlay, "INDEX>>" + index);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 下一首音乐
     */
    public boolean Musicnext(int index)
    {
        // Checks the cached isconnect rather than calling QueryConnect.
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendMusicListPlay, "INDEX>>" + index);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 上一首音乐
     */
    public boolean Musicbefore(int index)
    {
        if (isconnect)
        {
            mNetSocket.sendCommand(IpMessageConst.MEDIA_sendMusicListPlay, "INDEX>>" + index);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 关闭
     */
    public boolean Close()
    {
        // Returns true in both branches; a closed link is not connected.
        if (isconnect && mNetSocket != null)
        {
            // Stopping the NetSocket closes its socket, which ends its reader and heartbeat
            // threads too.
            mNetSocket.stop();
            isconnect = false;
            return true;
        } else
        {
            return true;
        }
    }

    /**
     * 查询当前已有的发送通道
     */
    private boolean QueryConnect()
    {
        boolean connectState = false;
        // After more than one disconnect report the link counts as down whatever the socket says.
        // Otherwise NetSocket.isConnected is read, and a null mNetSocket throws there, is caught
        // and gives false.
        if (disconnectCount > 1)
        {
            connectState = false;
        } else
        {
            try
            {
                connectState = mNetSocket.isConnected;
            } catch (Exception e)
            {
            }
        }
        return connectState;
    }

    /**
     * 获取handler 主控通道
     */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     * 设置handler 主读取通道
     * 
     * @param handler
     */
    public void setHandler(Handler handler)
    {
        // Needed again after connect_err or network_err, because those callbacks clear the
        // handler.
        this.handler = handler;
    }

    /**
     * 获得上下文 组件描述通道
     */
    public Context getContext()
    {
        return context;
    }

    /**
     * 设置上下文 组件描述通道
     * 
     * @param context
     */
    public void setContext(Context context)
    {
        // Must be set before a load-state frame arrives, or that frame's broadcast is skipped.
        this.context = context;
    }

}

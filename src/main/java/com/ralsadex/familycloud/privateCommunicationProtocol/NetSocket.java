/*
 * Keeps one TCP command link to a device at the given IP on MyConstant.cmdPort and exchanges
 * length-prefixed text frames of the form "type>>value". connect opens the socket with a
 * one-second timeout and builds the streams. It then starts a ReceiveThread, which reads frames
 * and passes them to the registered listeners, and a heartbeat, which sends ISONLINE every 1.5
 * seconds and drops the link once the peer's own ISONLINE has been missing for over 4 seconds.
 * stop closes the socket and clears the flags that both loops test. Failed sends, failed connects
 * and heartbeat failures each call stop and then notify listeners of the disconnect. The streams,
 * flags and last-signal time are shared by the caller's thread, the reader and the heartbeat.
 */
package com.ralsadex.familycloud.privateCommunicationProtocol;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NetSocket
{

    private final static String TAG = "NetSocket";
    /**
     * Replaced by each successful connect; stop sets s and dos to null, and sendCommand and the
     * heartbeat test dos for null to tell whether a link is open.
     */
    Socket s = null;
    private InetSocketAddress isa = null;
    DataInputStream dis = null;
    DataOutputStream dos = null;
    private String reMsg = null;
    /**
     * Set true only after a connect succeeds and set back to false by stop; while it is true,
     * connect returns at once, so a repeated start does not open a second socket.
     */
    public Boolean isConnected = false; // 是否连接成功
    /**
     * Loop condition of the heartbeat; stop clears it so the running heartbeat leaves its loop
     * after the current pass.
     */
    private boolean isCheckOnlineThreadAlive = false;
    public String ip = null; // 此属性是ip
    /**
     * Millisecond time of the last ISONLINE frame from the peer, written by the reader; zero means
     * none has arrived yet, so the heartbeat does not time out before the first one.
     */
    private long lastGetOnlineSignalTime = 0;
    /**
     * True while no heartbeat loop is running; it is volatile so connect's wait loop sees the
     * heartbeat's writes, and it starts true so the first connect does not wait.
     */
    private volatile boolean isThreadExit = true;

    public NetSocket(String ip)
    {
        this.ip = ip;
    }

    /***
     * IP连接
     */
    public boolean start()
    {
        return connect();
    }

    /**
     * Writes one frame "cmdType>>cmdValue" and returns true once it is flushed, e.g. type 5 with
     * "a" sends "5>>a". With no output stream it returns false and sends nothing. A write failure
     * calls stop and tells listeners the device is gone before returning false.
     */
    public boolean sendCommand(int cmdType, String cmdValue)
    {
        boolean result = false;
        try
        {
            if (dos == null)
            {
                MyLog.v("notifyDeviceDisconnectedListeners 3");
            } else
            {
                writeMyUTF(dos, cmdType + ">>" + cmdValue);
                dos.flush();
                result = true;
            }
        } catch (Exception e)
        {
            stop();
            MyLog.v("notifyDeviceDisconnectedListeners 4");
            notifyDeviceDisconnectedListeners();
            e.printStackTrace();
        }

        return result;
    }

    public boolean QueryConnect()
    {
        return connect();
    }

    /**
     * Returns true at once when already connected; otherwise it returns true after opening the
     * socket, streams, reader and heartbeat, or false after stop and a disconnect notice when any
     * step throws.
     */
    private boolean connect()
    {

        boolean result = true;

        if (isConnected == true)
        {
            // 连接成功，不必在查询
            result = isConnected;
        } else
        {
            try
            {
                s = new Socket();
                isa = new InetSocketAddress(ip, MyConstant.cmdPort);
                s.connect(isa, 1000);
                if (s.isConnected())
                {
                    isConnected = true;
                    // The streams must exist before the reader starts, since ReceiveMsg reads from
                    // dis straight away.
                    dos = new DataOutputStream(s.getOutputStream());
                    dis = new DataInputStream(s.getInputStream());

                    // Listeners registered before connecting hear the reader from its first message.
                    new ReceiveThread().start();

                    // 等待上一个在线检测线程退出
                    while (isThreadExit == false)
                    {
                    }
                    // A heartbeat already marked alive is not started twice.
                    if (isCheckOnlineThreadAlive == false)
                    {
                        isCheckOnlineThreadAlive = true;
                        // a Thread runs once: each connection runs the heartbeat on a new one
                        new Thread(checkOnlineThread).start();
                    }

                }

            } catch (Exception e)
            {
                e.printStackTrace();
                stop();
                MyLog.v("notifyDeviceDisconnectedListeners 5");
                notifyDeviceDisconnectedListeners();
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    // 心跳：定时发送150，并检查服务器的在线信号是否超时
    private Thread checkOnlineThread = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            // Marks the heartbeat as running so a later connect waits for this loop to end before
            // starting another.
            isThreadExit = false;
            while (isCheckOnlineThreadAlive)
            {
                try
                {
                    // The sleep comes first, so the first ISONLINE goes out about 1.5 s after
                    // connecting.
                    Thread.sleep(1500);
                } catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                try
                {
                    if (dos != null)
                    {
                        writeMyUTF(dos, IpMessageConst.ISONLINE + ">>");
                        dos.flush();
                    }
                } catch (Exception e)
                {
                    // A failed heartbeat write means the link is gone: tear it down, notify
                    // listeners, mark this thread as exited and leave.
                    stop();
                    MyLog.v("notifyDeviceDisconnectedListeners 1");
                    notifyDeviceDisconnectedListeners();
                    e.printStackTrace();
                    isThreadExit = true;
                    return;
                }

                // With the last peer signal at 10000 ms, a check at 14500 ms sees 4500 > 4000 and
                // drops the link; resetting the time to zero keeps the same silence from being
                // reported again.
                if (lastGetOnlineSignalTime != 0
                        && System.currentTimeMillis() - lastGetOnlineSignalTime > 4000)
                {
                    stop();
                    MyLog.v("notifyDeviceDisconnectedListeners 2");
                    notifyDeviceDisconnectedListeners();
                    lastGetOnlineSignalTime = 0;
                }

            }

            isThreadExit = true;
        }
    });

    /**
     * Sends one byte of urgent data on the given socket and returns false only if that send
     * throws.
     */
    public boolean isServerAlive(Socket socket)
    {
        try
        {
            socket.sendUrgentData(0);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
            return true;
        } catch (Exception se)
        {
            return false;
        }
    }

    /***
     * 通知器
     */
    public interface OnMSGReceiveListener
    {
        /**
         * Called on the reader thread for each frame other than ISONLINE; cmdValue is the text
         * between the first and second ">>", or null when nothing follows the type.
         */
        void OnMSGReceive(int cmdType, String cmdValue);

        void OnError(int errorCode);

        /**
         * Called after stop when a send, a connect or the heartbeat fails, or when the peer's
         * signal times out.
         */
        void OnDeviceDisconnected();
    }

    /**
     * This link's listeners; they stay registered across reconnects.
     */
    ArrayList<OnMSGReceiveListener> mListeners = new ArrayList<OnMSGReceiveListener>();

    /**
     * A listener already in the list is not added again, so each one hears an event once.
     */
    public void registerOnMSGReceiveListener(OnMSGReceiveListener listener)
    {
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }

    public void unregisterOnMSGReceiveListener(OnMSGReceiveListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Runs each listener's callback on the calling thread, in registration order.
     */
    private void notifyMSGReceiveListeners(int cmdType, String cmdValue)
    {
        if (mListeners != null)
        {
            for (OnMSGReceiveListener listener : mListeners)
            {
                listener.OnMSGReceive(cmdType, cmdValue);
            }
        }
    }

    private void notifyDeviceDisconnectedListeners()
    {
        if (mListeners != null)
        {
            for (OnMSGReceiveListener listener : mListeners)
            {
                listener.OnDeviceDisconnected();
            }
        }
    }

    private void notifyErrorOccurListeners(int errorCode)
    {
        if (mListeners != null)
        {
            for (OnMSGReceiveListener listener : mListeners)
            {
                listener.OnError(errorCode);
            }
        }
    }

    /***
     * 停止
     */
    public void stop()
    {
        // The close runs only when both dos and s are set; closing the socket also ends a read
        // blocked in the reader thread.
        if (dos != null && s != null)
        {
            try
            {
                dos.close();
                s.close();
                dos = null;
                s = null;
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The flags are cleared even if closing failed, so both loops end and the next connect
        // opens a fresh socket.
        isConnected = false;
        isCheckOnlineThreadAlive = false;
    }

    /***
     * 接收返回
     */
    private void ReceiveMsg()
    {

        if (isConnected == true)
        {
            try
            {

                // Reads frames until stop clears isConnected or readMyUTF returns null at end of
                // stream, on a read error or on a negative length.
                while (isConnected == true && (reMsg = readMyUTF(dis)) != null)
                {
                    if (reMsg != null)
                    {
                        // For "12>>abc" the split gives ["12", "abc"].
                        String[] cmd = reMsg.split(">>");

                        // A non-numeric type throws NumberFormatException, which ends the loop and
                        // with it the reader thread.
                        switch (Integer.valueOf(cmd[0]))
                        {

                        // ISONLINE frames only refresh the heartbeat timer and reach no listener.
                        case IpMessageConst.ISONLINE:
                            // 服务器在线信号
                            lastGetOnlineSignalTime = System.currentTimeMillis();
                            break;
                        default:
                            if (cmd.length > 1)
                            {
                                notifyMSGReceiveListeners(Integer.valueOf(cmd[0]), cmd[1]);
                            } else
                            {
                                notifyMSGReceiveListeners(Integer.valueOf(cmd[0]), null);
                            }
                            break;
                        }
                    }
                }
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs ReceiveMsg once; the thread ends when that read loop returns.
     */
    class ReceiveThread extends Thread
    {
        public void run()
        {
            ReceiveMsg();
        }
    }

    // 先写长度，再写内容
    public void writeMyUTF(DataOutputStream dos, String str) throws Exception
    {

        // Frame layout: a 4-byte big-endian length from writeInt, then that many bytes of the
        // string in the platform default charset; "5>>" goes out as length 3 followed by 3 bytes.
        byte[] bArray = str.getBytes();
        int sendLen = bArray.length;
        dos.writeInt(sendLen);
        dos.flush();
        // The caller flushes after this body write.
        dos.write(bArray, 0, sendLen);
    }

    /**
     * Reads one frame in writeMyUTF's layout and returns its text. If the length cannot be read,
     * is negative, or a body read throws, it closes the input stream and returns null.
     */
    private String readMyUTF(DataInputStream dis)
    {
        String enStr = null;
        int recvLen = 0;
        try
        {
            recvLen = dis.readInt();
            System.out.println(recvLen);
        } catch (EOFException e)
        {
            e.printStackTrace();
            try
            {
                dis.close();
            } catch (IOException e1)
            {

                e1.printStackTrace();
            }
            return enStr;

        } catch (IOException e)
        {
            e.printStackTrace();
            try
            {
                dis.close();
                System.out.println("close dis ");
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            return enStr;
        }
        // A zero length passes this check and yields an empty string.
        if (recvLen < 0)
        {
            try
            {
                dis.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            return enStr;
        }
        // 按实际收到的数据逐块增长缓冲区
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(recvLen, 8192));
        // The body is read in chunks of at most 8192 bytes, capped by what is left; for a length
        // of 20000 the reads ask for 8192, 8192 and then 3616 bytes, and a short read just loops
        // again.
        byte[] chunk = new byte[8192];

        int recvTotal = 0;
        int recvLeft = recvLen;
        int recvCur = 0;

        while (recvTotal < recvLen)
        {
            try
            {
                recvLeft = recvLen - recvTotal;
                recvCur = dis.read(chunk, 0, Math.min(recvLeft, chunk.length));
                // End of stream before the full body ends the loop, and the partial bytes are
                // still decoded and returned.
                if (recvCur == -1)
                {
                    break;
                }
                buffer.write(chunk, 0, recvCur);
                recvTotal += recvCur;
            } catch (IOException e)
            {
                try
                {
                    dis.close();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                return enStr;
            }

        }

        byte[] bArray = buffer.toByteArray();
        // The bytes become text in the platform default charset, then URL decoding as UTF-8 turns
        // %XX sequences into characters and "+" into spaces; a malformed % escape makes URLDecoder
        // throw IllegalArgumentException, which this method does not catch.
        enStr = new String(bArray);
        try
        {
            enStr = URLDecoder.decode(enStr, "utf-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return enStr;

    }

}

package com.calnovia.showsports.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

import org.xutils.common.util.LogUtil;

/**
 * Hands the Wi-Fi name and the box's config string to the box over UDP broadcast on the
 * phone's Wi-Fi network. Each datagram is UTF-8 "ssid\nconfig".
 */
public class ConfigHeziUtils {
    /** UDP port the box listens on for its config */
    public static final int PORT = 9527;
    static final int SEND_TIMES = 5;
    static final long PAUSE_MS = 500;

    /** Sending goes on while this holds; it is cleared when the sends are done. */
    public static volatile boolean mRun = false;

    /**
     * Starts a background thread that sends SEND_TIMES datagrams, PAUSE_MS apart, to the
     * broadcast address of localIp's network (WifiInfo.getIpAddress() order, last byte made 255).
     */
    public static void startSendSmartConfig(final String ssid, final String password, final int localIp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(ssid, password, localIp);
            }
        }, "ConfigHezi").start();
    }

    private static void send(String ssid, String password, int localIp) {
        if (localIp == 0) {
            LogUtil.e("配置盒子: 未连接Wi-Fi");
            mRun = false;
            return;
        }
        byte[] data = ((ssid == null ? "" : ssid) + "\n" + (password == null ? "" : password))
                .getBytes(Charset.forName("UTF-8"));
        DatagramSocket socket = null;
        try {
            InetAddress broadcast = InetAddress.getByAddress(new byte[]{
                    (byte) localIp, (byte) (localIp >> 8), (byte) (localIp >> 16), (byte) 255});
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(data, data.length, broadcast, PORT);
            for (int i = 0; i < SEND_TIMES && mRun; i++) {
                socket.send(packet);
                Thread.sleep(PAUSE_MS);
            }
        } catch (Exception e) {
            LogUtil.e("配置盒子发送失败", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
            mRun = false;
        }
    }
}

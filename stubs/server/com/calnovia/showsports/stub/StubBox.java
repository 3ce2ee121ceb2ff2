/* Stand-in for the live box (a device that can't be had here): it listens for the set-up datagrams
 * the app broadcasts (UTF-8 "ssid\nconfig", see ConfigHeziUtils) on the address and port it is
 * given (tests: the broadcast address of a 127.0.0.0/8 network), prints each one and keeps it in
 * got until close(). */
package com.calnovia.showsports.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StubBox {
    public final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    private final DatagramSocket socket;

    public StubBox(InetAddress address, int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(address, port));
        Thread t = new Thread(this::receive, "stub-box");
        t.setDaemon(true);
        t.start();
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException closed) {
                return;
            }
            String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            String[] parts = s.split("\n", 2);
            System.out.println("[stub-box] Wi-Fi " + parts[0] + ", config " + (parts.length > 1 ? parts[1] : ""));
            got.add(s);
        }
    }

    public void close() {
        socket.close();
    }
}

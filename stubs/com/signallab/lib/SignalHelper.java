// Stand-in for the native VPN library's helper: a tunnel that is one TCP connection to the server, pings timed as TCP connects.
package com.signallab.lib;

import app.model.PingResult;
import app.model.VpnConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The tunnel: connect sends the server key and waits for "OK", then a keepalive goes back and
 * forth every second; every byte moved is counted. The session ends when the server goes away or
 * disconnect is called.
 */
public class SignalHelper {
    public static SignalHelper instance;

    // the config of the session that is up or was up last
    public VpnConfig config;
    public volatile Socket tunnel;
    public volatile long rxBytes;
    public volatile long txBytes;
    public volatile long startedAt;

    public static synchronized SignalHelper getInstance() {
        if (instance == null) {
            instance = new SignalHelper();
        }
        return instance;
    }

    public boolean isUp() {
        Socket socket = tunnel;
        return socket != null && !socket.isClosed();
    }

    /**
     * Blocks until the tunnel is up on one of the config's ports, or throws when none answers.
     */
    public synchronized void connect(VpnConfig vpnConfig) throws IOException {
        disconnect();
        IOException failure = new IOException("no port to connect to");
        for (int port : vpnConfig.tcpPorts) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(vpnConfig.host, port), 5000);
                socket.setSoTimeout(5000);
                byte[] hello = (vpnConfig.key + "\n").getBytes(StandardCharsets.UTF_8);
                socket.getOutputStream().write(hello);
                String answer = readLine(socket.getInputStream());
                if (!"OK".equals(answer)) {
                    throw new IOException("server refused the key");
                }
                config = vpnConfig;
                txBytes = hello.length;
                rxBytes = answer.length() + 1;
                startedAt = System.currentTimeMillis();
                tunnel = socket;
                Thread keepalive = new Thread(new Keepalive(socket), "tunnel-keepalive");
                keepalive.setDaemon(true);
                keepalive.start();
                return;
            } catch (IOException e) {
                socket.close();
                failure = e;
            }
        }
        throw failure;
    }

    public synchronized void disconnect() {
        Socket socket = tunnel;
        tunnel = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * [0] bytes received, [1] bytes sent, [2] ms the session has been up.
     */
    public long[] getStat() {
        return new long[]{rxBytes, txBytes, isUp() ? System.currentTimeMillis() - startedAt : 0};
    }

    /**
     * Times count TCP connects to each record's ip on the first port and keeps the fastest, in
     * whole ms rounded up; a server that never answers keeps -1.
     */
    public void testPing(List<PingResult> records, int[] ports, int count) {
        if (ports.length == 0) {
            return;
        }
        for (PingResult record : records) {
            long best = -1;
            for (int i = 0; i < count; i++) {
                long begin = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(record.ip, ports[0]), 1000);
                    long elapsed = System.nanoTime() - begin;
                    if (best < 0 || elapsed < best) {
                        best = elapsed;
                    }
                } catch (IOException ignored) {
                }
            }
            if (best >= 0) {
                record.pingDelay = (int) Math.max(1, (best + 999999) / 1000000);
            }
        }
    }

    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        if (c == -1) {
            throw new IOException("connection closed");
        }
        return line.toString();
    }

    /**
     * Sends one keepalive a second and reads its echo; a failure ends the session.
     */
    public class Keepalive implements Runnable {
        public final Socket socket;

        public Keepalive(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] ping = "ping\n".getBytes(StandardCharsets.UTF_8);
            try {
                OutputStream out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                while (tunnel == socket) {
                    out.write(ping);
                    txBytes += ping.length;
                    rxBytes += readLine(in).length() + 1;
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                // the server went away or disconnect closed the socket
            }
            synchronized (SignalHelper.this) {
                if (tunnel == socket) {
                    tunnel = null;
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

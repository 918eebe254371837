// Stand-in for the app's backend (which can't be had): serves the app's API on 127.0.0.1 from the data files beside it, and listens as the VPN server on each node address.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    public int port;

    private HttpServer http;
    private ExecutorService pool;
    private JSONObject serverConfig;
    private int vpnPort;
    private JSONObject version;
    private JSONObject ipTable;
    private final List<NodeListener> listeners = new ArrayList<>();

    // dev_id -> its registration reply, so a device that registers again gets the same user
    private final Map<String, JSONObject> devices = new HashMap<>();
    private long nextUserId = 1001;
    private int inviteCount = 0;
    private int feedbackCount = 0;
    private final Set<String> vipAccounts = new HashSet<>();
    private volatile boolean uploadsFail = false;
    private final Map<String, List<String>> received = new LinkedHashMap<>();

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.open(port);
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (listeners) {
            for (NodeListener listener : listeners) {
                listener.close();
            }
        }
    }

    public List<String> received(String path) {
        synchronized (received) {
            List<String> bodies = received.get(path);
            return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
        }
    }

    public synchronized void setVip(String account, boolean vip) {
        if (vip) {
            vipAccounts.add(account);
        } else {
            vipAccounts.remove(account);
        }
    }

    public void setUploadsFail(boolean fail) {
        uploadsFail = fail;
    }

    /** Also drops the tunnels open to that address, so the node is gone for everyone. */
    public void closeServer(String ip) {
        synchronized (listeners) {
            for (NodeListener listener : listeners) {
                if (listener.ip.equals(ip)) {
                    listener.close();
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("backend at " + server.url());
        // The worker and listener threads are daemons, so keep the process alive until killed.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void open(int port) throws IOException {
        serverConfig = readJson("servers.json");
        version = readJson("version.json");
        ipTable = readJson("ip_table.json");

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        this.port = http.getAddress().getPort();

        // One listener per node address and port; nodes sharing both share the listener.
        Map<String, NodeListener> byAddress = new LinkedHashMap<>();
        addNodes(byAddress, serverConfig.optJSONArray("server"), serverConfig.optJSONObject("settings"));
        JSONObject vip = serverConfig.optJSONObject("vip");
        addNodes(byAddress, vip.optJSONArray("servers"), vip.optJSONObject("settings"));
        for (NodeListener listener : byAddress.values()) {
            listener.thread = new Thread(listener, "backend-node-" + listener.ip);
            listener.thread.setDaemon(true);
            listener.thread.start();
        }
    }

    private void addNodes(Map<String, NodeListener> byAddress, JSONArray nodes, JSONObject settings) throws IOException {
        int nodePort = settings.optJSONArray("ports").optInt(0);
        // Port 0 in the data leaves it to the system: the first node binds a free one, which the
        // other nodes and the served list then use.
        boolean pick = nodePort == 0;
        if (pick) {
            nodePort = vpnPort;
        }
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            String ip = node.optString("ip");
            NodeListener listener = byAddress.get(ip + ":" + nodePort);
            if (listener == null) {
                listener = new NodeListener(ip, nodePort);
                if (nodePort == 0) {
                    nodePort = vpnPort = listener.socket.getLocalPort();
                }
                synchronized (listeners) {
                    listeners.add(listener);
                }
                byAddress.put(ip + ":" + nodePort, listener);
            }
            listener.keys.add(node.optString("key"));
        }
        if (pick) {
            try {
                settings.put("ports", new JSONArray().put(nodePort));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private static JSONObject readJson(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("backend data file missing: " + name);
        }
        String text;
        try {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        // Each data file opens with "//" lines saying what it is; they aren't JSON.
        StringBuilder json = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().startsWith("//")) {
                json.append(line).append('\n');
            }
        }
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException("backend data file " + name + ": " + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String method = exchange.getRequestMethod();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            switch (path) {
                case "hello.txt":
                    if (method.equals("GET")) {
                        reply(exchange, 200, "text/plain", "hello");
                        return;
                    }
                    break;
                case "v2/server/":
                    if (method.equals("GET")) {
                        replyJson(exchange, serverConfig);
                        return;
                    }
                    break;
                case "v2/version/":
                    if (method.equals("GET")) {
                        replyJson(exchange, version);
                        return;
                    }
                    break;
                case "vip/v2/status/":
                    if (method.equals("GET")) {
                        replyJson(exchange, vipStatus(exchange.getRequestHeaders().getFirst("s-req-account")));
                        return;
                    }
                    break;
                case "v2/ip/":
                    if (method.equals("GET")) {
                        JSONObject info = lookupIp(exchange.getRemoteAddress().getAddress().getHostAddress());
                        if (info == null) {
                            reply(exchange, 404, "text/plain", "unknown address");
                        } else {
                            replyJson(exchange, info);
                        }
                        return;
                    }
                    break;
                case "v2/device/":
                case "v2/invite/":
                case "v2/feedback/":
                case "v2/connection/":
                    if (method.equals("POST")) {
                        synchronized (received) {
                            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                        }
                        JSONObject request = parseObject(body);
                        JSONObject answer = request == null ? null : answerPost(path, request);
                        if (answer == null) {
                            reply(exchange, 400, "text/plain", "bad request");
                        } else {
                            replyJson(exchange, answer);
                        }
                        return;
                    }
                    break;
                default:
                    reply(exchange, 404, "text/plain", "not found");
                    return;
            }
            reply(exchange, 405, "text/plain", "method not allowed");
        } catch (JSONException e) {
            reply(exchange, 500, "text/plain", e.getMessage());
        } finally {
            exchange.close();
        }
    }

    /** Null when the request lacks what the endpoint needs. */
    private JSONObject answerPost(String path, JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (path) {
            case "v2/device/":
                String devId = request.optString("dev_id");
                if (devId.isEmpty()) {
                    return null;
                }
                return register(devId);
            case "v2/invite/":
                synchronized (this) {
                    answer.put("invite_id", ++inviteCount);
                }
                return answer;
            case "v2/feedback/":
                synchronized (this) {
                    answer.put("feedback_id", ++feedbackCount);
                }
                return answer;
            default:
                answer.put("status", uploadsFail ? "fail" : "ok");
                return answer;
        }
    }

    private synchronized JSONObject register(String devId) throws JSONException {
        JSONObject user = devices.get(devId);
        if (user == null) {
            long userId = nextUserId++;
            user = new JSONObject();
            user.put("user_id", userId);
            user.put("user_token", ThreadLocalRandom.current().nextLong(100000000L, 1000000000L));
            user.put("account", "acc-" + userId);
            devices.put(devId, user);
        }
        return user;
    }

    private synchronized JSONObject vipStatus(String account) throws JSONException {
        boolean vip = account != null && vipAccounts.contains(account);
        JSONObject status = new JSONObject();
        status.put("code", 0);
        status.put("vip", vip);
        // A VIP account stays paid for 30 days from the question.
        status.put("expire_time", vip ? System.currentTimeMillis() + 30L * 24 * 3600 * 1000 : 0);
        return status;
    }

    private JSONObject lookupIp(String address) throws JSONException {
        JSONObject row = ipTable.optJSONObject(address);
        if (row == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        info.put("ip", address);
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            info.put(key, row.get(key));
        }
        return info;
    }

    private static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void replyJson(HttpExchange exchange, JSONObject json) throws IOException {
        reply(exchange, 200, "application/json", json.toString());
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The "VPN server" on one node address: the client sends the node key and '\n', gets "OK\n"
     * for a known key (else the connection closes), then every byte it sends comes back.
     */
    private static class NodeListener implements Runnable {
        final String ip;
        final Set<String> keys = new HashSet<>();
        final ServerSocket socket;
        final List<Socket> open = new ArrayList<>();
        Thread thread;

        NodeListener(String ip, int port) throws IOException {
            InetAddress address = InetAddress.getByName(ip);
            if (!address.isLoopbackAddress()) {
                throw new IOException("node address is not loopback: " + ip);
            }
            this.ip = ip;
            socket = new ServerSocket();
            // A restart in the same run must not trip over the last run's closing connections.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, port));
        }

        @Override
        public void run() {
            while (true) {
                final Socket client;
                try {
                    client = socket.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (open) {
                    if (socket.isClosed()) {
                        closeQuietly(client);
                        return;
                    }
                    open.add(client);
                }
                Thread t = new Thread(() -> serve(client), "backend-tunnel-" + ip);
                t.setDaemon(true);
                t.start();
            }
        }

        void serve(Socket client) {
            try {
                InputStream in = client.getInputStream();
                String key = readLine(in);
                if (key != null && keys.contains(key)) {
                    OutputStream out = client.getOutputStream();
                    out.write("OK\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                synchronized (open) {
                    open.remove(client);
                }
                closeQuietly(client);
            }
        }

        /** The key line without its '\n'; null at end of stream. */
        static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    return new String(line.toByteArray(), StandardCharsets.UTF_8);
                }
                line.write(b);
            }
            return null;
        }

        void close() {
            synchronized (open) {
                closeQuietly(socket);
                for (Socket client : open) {
                    closeQuietly(client);
                }
                open.clear();
            }
            // the address is free only once the blocked accept has returned
            try {
                if (thread != null) {
                    thread.join(2000);
                }
            } catch (InterruptedException ignored) {
            }
        }

        static void closeQuietly(java.io.Closeable c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

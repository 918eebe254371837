/*
 * Keeps a static list of API base URLs, each with its last ping time and error, and an index that
 * selects the current one for building endpoint URLs. initServers seeds the list with the built-in
 * default and up to three URLs from preferences. PingTask times a GET of hello.txt on one host,
 * records the result through updateServer and re-sorts the list so answering servers come before
 * failed ones. rotateServer moves the index on, and buildUrl appends an endpoint path to the URL
 * the index selects. The list and index are read and changed under the class lock.
 */
package app.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiClient {

    /**
     * Order matters: currentIndex points into this list and PingTask sorts it in place, so the
     * server at a given index can change after a sort.
     */
    public static volatile List<ServerEntry> servers = new ArrayList<ServerEntry>();
    /**
     * -1 means no server has been chosen yet; currentServerUrl turns it into 0 on first use.
     */
    public static int currentIndex = -1;
    /**
     * Must be assigned before any PingTask runs, otherwise the get call throws and the ping is
     * recorded as a failure.
     */
    public static HttpClients httpClient;

    public static String buildUrl(ApiEndpoint endpoint) {
        synchronized (ApiClient.class) {
            StringBuilder builder = new StringBuilder();
            String baseUrl = currentServerUrl();
            // Endpoint paths are appended with no separator, so every base URL must end with '/'.
            builder.append(TextUtils.isEmpty(baseUrl) ? "https://api.service.example/" : baseUrl);
            if (endpoint == ApiEndpoint.Activited) {
                builder.append("v2/device/");
            } else if (endpoint == ApiEndpoint.Servers) {
                builder.append("v2/server/");
            } else if (endpoint == ApiEndpoint.Invite) {
                builder.append("v2/invite/");
            } else if (endpoint == ApiEndpoint.Feedback) {
                builder.append("v2/feedback/");
            } else if (endpoint == ApiEndpoint.Updates) {
                builder.append("v2/version/");
            } else if (endpoint == ApiEndpoint.Scan) {
                builder.append("v2/scan/");
            } else if (endpoint == ApiEndpoint.Stat_Connection) {
                builder.append("v2/connection/");
            } else if (endpoint == ApiEndpoint.Vip) {
                builder.append("vip/v2/purchase/");
            } else if (endpoint == ApiEndpoint.VipStatus) {
                builder.append("vip/v2/status/");
            }
            return builder.toString();
        }
    }

    /**
     * Calling this again adds no duplicates, because updateServer finds an existing URL and only
     * resets its ping time to -1 and its error to null; preference values that are missing are
     * skipped, since updateServer ignores empty URLs.
     */
    public static void initServers(Context context) {
        synchronized (ApiClient.class) {

            // The default URL is added first, so it sits at index 0 until a ping sort reorders the
            // list.
            updateServer("https://api.service.example/", -1, null);

            updateServer(PrefsHelper.getString(context, "api_2", null), -1, null);
            updateServer(PrefsHelper.getString(context, "api_3", null), -1, null);
            updateServer(PrefsHelper.getString(context, "api_4", null), -1, null);

        }
    }

    /**
     * Linear search by exact string match, returning null for an empty url, an empty list or no
     * match; updateServer calls it while already holding the class lock, which works because Java
     * monitors are reentrant.
     */
    public static ServerEntry findServer(String url) {
        synchronized (ApiClient.class) {
            ServerEntry server = null;
            if (TextUtils.isEmpty(url) || servers.size() <= 0) {
            } else {
                for (ServerEntry svr : servers) {
                    if (TextUtils.equals(svr.url, url)) {
                        server = svr;
                        break;
                    }
                }
            }

            return server;
        }
    }

    /**
     * Adds a new entry or overwrites the ping time and error of the entry with the same URL, so
     * each URL appears at most once; an empty URL is ignored.
     */
    public static void updateServer(String url, long pingTime, Exception error) {
        synchronized (ApiClient.class) {
            if (TextUtils.isEmpty(url)) {
            } else {

                ServerEntry server = findServer(url);

                if (server == null) {
                    server = new ServerEntry(url, pingTime, error);
                    servers.add(server);
                } else {
                    server.url = url;
                    server.pingTime = pingTime;
                    server.error = error;
                }
            }
        }
    }

    /**
     * Wraps back to 0 past the end; from the initial -1 the first call selects index 0.
     */
    public static void rotateServer() {
        synchronized (ApiClient.class) {

            currentIndex++;
            if (currentIndex >= servers.size()) {
                currentIndex = 0;
            }
        }
    }

    /**
     * With an empty list the built-in default is returned and currentIndex is left alone;
     * otherwise an index of -1 or one past a shrunk list is reset to 0 before reading, e.g. index
     * 3 with two servers reads entry 0.
     */
    public static String currentServerUrl() {
        String url = "https://api.service.example/";
        synchronized (ApiClient.class) {
            if (servers.size() <= 0) {
            } else {
                if (currentIndex == -1) {
                    currentIndex = 0;
                }

                if (currentIndex >= servers.size()) {
                    currentIndex = 0;
                }

                url = servers.get(currentIndex).url;
            }
        }

        return url;
    }

    public enum ApiEndpoint {
        Activited, Servers, Invite, Feedback, Updates, Scan, Vip, VipStatus, Stat_Connection
    }


    /**
     * Ordering used by Collections.sort in PingTask: a positive ping time comes before a negative
     * one, and two positive times sort ascending. A ping time of 0 compares equal to every other
     * entry.
     */
    public static class ServerEntry implements Comparable {
        public String url;
        public long pingTime;
        public Exception error;

        public ServerEntry(String url, long pingTime, Exception error) {
            this.url = url;
            this.pingTime = pingTime;
            this.error = error;
        }

        @Override
        public int compareTo(Object o) {
            ServerEntry another = (ServerEntry) o;

            if (this.pingTime > 0 && another.pingTime < 0) {// 此条数据无错误，另一条有错误，此条排前面;
                return -1;
            } else if (this.pingTime < 0 && another.pingTime > 0) {// 此条数据有错误，另一条无错误，另一条排前面;
                return 1;
            }

            // 成功时
            if (this.pingTime > 0 && another.pingTime > 0) {
                if (this.pingTime < another.pingTime) {// 两条数据无错误，
                    // 时间短的排前面
                    return -1;
                } else {
                    return 1;
                }
            }

            if (this.pingTime >= 0 || another.pingTime >= 0) {
                return 0;
            }

            // 两条都失败时
            if (this.error == null || another.error != null && !(this.error instanceof SocketTimeoutException)) {
                return -1;
            }

            return 1;
        }
    }

    /**
     * Measures one server and stores the result in the shared list; host must end with '/', since
     * hello.txt is appended to it directly.
     */
    public static class PingTask implements Runnable {

        public String host;

        public PingTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            long pingTime = -1;
            Exception error = null;
            try {

                // The elapsed wall-clock time covers the whole request; if it throws, pingTime
                // stays -1, which makes the entry sort behind servers that answered.
                long startTime = System.currentTimeMillis();
                String url = host + "hello.txt";
                httpClient.get(url, null);
                pingTime = System.currentTimeMillis() - startTime;

            } catch (Exception e) {
                error = e;
            }

            // Anything thrown while recording or sorting is caught and dropped, so run never
            // passes an error to its thread.
            try {

                updateServer(host, pingTime, error);

                // After the sort currentIndex keeps its old position, which may now name a
                // different server.
                synchronized (ApiClient.class) {
                    if (servers.size() <= 0) {
                    } else {
                        Collections.sort(servers);
                    }
                }
            } catch (Throwable e) {

            }
        }
    }

}

/*
 * Refreshes the app's registration and VPN server list on a background thread. When no API host
 * has answered yet it re-probes them all, then loads the saved registration and refreshes ISP info
 * while the tunnel is down. With no saved registration it registers the device. It then takes the
 * server config from the network, the cache or the bundled default data, pings free and VIP
 * servers to set node delays, and hands the config to ServerManager. The static flags isRunning
 * and needUpdateUi are shared by all instances: start() sets isRunning, and the end of run()
 * clears it and sends broadcast 105.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.jalmebex.secure.utils.net.HttpClients;
import com.signallab.lib.SignalHelper;

import app.dalrato.PrefsHelper;
import app.dalrato.StatStore;
import app.util.TaskExecutor;
import app.model.PingResult;
import app.net.api.ApiClient;
import app.net.error.ApiException;
import app.vpn.util.VpnUtils;
import app.net.data.ActivationResult;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.data.config.ServerEntry;
import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerNode;
import app.helper.AppHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ActivationThread extends Thread {
    public Context context;
    public boolean refresh = false;
    /**
     * Forces an ISP refresh and a network config fetch. The constructor sets it false, so it only
     * turns on if a caller writes the field before start().
     */
    public boolean skipCache = false;
    /**
     * Static, so it blocks a second ActivationThread from starting while any instance is still
     * running.
     */
    public static volatile boolean isRunning = false;
    /**
     * Read and reset only at the end of run(), where it is ORed with refresh into the final
     * broadcast.
     */
    public static volatile boolean needUpdateUi = false;

    public ActivationThread(Context context, boolean refresh) {
        this.context = context;
        this.refresh = refresh;
        skipCache = false;
    }

    /**
     * vip false pings the primary servers, vip true the backup (VIP) servers (only for a VIP
     * user). Returns false when the needed lists are missing; otherwise returns whether the
     * ping found load.
     */
    public final boolean testServerPing(Context context, ServerConfig serverResponse, boolean vip) {
        List<PingResult> serverRecords = null;
        List<ServerNode> servers = null;
        int[] ports = null;
        // The free branch always uses serverResponse.server. The VIP branch leaves all three lists
        // null unless the user is VIP and both the vip entry and its server list exist.
        if (!vip) {
            servers = serverResponse.server;
            ports = VpnUtils.getPorts(serverResponse, false);
            serverRecords = VpnUtils.buildServerRecords(serverResponse, false);
        } else {
            if (!PrefsHelper.isVip(context)) {
                return false;
            }
            ServerEntry config = serverResponse.vip;
            if (config != null) {
                servers = config.servers;
                if (servers != null) {
                    ports = VpnUtils.getPorts(serverResponse, true);
                    serverRecords = VpnUtils.buildServerRecords(serverResponse, true);
                }
            }
        }

        // A null from either VpnUtils builder also lands here, so the method returns false without
        // pinging.
        if (servers == null || serverRecords == null || ports == null) {
            return false;
        }

        if (vip) {
            AppHelper.getStatParams(context);
        } else {
            AppHelper.getStatParams(context);
        }

        SignalHelper.getInstance().testPing(serverRecords, ports, 3);

        // Reads the pingDelay values that testPing left on the records. Every node sharing a
        // record's ip gets the same values, so the cost is records times nodes.
        for (PingResult record : serverRecords) {
            for (ServerNode node : servers) {
                if (TextUtils.equals(record.ip, node.ip)) {
                    int delay = record.pingDelay;
                    // A negative delay is left as is, so randomDelay equals pingDelay. For
                    // example, 250 gives a bound of max(10, 25) = 25 and adds 0 to 24. A delay of
                    // 40 or 0 gets the floor of 10 and adds 0 to 9.
                    if (delay >= 0) {
                        // 在实测延迟上加一个随机抖动
                        delay += (int) (Math.random() * Math.max(10, record.pingDelay / 10));
                    }
                    // The raw delay is kept in pingDelay and the jittered one in randomDelay.
                    node.pingDelay = record.pingDelay;
                    node.randomDelay = delay;
                }
            }
        }

        boolean hasLoad = VpnUtils.hasLoad(serverRecords);

        if (hasLoad) {
            if (vip) {
                AppHelper.getStatParams(context);
            } else {
                AppHelper.getStatParams(context);
            }
        } else {
            if (vip) {
                AppHelper.getStatParams(context);
            } else {
                AppHelper.getStatParams(context);
            }
        }

        // Only delays above zero count as reachable, unlike the jitter test, which takes zero. For
        // example, 3 of 4 records gives 75, and 1 of 3 gives 33.33, truncated to 33. An empty list
        // keeps -1.
        int pingPercentage = -1;
        if (serverRecords.size() > 0) {
            int i = 0;
            for (PingResult item : serverRecords) {
                if (item.pingDelay > 0) {
                    i++;
                }
            }

            float percentValue = ((float) i) / ((float) serverRecords.size()) * 100.0f;
            pingPercentage = (int) percentValue;
        }

        AppHelper.getStatParams(context).put("ping_percentage", String.valueOf(pingPercentage));

        return hasLoad;
    }

    @Override
    public void run() {
        ActivationResult info = null;
        boolean indirectTestPing = false;

        // Stays true only when no entry has a positive pingTime or a recorded error. An empty
        // server list also leaves it true.
        boolean allServerError = true;
        for (ApiClient.ServerEntry item : ApiClient.servers) {
            // 只要有一个服务器有返回值，就不是所有的URL都失败了
            if (item.pingTime > 0 || item.error != null) {
                allServerError = false;
                break;
            }
        }

        // 启动Ping动作
        if (allServerError) {
            // 所有服务器都失败时，重新测试各服务器
            synchronized (ApiClient.class) {
                // The lock on ApiClient.class serialises lazy client creation and the task
                // submissions with other code that locks the same class.
                if (ApiClient.servers.size() > 0) {
                    // 创建HTTP客户端
                    if (ApiClient.httpClient == null) {
                        // The shared client is created once and then reused by later runs.
                        ApiClient.httpClient = new HttpClients();
                        ApiClient.httpClient.timeout = 6000;
                    }

                    // One PingTask per server URL goes to the shared executor. The tasks are not
                    // awaited here.
                    for (ApiClient.ServerEntry item : ApiClient.servers) {
                        TaskExecutor taskExecutor = TaskExecutor.getInstance(context);
                        ApiClient.PingTask runnable = new ApiClient.PingTask(item.url);
                        taskExecutor.executor.submit(runnable);
                    }
                }
                // Set even when the server list is empty, so the 500 ms pause still happens.
                indirectTestPing = true;
            }
        }

        if (indirectTestPing) {
            // 等待500毫秒，让PING操作先完成
            try {
                // A fixed pause, not a join: activation may still use hosts whose pings have not
                // finished. An interrupt is only logged.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 从本地获取注册信息
        info = StatStore.getRegisterInfo(context);

        boolean connectedVpn = VpnUtils.isVpnTunnelUp();
        boolean intervalElapsed = PrefsHelper.isIntervalElapsed(context, 30);

        // vpn没有连接

        ServerConfig serverConfig = null;
        // The ISP refresh happens only while no tunnel is up. It is forced by skipCache or
        // refresh. Otherwise it runs when unregistered only if no isp_info file exists yet, or
        // when registered once the 30 interval has elapsed.
        if (!connectedVpn) {
            if (skipCache || refresh) {
                AppHelper.updateIspInfo(context);
            } else if (info == null) {
                File ispFile = new File(PrefsHelper.getFilePath(context, "isp_info"));
                if (!ispFile.exists()) {
                    AppHelper.updateIspInfo(context);
                }
            } else if (intervalElapsed) {
                AppHelper.updateIspInfo(context);
            }
        }

        // 未激活时进行激活
        if (info == null) {
            // The registration body carries device, OS, locale and app build details. The
            // installer is added only when the platform reports a non-empty one.
            AppHelper.getStatParams(context);
            try {
                JSONObject object = new JSONObject();
                object.put("dev_id", PrefsHelper.getDeviceId(context));
                object.put("dev_model", Build.MODEL);
                object.put("dev_manufacturer", Build.MANUFACTURER);
                object.put("dev_lang", AppHelper.getLanguage());
                object.put("dev_os", "Android " + Build.VERSION.RELEASE);
                object.put("dev_country", PrefsHelper.getCountry(context));
                object.put("app_package", context.getPackageName());
                String versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Without package info the version name falls back to 1.0.0 and registration
                    // goes ahead.
                    versionName = "1.0.0";
                }
                object.put("app_ver_name", versionName);
                object.put("app_ver_code", AppHelper.getVersionCode(context));
                String installer = null;
                try {
                    installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                } catch (Exception ignored) {
                }
                if (!TextUtils.isEmpty(installer)) {
                    object.put("source", installer);
                }
                // A reply that parses to null is reported as error 1001. Only a non-null result is
                // saved under register_info.
                info = PrefsHelper.parseActivationResult(HttpClients.getInstance().post(
                        ApiClient.buildUrl(ApiClient.ApiEndpoint.Activited), PrefsHelper.getRequestHeaders(context), object));
                if (info == null) {
                    AppHelper.reportError(context, 1001,
                            AppHelper.getErrorMessage(new ApiException("return error data\uff01")));
                } else {
                    AppHelper.getStatParams(context);
                    VpnUtils.putString(context, null, "register_info", info.toString());
                }
                // Code 200 is saved after any request that did not throw, even when the reply
                // parsed to null.
                StatStore.saveIllegalCode(context, 200);
            } catch (Exception e) {
                // A thrown request saves 400 only for a forbidden error and 200 otherwise, and the
                // error is always reported.
                if (AppHelper.isForbiddenError(e.getMessage())) {
                    StatStore.saveIllegalCode(context, 400);
                } else {
                    StatStore.saveIllegalCode(context, 200);
                }
                AppHelper.reportError(context, AppHelper.getErrorCode(e), AppHelper.getErrorMessage(e));
            }
            if (info == null) {
                // A failed registration, by a bad reply or an exception, rotates to the next API
                // host for later requests.
                ApiClient.rotateServer();
            }

            Intent auxIntent = PrefsHelper.createIntent(100);
            // Broadcast 100 reports whether registration produced a result. It is sent only when
            // this run tried to register.
            auxIntent.putExtra("result", (info != null));
            context.sendBroadcast(auxIntent);
        }

        // The three branches make the same call. A network fetch happens only when skipCache,
        // refresh or the elapsed interval asks for one, so otherwise the snapshot path below is
        // used.
        if (skipCache) {
            // 如果要跳过cache，则直接从网络获取服务端数据
            serverConfig = AppHelper.fetchServerConfig(context, refresh);
        } else if (refresh) {
            serverConfig = AppHelper.fetchServerConfig(context, refresh);
        } else if (intervalElapsed) {
            serverConfig = AppHelper.fetchServerConfig(context, refresh);
        }

        boolean useSnapshot = false;
        // 没有网络数据时，从本地读取服务端数据快照
        if (serverConfig == null) {
            useSnapshot = true;
            serverConfig = VpnUtils.loadServerConfig(context, "cache_server_0");
            if (serverConfig == null) {
                String defaultData = PrefsHelper.getDefaultServerData(context);
                if (!TextUtils.isEmpty(defaultData)) {
                    serverConfig = AppHelper.parseServerConfig(defaultData);
                    if (serverConfig != null) {
                        PrefsHelper.saveDefaultServerData(context, defaultData);
                    }
                }
            }
        }

        // Pinging needs both settings and the free server list. Without them the config is never
        // passed to ServerManager.
        if (serverConfig != null && serverConfig.settings != null && serverConfig.server != null) {
            try {
                boolean freeLoaded = testServerPing(context, serverConfig, false);
                // Both pings always run. The VIP one returns false at once for a non-VIP user.
                boolean vipLoaded = testServerPing(context, serverConfig, true);

                if (freeLoaded || vipLoaded) {
                    StatStore.savePingSuccessTime(context);

                    StatStore.setBanned(context, false);

                    // Only a freshly fetched config that loaded trims the stored net info. A
                    // snapshot keeps it.
                    if (!useSnapshot) {
                        StatStore.trimNetInfo(context);
                    }
                } else {
                    if (useSnapshot) {
                        AppHelper.getStatParams(context);
                    }
                }

                // The config is handed over even when neither ping found load. Any exception is
                // only logged, so the flag below is still cleared.
                ServerManager.instance.setServerConfig(serverConfig, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The flag is cleared before the broadcast, so a receiver can start a new instance right
        // away.
        isRunning = false;

        Intent responeIntent = PrefsHelper.createIntent(105);
        // The flag is reset only after sending, so a request made during this run reaches this
        // broadcast.
        responeIntent.putExtra("need_to_update_ui", refresh | needUpdateUi);
        context.sendBroadcast(responeIntent);
        needUpdateUi = false;
    }

    @Override
    public synchronized void start() {
        // A call while any instance is running just returns and never starts this thread.
        if (isRunning) return;
        isRunning = true;
        super.start();
    }
}

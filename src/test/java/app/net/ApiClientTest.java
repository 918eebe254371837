package app.net;

import static org.junit.Assert.*;

import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.secure.utils.net.HttpClients;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.api.ApiClient;

/**
 * The API host list: where it comes from, rotation after failures, and the ping sort.
 */
public class ApiClientTest extends AppTest {
    static final String DEAD = "http://127.0.0.1:1/";

    @Test
    public void hostsComeFromTheBuiltInUrlAndTheSettingsAndRotate() {
        app.getSharedPreferences("signallab", 0).edit().putString("api_3", "").putString("api_4", DEAD).commit();
        ApiClient.initServers(app);
        ApiClient.initServers(app);
        assertEquals(Arrays.asList("https://api.service.example/", backend.url(), DEAD), urls());

        assertEquals("https://api.service.example/", ApiClient.currentServerUrl());
        ApiClient.rotateServer();
        assertEquals(backend.url() + "v2/device/", ApiClient.buildUrl(ApiClient.ApiEndpoint.Activited));
        ApiClient.rotateServer();
        assertEquals(DEAD + "vip/v2/status/", ApiClient.buildUrl(ApiClient.ApiEndpoint.VipStatus));
        ApiClient.rotateServer();
        assertEquals("https://api.service.example/", ApiClient.currentServerUrl());
    }

    @Test
    public void aPingMovesTheReachableHostToTheFront() {
        ApiClient.updateServer(DEAD, -1, null);
        ApiClient.updateServer(backend.url(), -1, null);
        ApiClient.httpClient = new HttpClients();
        new ApiClient.PingTask(DEAD).run();
        new ApiClient.PingTask(backend.url()).run();

        assertEquals(Arrays.asList(backend.url(), DEAD), urls());
        assertEquals(backend.url(), ApiClient.currentServerUrl());
        assertTrue(ApiClient.servers.get(0).pingTime > 0);
        assertNotNull(ApiClient.servers.get(1).error);
    }

    static List<String> urls() {
        List<String> urls = new ArrayList<>();
        for (ApiClient.ServerEntry entry : ApiClient.servers) {
            urls.add(entry.url);
        }
        return urls;
    }
}

package app.vpn.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.data.config.ServerEntry;
import app.vpn.core.server.model.ServerNode;
import com.google.android.datatransport.cct.CctTransportBackend.HttpRequest;
import com.google.android.datatransport.cct.CctTransportBackend.HttpResponse;
import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;

/**
 * The calls other code makes on VpnUtils: the encryption round trip, picking servers, query
 * parsing and the redirect-following retry.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnUtilsTest {

    @Test
    public void encryptedTextAndFilesComeBackUnchanged() {
        String plain = "{\"server\":[{\"city\":\"Zürich\"}]}";
        String sealed = VpnUtils.encode(plain);
        assertFalse(sealed.contains("server"));
        assertEquals(plain, VpnUtils.decode(sealed));

        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getFilesDir(), "sealed").getPath();
        VpnUtils.saveEncryptedValue(path, plain);
        assertFalse(readAll(path).contains("server"));
        assertEquals(plain, VpnUtils.readDecryptedFile(path));
        assertEquals("", VpnUtils.readDecryptedFile(path + "-missing"));
    }

    @Test
    public void bestServersSkipFrDeNlAndTakeTheFastestOfEachPlace() {
        List<ServerNode> all = Arrays.asList(node("us-slow", "US", "", 80, false), node("us-fast", "US", "", 20, false),
                node("ny", "US", "New York", 40, false), node("gb", "GB", "London", 30, false),
                node("fr", "FR", "Paris", 5, false), node("de", "DE", "Frankfurt", 6, false),
                node("nl", "NL", "Amsterdam", 7, false), node("vip", "US", "", 1, true));
        assertEquals(Arrays.asList("us-fast", "gb", "ny"), ids(VpnUtils.getBestServer(all, 1512259200220L, false)));
        assertEquals(Arrays.asList("vip"), ids(VpnUtils.getBestServer(all, 1512259200220L, true)));
    }

    @Test
    public void limitingKeepsTheFavorites() {
        ServerNode a = node("a", "US", "", 10, false);
        ServerNode b = node("b", "US", "", 10, false);
        a.favorite = true;
        b.favorite = true;
        List<ServerNode> picked = VpnUtils.limitServers(Arrays.asList(node("c", "US", "", 1, false), a,
                node("d", "US", "", 1, false), b, node("e", "US", "", 1, false)), 3);
        assertEquals(3, picked.size());
        assertEquals(Arrays.asList(a, b), picked.subList(0, 2));
    }

    @Test
    public void matchesStayInTheirPlaceAndGroup() {
        ServerConfig config = new ServerConfig();
        config.server = Arrays.asList(node("us-slow", "US", "", 80, false), node("us-fast", "US", "", 20, false),
                node("ny", "US", "New York", 40, false), node("ny-slow", "US", "New York", 90, false));
        config.vip = new ServerEntry();
        config.vip.servers = Arrays.asList(node("vip-us", "US", "", 10, true), node("vip-us-fast", "US", "", 3, true));

        assertEquals("us-fast", VpnUtils.findBestMatch(node("x", "US", "", -1, false), config).id);
        assertEquals("ny", VpnUtils.findBestMatch(node("x", "US", "New York", -1, false), config).id);
        assertEquals("vip-us-fast", VpnUtils.findBestMatch(node("x", "US", "", -1, true), config).id);
        assertNull(VpnUtils.findBestMatch(node("x", "JP", "", -1, false), config));

        assertEquals("us-fast", VpnUtils.firstServerItem(config, false).node.id);
        assertEquals("vip-us-fast", VpnUtils.firstServerItem(config, true).node.id);
        config.vip = null;
        assertNull(VpnUtils.firstServerItem(config, true));
        // a config without its server list has nothing to ping
        config.server = null;
        assertTrue(VpnUtils.buildServerRecords(config, false).isEmpty());
    }

    @Test
    public void queriesSplitIntoPairs() {
        Map<String, String> expected = new HashMap<>();
        expected.put("inviter", "1001");
        expected.put("action", "install");
        assertEquals(expected, VpnUtils.parseQuery("inviter=1001&action=install&broken&empty="));
        assertNull(VpnUtils.parseQuery(""));
    }

    @Test
    public void retryFollowsRedirectsUpToTheLimit() throws Exception {
        URL first = new URL("http://127.0.0.1:1/a");
        URL second = new URL("http://127.0.0.1:1/b");
        URL last = new URL("http://127.0.0.1:1/c");
        List<URL> asked = new ArrayList<>();
        Function<HttpRequest, HttpResponse, Exception> send = request -> {
            asked.add(request.url);
            assertEquals("body", request.requestBody);
            return new HttpResponse(request.url.equals(first) ? second : request.url.equals(second) ? last : null);
        };
        RetryStrategy<HttpRequest, HttpResponse> strategy = new RetryStrategy<HttpRequest, HttpResponse>() {
        };

        HttpResponse answer = VpnUtils.retry(5, new HttpRequest(first, "body", "key"), send, strategy);
        assertNull(answer.redirectUrl);
        assertEquals(Arrays.asList(first, second, last), asked);

        asked.clear();
        answer = VpnUtils.retry(2, new HttpRequest(first, "body", "key"), send, strategy);
        assertEquals(last, answer.redirectUrl);
        assertEquals(Arrays.asList(first, second), asked);
    }

    static ServerNode node(String id, String country, String city, int delay, boolean vip) {
        ServerNode node = new ServerNode();
        node.id = id;
        node.ip = "127.0.0.2";
        node.country = country;
        node.city = city;
        node.vip = vip;
        node.pingDelay = delay;
        node.randomDelay = delay;
        return node;
    }

    static List<String> ids(List<ServerNode> nodes) {
        List<String> ids = new ArrayList<>();
        for (ServerNode node : nodes) {
            ids.add(node.id);
        }
        return ids;
    }

    static String readAll(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

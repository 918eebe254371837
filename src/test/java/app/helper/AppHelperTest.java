/*
 * Checks AppHelper's helpers against real exchanges with the test backend and against fixed
 * inputs: HttpClients errors turned into status codes, the 403 check, update offer parsing and the
 * time expiry rule.
 */
package app.helper;

import static org.junit.Assert.*;

import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.secure.utils.net.HttpClients;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Calendar;

/**
 * The rules the API threads rest on: failed replies, forbidden errors, update offers, expiry.
 */
public class AppHelperTest extends AppTest {

    @Test
    public void failedRepliesThrowWithTheirStatus() {
        // An unknown path gives 404 and an empty POST to v2/device/ gives 400; getErrorCode reads
        // the number after "HTTP", and an exception without it, like ConnectException, gives -1.
        IOException missing = call(() -> HttpClients.getInstance().get(backend.url() + "nothing/", null));
        assertEquals(404, AppHelper.getErrorCode(missing));
        assertFalse(AppHelper.isForbiddenError(missing.getMessage()));
        IOException refused = call(() -> HttpClients.getInstance().post(backend.url() + "v2/device/", null, new JSONObject()));
        assertEquals(400, AppHelper.getErrorCode(refused));

        assertTrue(AppHelper.isForbiddenError("HTTP 403 Forbidden"));
        assertEquals(403, AppHelper.getErrorCode(new IOException("HTTP 403 Forbidden")));
        assertEquals(-1, AppHelper.getErrorCode(new ConnectException("Connection refused")));
    }

    @Test
    public void onlyANewerVersionIsOffered() {
        // the app is version 1
        assertNull(AppHelper.parseUpdate("{\"version_code\":1,\"message\":\"same\"}"));
        assertEquals("newer", AppHelper.parseUpdate("{\"version_code\":2,\"message\":\"newer\"}").message);
        // A reply without version_code, or one that is not JSON, offers nothing.
        assertNull(AppHelper.parseUpdate("{\"version_name\":\"9.0\"}"));
        assertNull(AppHelper.parseUpdate("<html>"));
    }

    @Test
    public void timesExpireAfterTheGivenAmount() {
        long now = System.currentTimeMillis();
        // Four minutes old is past a three-minute limit; two minutes old is not.
        assertTrue(AppHelper.isExpired(now - 4 * 60000L, Calendar.MINUTE, 3));
        assertFalse(AppHelper.isExpired(now - 2 * 60000L, Calendar.MINUTE, 3));
    }

    interface Call {
        void run() throws IOException;
    }

    /**
     * Returns the IOException the call throws, and fails the test when it throws none.
     */
    static IOException call(Call call) {
        try {
            call.run();
        } catch (IOException e) {
            return e;
        }
        throw new AssertionError("no error");
    }
}

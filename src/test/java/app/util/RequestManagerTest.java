package app.util;

import static org.junit.Assert.*;

import android.os.Looper;

import com.jalmebex.freevpnmaster.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import com.android.volley.Request;

/**
 * The process-wide request queue sends real HTTP and answers on the main looper.
 */
public class RequestManagerTest extends AppTest {

    static class TextRequest extends Request<String> {
        final String send;
        volatile String answer;
        volatile Exception failure;
        volatile boolean onMain;

        TextRequest(String method, String url, String send) {
            super(method, url);
            this.send = send;
        }

        @Override
        public byte[] body() {
            return send == null ? null : send.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String parse(byte[] data) {
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public void deliver(String result) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            answer = result;
        }

        @Override
        public void error(Exception e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            failure = e;
        }
    }

    @Test
    public void queuedRequestsReachTheBackendAndAnswerOnTheMainLooper() throws Exception {
        RequestManager manager = RequestManager.getInstance(app);
        assertSame(manager, RequestManager.getInstance(app.getApplicationContext()));
        TextRequest hello = new TextRequest("GET", backend.url() + "hello.txt", null);
        TextRequest feedback = new TextRequest("POST", backend.url() + "v2/feedback/", "{\"content\":\"hi\"}");
        TextRequest missing = new TextRequest("GET", backend.url() + "nothing/", null);
        manager.addToRequestQueue(hello);
        manager.addToRequestQueue(feedback);
        manager.addToRequestQueue(missing);
        waitFor(() -> hello.answer != null && feedback.answer != null && missing.failure != null);

        assertEquals("hello", hello.answer);
        assertTrue(hello.onMain && feedback.onMain && missing.onMain);
        assertEquals(1, new JSONObject(feedback.answer).getInt("feedback_id"));
        assertEquals("{\"content\":\"hi\"}", backend.received("v2/feedback/").get(0));
        assertTrue(missing.failure.getMessage().contains("404"));
        // finished requests leave the queue
        assertTrue(manager.requestQueue.mCurrentRequests.isEmpty());
    }
}

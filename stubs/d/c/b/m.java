// Stand-in for Volley's Request (obfuscated d.c.b.m): one HTTP request; a subclass parses the answer and takes the result on the main looper.
package d.c.b;

import android.os.Handler;

import d.c.b.u.b_2;

public abstract class m<T> {
    /** The queue it was added to. */
    public n t_2;
    /** Sequence number in that queue. */
    public int s;
    /** False sends it straight to the network queue. */
    public boolean u = true;

    /** "GET", "POST", ... */
    public final String method;
    public final String url;

    public m(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** addMarker: Volley's markers only feed its debug log, which this stand-in doesn't keep. */
    public void b(String marker) {
    }

    /** The bytes to send, or null for none. */
    public byte[] body() {
        return null;
    }

    /** Runs on a dispatcher thread with the body of a 2xx answer. */
    public abstract T parse(byte[] data) throws Exception;

    /** Runs on the main looper with what parse returned. */
    public abstract void deliver(T result);

    /** Runs on the main looper when sending, a non-2xx status or parse failed. */
    public abstract void error(Exception e);

    /** Called by a network dispatcher: sends, parses, and posts the outcome to the delivery. */
    void perform(b_2 network, Handler delivery) {
        try {
            final T result = parse(network.a(this));
            delivery.post(() -> {
                deliver(result);
                finish();
            });
        } catch (final Exception e) {
            delivery.post(() -> {
                error(e);
                finish();
            });
        }
    }

    private void finish() {
        if (t_2 != null) {
            synchronized (t_2.b) {
                t_2.b.remove(this);
            }
        }
    }
}

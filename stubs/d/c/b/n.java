// Stand-in for Volley's RequestQueue (obfuscated d.c.b.n): the queues, cache, network and dispatchers that app.util.RequestManager wires up.
package d.c.b;

import android.os.Handler;
import android.os.Looper;

import d.c.b.u.b_2;
import d.c.b.u.d_2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class n {
    /** Sequence numbers for added requests. */
    public final AtomicInteger a = new AtomicInteger();
    /** Requests added and not finished yet; also the lock for itself. */
    public final Set<m<?>> b = new HashSet<>();
    /** Cache queue. */
    public final BlockingQueue<m<?>> c = new LinkedBlockingQueue<>();
    /** Network queue. */
    public final BlockingQueue<m<?>> d = new LinkedBlockingQueue<>();
    public final d_2 e;
    public final b_2 f;
    /** Delivery: answers go to the main looper. */
    public final Handler g = new Handler(Looper.getMainLooper());
    /** Network dispatchers, four as in Volley; started by the owner of the queue. */
    public final i_2[] h = new i_2[4];
    /** Cache dispatcher. */
    public c_2 i;

    public n(d_2 cache, b_2 network) {
        this.e = cache;
        this.f = network;
    }
}

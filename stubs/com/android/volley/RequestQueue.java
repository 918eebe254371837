// Stand-in for Volley's RequestQueue: the queues, cache, network and dispatchers that app.util.RequestManager wires up.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    /** Sequence numbers for added requests. */
    public final AtomicInteger mSequenceGenerator = new AtomicInteger();
    /** Requests added and not finished yet; also the lock for itself. */
    public final Set<Request<?>> mCurrentRequests = new HashSet<>();
    public final BlockingQueue<Request<?>> mCacheQueue = new LinkedBlockingQueue<>();
    public final BlockingQueue<Request<?>> mNetworkQueue = new LinkedBlockingQueue<>();
    public final DiskBasedCache mCache;
    public final BasicNetwork mNetwork;
    /** Answers go to the main looper. */
    public final Handler mDelivery = new Handler(Looper.getMainLooper());
    /** Network dispatchers, four as in Volley; started by the owner of the queue. */
    public final NetworkDispatcher[] mDispatchers = new NetworkDispatcher[4];
    public CacheDispatcher mCacheDispatcher;

    /**
     * Volley's constructor takes the Cache and Network interfaces and the queue has add and start;
     * this stub takes the concrete classes and has neither.
     */
    public RequestQueue(DiskBasedCache cache, BasicNetwork network) {
        this.mCache = cache;
        this.mNetwork = network;
    }
}

/*
 * Keeps one process-wide Volley RequestQueue, built lazily with a disk cache in a volley folder
 * under the app cache and a HurlStack network. getRequestQueue reproduces RequestQueue.start by
 * hand, stopping any dispatchers and starting one cache dispatcher plus a network dispatcher per
 * slot. addToRequestQueue reproduces RequestQueue.add, routing each request to the cache or
 * network queue.
 */
package app.util;

import android.content.Context;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestManager {
    public static Context appContext;
    public static RequestManager instance;
    public RequestQueue requestQueue;

    public RequestManager(Context context) {
        appContext = context;
        this.requestQueue = getRequestQueue();
    }

    /**
     * Only the context passed on the first call is kept, in appContext; contexts passed later are
     * ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        RequestManager requestManager;
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager(context);
            }
            requestManager = instance;
        }
        return requestManager;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            Context context = appContext;
            BasicNetwork network = new BasicNetwork(new HurlStack());
            File cacheDir = new File(context.getCacheDir(), "volley");
            RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
            // Stop any dispatchers that are already running before starting fresh ones
            CacheDispatcher cacheDispatcher = queue.mCacheDispatcher;
            if (cacheDispatcher != null) {
                cacheDispatcher.mQuit = true;
                cacheDispatcher.interrupt();
            }
            NetworkDispatcher[] dispatchers = queue.mDispatchers;
            int index = 0;
            // On a newly built queue the slots are still empty, so nothing is stopped here.
            for (NetworkDispatcher dispatcher : dispatchers) {
                if (dispatcher != null) {
                    dispatcher.mQuit = true;
                    dispatcher.interrupt();
                }
            }
            (queue.mCacheDispatcher = new CacheDispatcher(queue.mCacheQueue, queue.mNetworkQueue, queue.mCache, queue.mDelivery)).start();
            // One dispatcher is started per slot of mDispatchers, whose length the RequestQueue
            // constructor fixed.
            for (; index < queue.mDispatchers.length; index++) {
                NetworkDispatcher dispatcher = new NetworkDispatcher(queue.mNetworkQueue, queue.mNetwork, queue.mCache, queue.mDelivery);
                queue.mDispatchers[index] = dispatcher;
                dispatcher.start();
            }
            this.requestQueue = queue;
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        RequestQueue queue = getRequestQueue();
        request.mRequestQueue = queue;
        synchronized (queue.mCurrentRequests) {
            // Tracking the request in mCurrentRequests is what lets the queue find it later to
            // cancel or finish it.
            queue.mCurrentRequests.add(request);
        }
        // The sequence number orders requests of equal priority by arrival.
        request.mSequence = queue.mSequenceGenerator.incrementAndGet();
        request.addMarker("add-to-queue");
        // Requests that must not be cached skip the cache queue
        if (!request.mShouldCache) {
            queue.mNetworkQueue.add(request);
        } else {
            queue.mCacheQueue.add(request);
        }
    }
}

package app.util;

import android.content.Context;

import d.c.b.c_2;
import d.c.b.i_2;
import d.c.b.m;
import d.c.b.n;
import d.c.b.u.b_2;
import d.c.b.u.d_2;
import d.c.b.u.f_2;

import java.io.File;

/**
 * Holds one request queue for the whole process, with its disk cache in a volley folder under the
 * cache directory.
 */
public class RequestManager {
    public static Context appContext;
    public static RequestManager instance;
    public n requestQueue;

    /**
     * The given context stays in a static field for as long as the process lives.
     */
    public RequestManager(Context context) {
        appContext = context;
        this.requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is used; every later call returns the same instance.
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

    /**
     * The queue is built on first use; later calls return that same object.
     */
    public n getRequestQueue() {
        if (this.requestQueue == null) {
            Context context = appContext;
            b_2 network = new b_2(new f_2());
            File cacheDir = new File(context.getCacheDir(), "volley");
            n queue = new n(new d_2(cacheDir), network);
            // Stop any dispatchers that are already running before starting fresh ones
            c_2 cacheDispatcher = queue.i;
            if (cacheDispatcher != null) {
                cacheDispatcher.q = true;
                cacheDispatcher.interrupt();
            }
            i_2[] dispatchers = queue.h;
            int index = 0;
            for (i_2 dispatcher : dispatchers) {
                if (dispatcher != null) {
                    dispatcher.q = true;
                    dispatcher.interrupt();
                }
            }
            (queue.i = new c_2(queue.c, queue.d, queue.e, queue.g)).start();
            for (; index < queue.h.length; index++) {
                i_2 dispatcher = new i_2(queue.d, queue.f, queue.e, queue.g);
                queue.h[index] = dispatcher;
                dispatcher.start();
            }
            this.requestQueue = queue;
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(m<T> request) {
        n queue = getRequestQueue();
        request.t_2 = queue;
        synchronized (queue.b) {
            queue.b.add(request);
        }
        request.s = queue.a.incrementAndGet();
        request.b("add-to-queue");
        // Requests that must not be cached skip the cache queue
        if (!request.u) {
            queue.d.add(request);
        } else {
            queue.c.add(request);
        }
    }
}

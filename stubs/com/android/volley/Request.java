// Stand-in for Volley's Request: one HTTP request; a subclass parses the answer and takes the result on the main looper.
package com.android.volley;

import android.os.Handler;

import com.android.volley.toolbox.BasicNetwork;

public abstract class Request<T> {
    /** The queue it was added to. */
    public RequestQueue mRequestQueue;
    /** Sequence number in that queue. */
    public int mSequence;
    /** False sends it straight to the network queue. */
    public boolean mShouldCache = true;

    /** "GET", "POST", ... */
    public final String method;
    public final String url;

    /**
     * Volley's Request takes an int constant from Request.Method and an error listener, while this
     * one takes the method name as a string.
     */
    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Volley's markers only feed its debug log, which this stand-in doesn't keep. */
    public void addMarker(String marker) {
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
    void perform(BasicNetwork network, Handler delivery) {
        try {
            final T result = parse(network.performRequest(this));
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

    /**
     * Volley's finish also notifies the queue's finished listeners, while this one only leaves
     * mCurrentRequests.
     */
    private void finish() {
        if (mRequestQueue != null) {
            synchronized (mRequestQueue.mCurrentRequests) {
                mRequestQueue.mCurrentRequests.remove(this);
            }
        }
    }
}

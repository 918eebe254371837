// Stand-in for Volley's NetworkDispatcher (obfuscated d.c.b.i_2): a thread that sends the requests of the network queue.
package d.c.b;

import android.os.Handler;

import d.c.b.u.b_2;
import d.c.b.u.d_2;

import java.util.concurrent.BlockingQueue;

public class i_2 extends Thread {
    /** quit: with interrupt(), ends the thread. */
    public volatile boolean q;

    private final BlockingQueue<m<?>> networkQueue;
    private final b_2 network;
    private final Handler delivery;

    /** Answers are not written to the cache (see d_2), so it is not kept. */
    public i_2(BlockingQueue<m<?>> networkQueue, b_2 network, d_2 cache, Handler delivery) {
        this.networkQueue = networkQueue;
        this.network = network;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        while (true) {
            m<?> request;
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                if (q) {
                    return;
                }
                continue;
            }
            request.perform(network, delivery);
        }
    }
}

// Stand-in for Codename One's NetworkManager (com.codename1.io.NetworkManager): one network thread runs the
// queued requests in order.
package com.codename1.i;

import com.codename1.r.b.b;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class r {

    private static final r INSTANCE = new r();

    private final List<b<q>> errorListeners = new CopyOnWriteArrayList<b<q>>();
    private final List<b<q>> progressListeners = new CopyOnWriteArrayList<b<q>>();
    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

    private r() {
        Thread worker = new Thread(this::work, "network");
        worker.setDaemon(true);
        worker.start();
    }

    public static r e() {
        return INSTANCE;
    }

    /** Adds an error listener. */
    public void a(b<q> listener) {
        errorListeners.add(listener);
    }

    /** Removes an error listener. */
    public void b(b<q> listener) {
        errorListeners.remove(listener);
    }

    /** Adds a progress listener. */
    public void c(b<q> listener) {
        progressListeners.add(listener);
    }

    /** Removes a progress listener. */
    public void d(b<q> listener) {
        progressListeners.remove(listener);
    }

    /** Adds to the queue; returns at once. */
    public void b(f request) {
        queue.add(new Object[] {request, null});
    }

    /** Adds to the queue and waits until it has run (the event thread keeps dispatching meanwhile). */
    public void a(f request) {
        final CountDownLatch done = new CountDownLatch(1);
        queue.add(new Object[] {request, done});
        com.codename1.r.t.c().e(() -> {
            boolean interrupted = false;
            while (true) {
                try {
                    done.await();
                    break;
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        });
    }

    void error(q event) {
        for (b<q> listener : errorListeners) {
            listener.a(event);
        }
    }

    void progress(q event) {
        for (b<q> listener : progressListeners) {
            listener.a(event);
        }
    }

    private void work() {
        while (true) {
            Object[] item;
            try {
                item = queue.take();
            } catch (InterruptedException ex) {
                continue;
            }
            try {
                ((f) item[0]).perform(this);
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                if (item[1] != null) {
                    ((CountDownLatch) item[1]).countDown();
                }
            }
        }
    }
}

// Stand-in for Codename One's EasyThread (com.codename1.util.EasyThread): one named worker thread.
package com.codename1.s;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class g {

    private final ThreadPoolExecutor executor;

    private g(final String name) {
        // The worker thread ends after five idle seconds, and the next task starts a fresh thread
        // of the same name; Codename One's EasyThread keeps its thread until kill is called.
        executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Starts a thread of that name. */
    public static g a(String name) {
        return new g(name);
    }

    /** Runs it on this thread, waits (the event thread keeps dispatching meanwhile) and returns the result. */
    public <T> T a(final l<T> task) {
        final Future<T> future = executor.submit(task::a);
        final Object[] outcome = new Object[2];
        com.codename1.r.t.c().e(() -> {
            try {
                outcome[0] = future.get();
            } catch (ExecutionException ex) {
                outcome[1] = ex.getCause();
            } catch (InterruptedException ex) {
                outcome[1] = ex;
                Thread.currentThread().interrupt();
            }
        });
        if (outcome[1] instanceof RuntimeException) {
            throw (RuntimeException) outcome[1];
        }
        if (outcome[1] instanceof Error) {
            throw (Error) outcome[1];
        }
        if (outcome[1] != null) {
            throw new RuntimeException((Throwable) outcome[1]);
        }
        @SuppressWarnings("unchecked")
        T result = (T) outcome[0];
        return result;
    }
}

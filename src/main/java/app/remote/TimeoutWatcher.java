/*
 * From run(), polls a RequestListener every 25 ms and calls onTimeout once if it stays busy past
 * its limit, then stops. The limit is AppSettings.getRequestTimeout() in milliseconds, or 100
 * times that for long requests, so a setting of 300 allows 30000 ms. Interrupts are ignored.
 */
package app.remote;

import app.settings.AppSettings;

public class TimeoutWatcher implements Runnable {

    private final RequestListener request;
    private final long startTime;
    private final long timeoutMillis;

    public TimeoutWatcher(RequestListener request, boolean longTimeout)   {
        this.request = request;
        startTime = System.currentTimeMillis();
        if (longTimeout) {
            timeoutMillis = AppSettings.getRequestTimeout() * 100L;
        }   else {
            timeoutMillis = AppSettings.getRequestTimeout();
        }
    }

    @Override
    public void run() {
        while (request.isBusy()) {
            if (System.currentTimeMillis() - startTime > timeoutMillis)
            {
                request.onTimeout();
                break;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException ex) {}
        }
    }
}

/*
 * Callbacks a request exposes to its helpers. TimeoutWatcher polls isBusy and calls onTimeout,
 * while ResponseHandler calls onError or onComplete.
 */
package app.remote;

public interface RequestListener {

    public void onTimeout();

    public void onComplete();

    public boolean isBusy();

    public void onError(String message);
}

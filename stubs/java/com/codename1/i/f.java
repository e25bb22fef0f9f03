// Stand-in for Codename One's ConnectionRequest (com.codename1.io.ConnectionRequest), on HttpURLConnection.
// NetworkManager (r) runs it on its network thread through perform().
package com.codename1.i;

import com.codename1.r.b.b;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class f {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<b<q>> responseListeners = new CopyOnWriteArrayList<b<q>>();
    private String contentType;
    private boolean post;
    private boolean failSilently;
    private String url;
    private int timeout;
    private byte[] data;
    private volatile boolean killed;
    private volatile HttpURLConnection connection;

    public f() {
    }

    /** Request header. */
    public void a(String name, String value) {
        headers.put(name, value);
    }

    /** Content type. */
    public void c(String type) {
        contentType = type;
    }

    /** POST. */
    public void a(boolean post) {
        this.post = post;
    }

    /** Fail silently: no dialogs of its own (there are none here). */
    public void c(boolean silent) {
        // The flag is stored but never read here. In Codename One, a request that does not fail
        // silently shows its own error dialog.
        failSilently = silent;
    }

    /** URL. */
    public void e(String url) {
        this.url = url;
    }

    /** Timeout in ms (connect and read). */
    public void b(int ms) {
        timeout = ms;
    }

    /** Response listener. */
    public void a(b<q> listener) {
        responseListeners.add(listener);
    }

    /** Response bytes. */
    public byte[] b() {
        return data;
    }

    /** Is POST. */
    public boolean o() {
        return post;
    }

    /** Kill: no more callbacks. */
    public void p() {
        killed = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    /** Retry: queue it again. */
    public void R() {
        killed = false;
        r.e().b(this);
    }

    /** Writes the body (POST). */
    protected void a(OutputStream out) throws IOException {
    }

    /** Reads the response: the base keeps the bytes for b() and tells the response listeners. */
    protected void a(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        data = bytes.toByteArray();
        q event = new q(this, null, 0);
        // Listeners run here on the network thread, unlike in Codename One, where response
        // listeners are delivered on the event dispatch thread.
        for (b<q> listener : responseListeners) {
            listener.a(event);
        }
    }

    /** An HTTP error status. */
    protected void a(int code, String message) {
    }

    protected void a(Exception ex) {
    }

    /**
     * Empty and not passed on to a(Exception), unlike Codename One, where the IO and runtime hooks
     * fall through to handleException by default.
     */
    protected void a(IOException ex) {
    }

    protected void a(RuntimeException ex) {
    }

    /** Runs the request (network thread). */
    void perform(r manager) {
        if (killed) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }
            conn.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (post) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    a(out);
                }
            }
            int code = conn.getResponseCode();
            if (killed) {
                return;
            }
            if (code < 200 || code >= 300) {
                a(code, conn.getResponseMessage());
                return;
            }
            try (InputStream in = conn.getInputStream()) {
                a(in);
            }
            if (!killed) {
                manager.progress(new q(this, null, 4));
            }
        } catch (Exception ex) {
            if (killed) {
                return;
            }
            manager.error(new q(this, ex, 0));
            if (killed) {
                return;
            }
            if (ex instanceof IOException) {
                a((IOException) ex);
            } else if (ex instanceof RuntimeException) {
                a((RuntimeException) ex);
            } else {
                a(ex);
            }
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

// Stand-in for Codename One's NetworkEvent (com.codename1.io.NetworkEvent).
package com.codename1.i;

public class q extends com.codename1.r.b.a_2 {

    private final f request;
    private final Exception error;
    private final int progressType;

    q(f request, Exception error, int progressType) {
        super(request);
        this.request = request;
        this.error = error;
        this.progressType = progressType;
    }

    /** The request. */
    public f a() {
        return request;
    }

    /** The error. */
    public Exception b() {
        return error;
    }

    /** Progress type (4: completed). */
    public int c() {
        return progressType;
    }
}

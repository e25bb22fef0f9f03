/*
 * Routes events to one RequestListener. An event whose a() is that listener becomes onError when
 * b() is non-null, or onComplete when c() is 4. All other events are ignored.
 */
package app.remote;

import com.codename1.i.q;

public class ResponseHandler implements com.codename1.r.b.b {

    private final RequestListener owner;

    public ResponseHandler(RequestListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.codename1.r.b.a_2 evt) {
        q ev = (q) evt;
        if (owner == ev.a()) {
            if (ev.b() != null) {
                owner.onError(ev.b() == null ? "No further detail available." : ev.b().getMessage());
            } else if (ev.c() == 4) {
                owner.onComplete();
            }
        }
    }
}

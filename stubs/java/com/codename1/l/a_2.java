// Stand-in for Codename One's Purchase (com.codename1.payment.Purchase): there is no app store here, so nothing
// is ever paid and the store has no receipts.
package com.codename1.l;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private d store;

    public static a_2 d() {
        return INSTANCE;
    }

    /** Receipt store. */
    public void a(d store) {
        this.store = store;
    }

    /** Synchronises receipts: the store has none, so there is nothing to submit. */
    public void c() {
    }
}

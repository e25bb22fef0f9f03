// Stand-in for Codename One's ReceiptStore (com.codename1.payment.ReceiptStore).
package com.codename1.l;

import com.codename1.s.n;

public interface d {

    /** Fetches the receipts. */
    void a(n<c[]> callback);

    /** Submits a receipt. */
    void a(c receipt, n<Boolean> callback);
}

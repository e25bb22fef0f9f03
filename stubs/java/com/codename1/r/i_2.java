// Stand-in for Codename One's CN (com.codename1.ui.CN).
package com.codename1.r;

public class i_2 {

    /** The current form or dialog: the one shown last and not disposed. */
    public static y b() {
        return t.c().current();
    }
}

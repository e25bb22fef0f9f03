// Stand-in for Codename One's Push (com.codename1.push.Push): no push service here.
package com.codename1.p;

public class a_2 {

    /** Push key: none. */
    public static String a() {
        return null;
    }
}

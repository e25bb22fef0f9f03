// Stand-in for the static side of Codename One's Database (com.codename1.db.Database): the database files.
package com.codename1.g;

import java.io.File;

public class b {

    /** Does the database exist. */
    public static boolean a(String name) {
        return new File(b(name)).exists();
    }

    /** Its file path. */
    public static String b(String name) {
        return com.codename1.r.t.c().e(name);
    }
}

// Stand-in for Codename One's UIManager (com.codename1.ui.plaf.UIManager).
package com.codename1.r.g;

import com.codename1.r.k.d;

public class j {

    /** The first theme: the Resources whose images are the classpath files under that path. */
    public static d f(String path) {
        return new d(path);
    }
}

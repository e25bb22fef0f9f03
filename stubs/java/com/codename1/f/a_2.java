// Stand-in for Codename One's InfiniteProgress (com.codename1.components.InfiniteProgress).
package com.codename1.f;

import com.codename1.r.s;
import javax.swing.JProgressBar;

public class a_2 {

    /** Shows a small busy dialog modeless and returns it; the caller disposes it. */
    public s c_() {
        s dialog = new s("");
        dialog.a_("InfiniteProgress");
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        dialog.q().swing().add(bar);
        dialog.cn();
        return dialog;
    }
}

// Stand-in for Codename One's BrowserComponent (com.codename1.ui.BrowserComponent), on a Swing JEditorPane.
package com.codename1.r;

import java.io.IOException;
import java.net.URL;
import javax.swing.JEditorPane;

public class e_2 extends o {

    public e_2() {
        super(new JEditorPane());
        ((JEditorPane) c).setEditable(false);
    }

    /** Shows the page bundled at that classpath path. */
    public void c(String path) throws IOException {
        URL page = e_2.class.getResource(path);
        if (page == null) {
            throw new IOException("No page on the classpath at " + path);
        }
        ((JEditorPane) c).setPage(page);
    }
}

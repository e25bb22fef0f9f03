// Stand-in for Codename One's WebBrowser (com.codename1.components.WebBrowser), on a Swing JEditorPane.
package com.codename1.f;

import com.codename1.r.o;
import java.io.IOException;
import java.net.URL;
import javax.swing.JEditorPane;
import javax.swing.text.Document;

public class d extends o {

    public d() {
        super(new JEditorPane());
        ((JEditorPane) swing()).setEditable(false);
    }

    /** Loads and shows the page; getPage() of the JEditorPane tells the URL. */
    public void c(String url) {
        JEditorPane pane = (JEditorPane) swing();
        try {
            pane.setPage(url);
        } catch (IOException ex) {
            pane.setContentType("text/plain");
            pane.setText("The page could not be loaded: " + ex);
            try {
                pane.getDocument().putProperty(Document.StreamDescriptionProperty, new URL(url));
            } catch (IOException bad) {
                // not a URL: no page
            }
        }
    }
}

// Stand-in for Codename One's SpanLabel (com.codename1.components.SpanLabel): a wrapping read-only JTextArea.
package com.codename1.f;

import com.codename1.r.o;
import javax.swing.JTextArea;

public class c extends o {

    public c(String text) {
        super(new JTextArea(text));
        JTextArea area = (JTextArea) swing();
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setColumns(30); // as wide as a message's body, wrapping within
    }

    public c(String text, String uiid) {
        this(text);
        a_(uiid);
    }
}

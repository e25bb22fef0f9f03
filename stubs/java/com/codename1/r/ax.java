// Stand-in for Codename One's TextField (com.codename1.ui.TextField), on a Swing JPasswordField that shows its
// text plainly unless the constraint 65536 (password) masks it.
package com.codename1.r;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ax extends av {

    public ax() {
        super(new JPasswordField() {
            // one line high in a box, and the hint shown while it is empty
            public Dimension getMaximumSize() {
                return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
            }

            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Object hint = getClientProperty("hint");
                if (hint != null && getDocument().getLength() == 0) {
                    g.setColor(Color.GRAY);
                    g.drawString(hint.toString(), getInsets().left + 2, getInsets().top + g.getFontMetrics().getAscent());
                }
            }
        });
        ((JPasswordField) c).setEchoChar((char) 0);
    }

    /** Data-changed listener: after every change of the text, a(type, index). */
    public void a(final com.codename1.r.b.e listener) {
        ((JPasswordField) c).getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent ev) {
                listener.a(1, ev.getOffset());
            }

            public void removeUpdate(DocumentEvent ev) {
                listener.a(0, ev.getOffset());
            }

            public void changedUpdate(DocumentEvent ev) {
                listener.a(2, ev.getOffset());
            }
        });
    }
}

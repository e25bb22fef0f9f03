// Stand-in for Codename One's TextArea (com.codename1.ui.TextArea), on a Swing JTextArea.
package com.codename1.r;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class av extends o {

    public av() {
        super(new JTextArea());
        wrap();
    }

    public av(String text, int rows, int columns) {
        super(new JTextArea(rows, columns));
        wrap();
        a(text);
    }

    /** For subclasses backed by another text component. */
    av(JComponent c) {
        super(c);
    }

    private void wrap() {
        ((JTextArea) c).setLineWrap(true);
        ((JTextArea) c).setWrapStyleWord(true);
    }

    /** Sets the text. */
    public void a(String text) {
        ((JTextComponent) c).setText(text);
    }

    /** The text. */
    public String i() {
        return ((JTextComponent) c).getText();
    }

    /** Hint, kept as the client property "hint" and the tooltip. */
    public void i(String hint) {
        c.putClientProperty("hint", hint);
        c.setToolTipText(hint);
    }

    /** Constraint: 65536 masks the text (password). */
    public void g(int constraint) {
        if (c instanceof JPasswordField) {
            ((JPasswordField) c).setEchoChar((constraint & 65536) != 0 ? '\u2022' : (char) 0);
        }
    }

    /** With false: read-only. */
    public void f(boolean editable) {
        ((JTextComponent) c).setEditable(editable);
    }

    /** With false: read-only. */
    public void v(boolean editable) {
        ((JTextComponent) c).setEditable(editable);
    }
}

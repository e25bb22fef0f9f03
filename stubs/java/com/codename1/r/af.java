// Stand-in for Codename One's Label (com.codename1.ui.Label), on a Swing JLabel.
package com.codename1.r;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class af extends o {

    public af() {
        // Passes null as the text, so a bare label shows no text, unlike Codename One's Label(),
        // which starts with an empty string.
        this((String) null);
    }

    public af(String text) {
        super(new JLabel());
        a(text);
    }

    public af(ab image) {
        super(new JLabel());
        a(image);
    }

    /** For subclasses backed by another Swing component. */
    protected af(JComponent c) {
        super(c);
    }

    /** Text. */
    public void a(String text) {
        if (c instanceof JLabel) {
            ((JLabel) c).setText(text);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setText(text);
        }
    }

    /** Icon. */
    public void a(ab image) {
        javax.swing.Icon icon = image == null ? null : image.icon();
        if (c instanceof JLabel) {
            ((JLabel) c).setIcon(icon);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setIcon(icon);
        }
    }
}

// Stand-in for Codename One's Style (com.codename1.ui.plaf.Style), applied to the Swing component.
package com.codename1.r;

import java.awt.Color;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Style {

    private final JComponent c;

    Style(JComponent c) {
        this.c = c;
    }

    /** Foreground colour. */
    public void e(int rgb) {
        c.setForeground(new Color(rgb));
    }

    /** Alignment: 1 left, 3 right, 4 centre. */
    public void b(int align) {
        int a = align == 3 ? SwingConstants.RIGHT : align == 4 ? SwingConstants.CENTER : SwingConstants.LEFT;
        // Only labels, buttons and text fields take the alignment here, whereas Codename One's
        // Style stores it for any component.
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(a);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setHorizontalAlignment(a);
        } else if (c instanceof JTextField) {
            ((JTextField) c).setHorizontalAlignment(a);
        }
    }

    public void a(int align, boolean override) {
        b(align);
    }
}

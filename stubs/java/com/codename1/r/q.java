// Stand-in for Codename One's Container (com.codename1.ui.Container), on a Swing JPanel.
// A lead component's JButton is kept as the panel's client property "lead"; a click on the panel presses it.
package com.codename1.r;

import com.codename1.r.e.Layout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class q extends o {

    private boolean leadListening;

    public q() {
        this(new com.codename1.r.e.e());
    }

    public q(Layout layout) {
        super(new JPanel());
        a(layout);
    }

    public q(Layout layout, String uiid) {
        this(layout);
        a_(uiid);
    }

    /** For subclasses backed by another Swing component. */
    q(JComponent c) {
        super(c);
    }

    /** The panel children are added to. */
    JComponent panel() {
        return c;
    }

    public void a(Layout layout) {
        JComponent p = panel();
        p.setLayout(layout.swing(p));
    }

    public void r(o component) {
        panel().add(component.c);
    }

    public void a(o component) {
        r(component);
    }

    public void a(Object constraint, o component) {
        if (constraint == null) {
            panel().add(component.c);
        } else {
            panel().add(component.c, constraint);
        }
    }

    public q b(Object constraint, o component) {
        a(constraint, component);
        return this;
    }

    /** Adds a label showing the image. */
    public void b(ab image) {
        r(new af(image));
    }

    public void a(Object constraint, ab image) {
        a(constraint, new af(image));
    }

    /** Adds a label with the text. */
    public void i(String text) {
        r(new af(text));
    }

    /** Lead component: a click anywhere on the container presses it. */
    public void s(final o lead) {
        JComponent p = panel();
        p.putClientProperty("lead", lead.c);
        if (!leadListening) {
            leadListening = true;
            p.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent ev) {
                    Object l = panel().getClientProperty("lead");
                    if (l instanceof AbstractButton) {
                        ((AbstractButton) l).doClick();
                    }
                }
            });
        }
    }

    /** Removes all components. */
    public void h() {
        panel().removeAll();
    }

    /** Revalidates and repaints. */
    public void J() {
        c.revalidate();
        c.repaint();
    }
}

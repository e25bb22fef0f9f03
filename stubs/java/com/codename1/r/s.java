// Stand-in for Codename One's Dialog (com.codename1.ui.Dialog): a JDialog over the window; headless, show only
// makes it current (a modal show returns at once) until it is disposed.
package com.codename1.r;

import java.awt.GraphicsEnvironment;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class s extends y {

    private volatile JDialog dialog;
    private volatile boolean disposed;

    public s(String title) {
        super(title);
    }

    /** Shows modal: blocks the caller until disposed. */
    @Override
    public void cm() {
        open(true);
    }

    /** Shows modeless. */
    public void cn() {
        open(false);
    }

    /** Disposes the dialog; the form or dialog beneath becomes current. */
    public void co() {
        disposed = true;
        t.c().dispose(this);
        final JDialog d = dialog;
        dialog = null;
        if (d != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                d.dispose();
            } else {
                SwingUtilities.invokeLater(d::dispose);
            }
        }
    }

    private void open(final boolean modal) {
        disposed = false;
        t.c().show(this);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Runnable show = () -> {
            if (disposed) {
                return;
            }
            JDialog d = new JDialog(t.c().frame(), title, modal);
            d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            d.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    co();
                }
            });
            d.setContentPane(c);
            d.pack();
            // again: wrapped texts know their height only once laid out at a width
            invalidateTexts(c);
            d.pack();
            d.setSize(Math.min(d.getWidth(), 440), Math.min(d.getHeight(), 760));
            d.setLocationRelativeTo(t.c().frame());
            dialog = d;
            d.setVisible(true);
        };
        if (modal || SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    private static void invalidateTexts(java.awt.Container parent) {
        for (java.awt.Component child : parent.getComponents()) {
            if (child instanceof javax.swing.JTextArea) {
                child.invalidate();
            } else if (child instanceof java.awt.Container) {
                invalidateTexts((java.awt.Container) child);
            }
        }
    }
}

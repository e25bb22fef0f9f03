// Stand-in for Codename One's Form (com.codename1.ui.Form), on Swing: swing() is the root JPanel
// (BorderLayout: the toolbar, or a title JLabel, at North; the content pane q() in a JScrollPane at Center).
package com.codename1.r;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.ScrollPaneConstants;

public class y extends q {

    final String title;
    private final q content;
    private final ScrollPanel contentPanel;
    private final JScrollPane scroll;
    private JComponent north;
    private n back;

    public y(String title) {
        super(new JPanel(new BorderLayout()));
        this.title = title;
        contentPanel = new ScrollPanel();
        content = new q(contentPanel);
        content.a(new com.codename1.r.e.e());
        scroll = new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(null);
        c.add(scroll, BorderLayout.CENTER);
        JLabel titleLabel = new JLabel(title == null ? "" : title, JLabel.CENTER);
        titleLabel.setName("Title");
        north = titleLabel;
        c.add(north, BorderLayout.NORTH);
        D(true);
    }

    /** The form's own add, remove and layout methods act on the content pane. */
    @Override
    JComponent panel() {
        return content.c;
    }

    /** Content pane. */
    public q q() {
        return content;
    }

    /** Shows this form: it becomes the current one and fills the window. */
    public void cm() {
        t.c().show(this);
    }

    /** Shows the form when going back: the same as show. */
    public void cl() {
        cm();
    }

    /** Back command. */
    public n cN() {
        return back;
    }

    public void d(n backCommand) {
        back = backCommand;
    }

    /** Sets the toolbar, drawn at the top. */
    public void a(az toolbar) {
        if (north != null) {
            c.remove(north);
        }
        north = toolbar.c;
        c.add(north, BorderLayout.NORTH);
        J();
    }

    /** Scrollable on Y. */
    public void a(boolean scrollable) {
        D(scrollable);
    }

    @Override
    public void D(boolean scrollable) {
        super.D(scrollable);
        contentPanel.scrollable = scrollable;
        scroll.setVerticalScrollBarPolicy(scrollable ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        J();
    }

    /** The content panel: as wide as the window, as tall as needed when scrollable. */
    static class ScrollPanel extends JPanel implements Scrollable {

        private static final long serialVersionUID = 1L;

        boolean scrollable = true;

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            return Math.max(16, visible.height - 16);
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return !scrollable || (getParent() instanceof JViewport
                    && getParent().getHeight() > getPreferredSize().height);
        }
    }
}

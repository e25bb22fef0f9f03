// Stand-in for Codename One's Component (com.codename1.ui.Component), on Swing.
// Tests reach the Swing tree through swing(): every component is backed by one JComponent, and a form's
// swing() is its root JPanel (toolbar or title at North, the content pane in a JScrollPane at Center).
package com.codename1.r;

import javax.swing.JComponent;

public class o {

    final JComponent c;
    private Style style;
    boolean scrollableY;

    protected o(JComponent c) {
        this.c = c;
    }

    /** The Swing component behind this component. */
    public JComponent swing() {
        return c;
    }

    /** Sets the UIID; kept as the Swing component's name. */
    public void a_(String uiid) {
        c.setName(uiid);
    }

    public Style R() {
        if (style == null) {
            style = new Style(c);
        }
        return style;
    }

    /** Width; before layout, the display width. */
    public int Z() {
        int w = c.getWidth();
        return w > 0 ? w : t.c().D();
    }

    public void D(boolean scrollable) {
        scrollableY = scrollable;
    }
}

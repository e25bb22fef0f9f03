// Stand-in for Codename One's Layout (com.codename1.ui.layouts.Layout): maps to a Swing LayoutManager.
package com.codename1.r.e;

import java.awt.Container;
import java.awt.LayoutManager;

public abstract class Layout {

    /** The Swing layout manager for that panel. */
    public abstract LayoutManager swing(Container target);
}

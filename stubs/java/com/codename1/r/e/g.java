// Stand-in for Codename One's GridLayout (com.codename1.ui.layouts.GridLayout), on java.awt.GridLayout.
package com.codename1.r.e;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.LayoutManager;

/**
 * Backs a container with a Swing grid of the given column count, where rows 0 lets the grid add
 * rows as needed.
 */
public class g extends Layout {

    private final int columns;

    public g(int columns) {
        this.columns = columns;
    }

    public LayoutManager swing(Container target) {
        return new GridLayout(0, columns);
    }
}

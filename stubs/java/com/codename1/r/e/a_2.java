// Stand-in for Codename One's BorderLayout (com.codename1.ui.layouts.BorderLayout), on java.awt.BorderLayout.
package com.codename1.r.e;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.LayoutManager;

public class a_2 extends Layout {

    public LayoutManager swing(Container target) {
        return new BorderLayout();
    }
}

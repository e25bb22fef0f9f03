// Stand-in for Codename One's FlowLayout (com.codename1.ui.layouts.FlowLayout), centred java.awt.FlowLayout.
package com.codename1.r.e;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

public class e extends Layout {

    public LayoutManager swing(Container target) {
        return new FlowLayout(FlowLayout.CENTER);
    }
}

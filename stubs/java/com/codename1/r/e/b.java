// Stand-in for Codename One's BoxLayout (com.codename1.ui.layouts.BoxLayout), on javax.swing.BoxLayout.
package com.codename1.r.e;

import com.codename1.r.o;
import com.codename1.r.q;
import java.awt.Container;
import java.awt.LayoutManager;
import javax.swing.BoxLayout;

public class b extends Layout {

    private final int axis;

    /** 1 X, 2 Y. */
    public b(int axis) {
        this.axis = axis;
    }

    public LayoutManager swing(Container target) {
        return new BoxLayout(target, axis == 1 ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS);
    }

    /** A new container laying the components out on Y. */
    public static q a(o... components) {
        q result = new q(new b(2));
        for (o component : components) {
            result.r(component);
        }
        return result;
    }
}

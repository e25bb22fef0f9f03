// Stand-in for Codename One's ComboBox (com.codename1.ui.ComboBox), on a Swing JComboBox.
package com.codename1.r;

import javax.swing.JComboBox;

public class m extends o {

    public m() {
        super(new JComboBox<Object>());
    }

    @SuppressWarnings("unchecked")
    private JComboBox<Object> box() {
        return (JComboBox<Object>) c;
    }

    /** Adds an item. */
    public void c(Object item) {
        box().addItem(item);
    }

    /** Selects an item. */
    public void a(Object item) {
        box().setSelectedItem(item);
    }

    /** The selected item. */
    public Object F() {
        return box().getSelectedItem();
    }
}

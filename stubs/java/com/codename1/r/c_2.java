// Stand-in for Codename One's AutoCompleteTextField (com.codename1.ui.AutoCompleteTextField): while the text is
// typed in a window, a JPopupMenu offers the matching options; picking one sets the text (listeners fire).
package com.codename1.r;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class c_2 extends ax {

    private final String[] options;
    private final JPopupMenu popup = new JPopupMenu();
    private boolean picking;

    public c_2(String[] options) {
        this.options = options == null ? new String[0] : options.clone();
        popup.setFocusable(false);
        ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent ev) {
                offer();
            }

            public void removeUpdate(DocumentEvent ev) {
                offer();
            }

            public void changedUpdate(DocumentEvent ev) {
            }
        });
    }

    private void offer() {
        if (picking || !c.isShowing() || !c.isFocusOwner()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            popup.setVisible(false);
            popup.removeAll();
            String typed = i();
            List<String> matches = new ArrayList<String>();
            for (String option : options) {
                if (!typed.isEmpty() && option.toLowerCase().startsWith(typed.toLowerCase())
                        && !option.equals(typed)) {
                    matches.add(option);
                }
            }
            if (matches.isEmpty() || !c.isShowing()) {
                return;
            }
            for (final String option : matches) {
                JMenuItem item = new JMenuItem(option);
                item.addActionListener(ev -> {
                    picking = true;
                    try {
                        a(option);
                    } finally {
                        picking = false;
                    }
                });
                popup.add(item);
            }
            popup.show(c, 0, c.getHeight());
        });
    }
}

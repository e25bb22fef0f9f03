// Stand-in for Codename One's Button (com.codename1.ui.Button), on a Swing JButton: a press (doClick) calls
// a(event) on each action listener.
package com.codename1.r;

import com.codename1.r.b.a_2;
import com.codename1.r.b.b;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JButton;

public class g_2 extends af {

    private final List<b<a_2>> listeners = new CopyOnWriteArrayList<b<a_2>>();

    public g_2() {
        this(null, null);
    }

    public g_2(String text) {
        this(text, null);
    }

    public g_2(ab icon) {
        this(null, icon);
    }

    public g_2(String text, ab icon) {
        super(new JButton());
        a(text);
        a(icon);
        ((JButton) c).addActionListener(ev -> {
            a_2 event = new a_2(this);
            for (b<a_2> l : listeners) {
                l.a(event);
            }
        });
    }

    /** Adds an action listener. */
    public void a(b<a_2> listener) {
        listeners.add(listener);
    }
}

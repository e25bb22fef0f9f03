// Stand-in for Codename One's Command (com.codename1.ui.Command).
package com.codename1.r;

public class n {

    final String name;
    private ab icon;

    public n(String name) {
        this.name = name;
    }

    /** Icon. */
    public ab c() {
        return icon;
    }

    /** The action; the base does nothing. */
    public void a(com.codename1.r.b.a_2 event) {
    }

    /** Sets the icon. */
    public void a(ab icon) {
        this.icon = icon;
    }
}

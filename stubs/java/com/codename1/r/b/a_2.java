// Stand-in for Codename One's ActionEvent (com.codename1.ui.events.ActionEvent).
package com.codename1.r.b;

public class a_2 {

    protected final Object source;

    public a_2(Object source) {
        this.source = source;
    }
}

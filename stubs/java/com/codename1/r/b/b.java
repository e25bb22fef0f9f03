// Stand-in for Codename One's ActionListener (com.codename1.ui.events.ActionListener).
package com.codename1.r.b;

public interface b<T extends a_2> {

    void a(T evt);
}

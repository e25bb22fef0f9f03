// Stand-in for Codename One's DataChangedListener (com.codename1.ui.events.DataChangedListener).
package com.codename1.r.b;

public interface e {

    void a(int type, int index);
}

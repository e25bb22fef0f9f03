/*
 * Text field with the same setter as SafeTextArea: non-null text goes through m.a with an
 * apostrophe and a backtick.
 */
package app.ui;

import com.codename1.r.ax;
import com.codename1.s.m;

public class SafeTextField extends ax {

    public SafeTextField() {
        super();
    }

    @Override
    public void a(String s) {
        super.a(s != null ? m.a(s, "'", "`") : s);
    }

}

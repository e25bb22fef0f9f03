/*
 * Text area whose setter a(String) passes non-null text through m.a with an apostrophe and a
 * backtick before it reaches the superclass. Null is passed through unchanged.
 */
package app.ui;

import com.codename1.r.av;
import com.codename1.s.m;

public class SafeTextArea extends av {

    private static int DEFAULT_MAX_LENGTH = 124;

    private int maxLength = DEFAULT_MAX_LENGTH;

    private int minRows = 1;
    private int maxRows = 3;
    private int rowsFlag = -1;

    public SafeTextArea() {
        super();
    }

    public SafeTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    @Override
    public void a(String s) {
        super.a(s != null ? m.a(s, "'", "`") : s);
    }

}

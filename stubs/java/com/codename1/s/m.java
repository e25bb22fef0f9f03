// Stand-in for Codename One's StringUtil (com.codename1.util.StringUtil).
package com.codename1.s;

public class m {

    /** Replaces every occurrence of the pattern. */
    public static String a(String text, String pattern, String replacement) {
        return text.replace(pattern, replacement);
    }
}

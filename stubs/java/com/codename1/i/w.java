// Stand-in for Codename One's Util (com.codename1.io.Util).
package com.codename1.i;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class w {

    /** URL-encodes (UTF-8, a space as %20); null is encoded as the text "null". */
    public static String a(String text) {
        return URLEncoder.encode(String.valueOf(text), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** All bytes of the stream. */
    public static byte[] b(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** Splits at each occurrence of the separator, keeping empty parts. */
    public static String[] b(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, at));
            start = at + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /** Copies the stream, closing both. */
    public static void a(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            i.transferTo(o);
        }
    }

    /** All text of the stream (UTF-8). */
    public static String a(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}

// Stand-in for Codename One's MultipartRequest (com.codename1.io.MultipartRequest): a multipart/form-data POST.
package com.codename1.i;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class p extends f {

    private final String boundary = "----standin" + Long.toHexString(System.nanoTime());
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public p() {
        a(true);
        c("multipart/form-data; boundary=" + boundary);
    }

    /** A file part. */
    public void a(String name, byte[] data, String mime) {
        parts.add(new Object[] {name, data, mime});
    }

    /** A field. */
    public void c(String key, String value) {
        parts.add(new Object[] {key, value});
    }

    @Override
    protected void a(OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder();
        for (Object[] part : parts) {
            head.setLength(0);
            head.append("--").append(boundary).append("\r\n");
            if (part.length == 3) {
                head.append("Content-Disposition: form-data; name=\"").append(part[0])
                        .append("\"; filename=\"").append(part[0]).append("\"\r\n");
                head.append("Content-Type: ").append(part[2]).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write((byte[]) part[1]);
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(part[0]).append("\"\r\n\r\n");
                head.append(part[1] == null ? "" : part[1]);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}

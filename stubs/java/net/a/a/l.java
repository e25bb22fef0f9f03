// Stand-in for the zip library's ZipOutputStream (net.a.a.l) that the project writes backups with, on java.util.zip.
package net.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public class l extends ZipOutputStream {

    public l(OutputStream out) {
        super(out);
    }

    /** Starts the next entry. */
    public void a(j entry) throws IOException {
        putNextEntry(entry);
    }

    /** Closes the current entry. */
    public void c() throws IOException {
        closeEntry();
    }
}

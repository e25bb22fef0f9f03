// Stand-in for the zip library's ZipEntry (net.a.a.j), on java.util.zip.ZipEntry.
package net.a.a;

import java.util.zip.ZipEntry;

public class j extends ZipEntry {

    public j(String name) {
        super(name);
    }
}

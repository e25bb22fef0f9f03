// Stand-in for Codename One's FileSystemStorage (com.codename1.io.FileSystemStorage), on java.io.File.
// The app home is the folder named by the system property "standin.home", else ~/.jae-health/.
package com.codename1.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class j {

    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    /** Separator. */
    public String b() {
        return File.separator;
    }

    /** App home, ending with the separator; created on first use. */
    public String c() {
        String home = System.getProperty("standin.home");
        File folder = home != null ? new File(home) : new File(System.getProperty("user.home"), ".jae-health");
        folder.mkdirs();
        String path = folder.getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** Exists. */
    public boolean d(String path) {
        return new File(path).exists();
    }

    /** Makes the folder. */
    public void b(String path) {
        new File(path).mkdirs();
    }

    /** Names in a folder. */
    public String[] a(String path) throws IOException {
        String[] names = new File(path).list();
        if (names == null) {
            throw new IOException("Not a folder: " + path);
        }
        return names;
    }

    /** Deletes. */
    public void c(String path) {
        new File(path).delete();
    }

    /** Is a folder. */
    public boolean f(String path) {
        return new File(path).isDirectory();
    }

    /** Output stream. */
    public OutputStream g(String path) throws IOException {
        return new FileOutputStream(path);
    }

    /** Input stream. */
    public InputStream h(String path) throws IOException {
        return new FileInputStream(path);
    }
}

// Stand-in for Codename One's Display (com.codename1.ui.Display), under its real name: the database way in.
package com.codename1.ui;

import com.codename1.db.Database;
import java.io.File;
import java.io.IOException;

public class Display {

    private static final Display INSTANCE = new Display();

    public static Display getInstance() {
        return INSTANCE;
    }

    /** Opens the database of that name, created on first use (a file in the app home's folder "database"). */
    public Database openOrCreate(String name) throws IOException {
        File file = new File(com.codename1.r.t.c().e(name));
        file.getParentFile().mkdirs();
        return new Database(file.getPath());
    }
}

// Stand-in for Codename One's Resources (com.codename1.ui.util.Resources): images are the classpath files under
// the theme path. A missing image comes back as a 1x1 transparent image.
package com.codename1.r.k;

import com.codename1.r.ab;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class d {

    private final String path;

    public d(String path) {
        this.path = path.endsWith("/") ? path : path + "/";
    }

    /** The image of that name, with or without ".png". */
    public ab e(String name) {
        BufferedImage image = read(name);
        if (image == null) {
            image = read(name.endsWith(".png") ? name.substring(0, name.length() - 4) : name + ".png");
        }
        return new ab(image != null ? image : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
    }

    private BufferedImage read(String name) {
        try (InputStream in = d.class.getResourceAsStream(path + name)) {
            return in == null ? null : ImageIO.read(in);
        } catch (IOException ex) {
            return null;
        }
    }
}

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

    /** The image of that name. */
    public ab e(String name) {
        BufferedImage image = null;
        try (InputStream in = d.class.getResourceAsStream(path + name)) {
            image = in == null ? null : ImageIO.read(in);
        } catch (IOException ex) {
            // unreadable: the empty image
        }
        return new ab(image != null ? image : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
    }
}

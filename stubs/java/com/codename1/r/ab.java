// Stand-in for Codename One's Image (com.codename1.ui.Image), wrapping a BufferedImage.
package com.codename1.r;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ab {

    final BufferedImage image;

    public ab(BufferedImage image) {
        this.image = image;
    }

    /** Width. */
    public int h() {
        return image.getWidth();
    }

    /** Height. */
    public int i() {
        return image.getHeight();
    }

    /** A scaled copy. */
    public ab b(int width, int height) {
        // A width or height of -1 becomes 1 here, whereas Codename One's Image keeps the aspect
        // ratio for -1.
        BufferedImage scaled = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();
        return new ab(scaled);
    }

    Icon icon() {
        return new ImageIcon(image);
    }
}

/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. The phone's
 * renderer is a device and is not rebuilt: the DirectGraphics it hands out draws the image
 * plainly on the Graphics it was given, with the manipulation left unapplied.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawImage(img, x, y, anchor);
            }
        };
    }
}

/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: the extra
 * drawing calls of the phone's renderer.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

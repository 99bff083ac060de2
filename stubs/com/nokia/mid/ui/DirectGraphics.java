/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectGraphics); no registry serves it.
 * On a phone this interface comes from the device and is not packed into the game JAR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's FLIP_HORIZONTAL is 0x2000, not 1.
 */
public interface DirectGraphics {

    // Manipulation flag: draw the image mirrored left to right
    int FLIP_HORIZONTAL = 1;

    // Draws the whole image at (x, y) with the given anchor, changed as the manipulation says
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

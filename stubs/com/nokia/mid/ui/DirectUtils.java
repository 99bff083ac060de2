/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectUtils); no registry serves it.
 * On a phone this class comes from the device and is not packed into the game JAR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    // Wraps a MIDP 2.0 Graphics; mirroring is done by drawRegion with TRANS_MIRROR
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Ignores all other manipulation bits, which Nokia's honours.
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                            Sprite.TRANS_MIRROR, x, y, anchor);
                } else {
                    g.drawImage(img, x, y, anchor);
                }
            }
        };
    }
}

/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.FullCanvas); no registry serves it.
 * On a phone this class comes from the device and is not packed into the game JAR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands are not refused here, unlike Nokia's.
 */
public abstract class FullCanvas extends Canvas {

    // A full-screen canvas has no soft key labels, so the soft keys reach keyPressed as -6 and -7
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

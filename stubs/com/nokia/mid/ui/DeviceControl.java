/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DeviceControl); no registry serves it.
 * The vibrator is a device: this only prints what the phone would do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl: vibra " + freq + " for " + duration + " ms");
    }
}

/*
 * Stand-in for the handset's Nokia Sound API (com.nokia.mid.sound.SoundListener); no registry
 * serves it. On a phone this interface comes from the device.
 */
package com.nokia.mid.sound;

public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}

/*
 * Stand-in for the handset's Nokia Sound API (com.nokia.mid.sound.Sound); no registry serves it.
 * The speaker is a device: this keeps what it is given and prints a line on play and on stop.
 * It does not decode the tone bytes.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int gain;
    private SoundListener listener;

    // A single beep of the given frequency and duration
    public Sound(int freq, long duration) {
    }

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /**
     * Throws on null data after the beep constructor; Nokia's beeps.
     */
    public void play(int loop) {
        System.out.println("Sound: play " + data.length + " tone bytes, " + loop + " time(s), gain " + gain);
    }

    public void stop() {
        System.out.println("Sound: stop");
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }
}

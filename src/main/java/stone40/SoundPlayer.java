package stone40;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer implements SoundListener {

    // Define variables
    private Sound tone = null;
    /**
     * One Sound object is reused for every clip. Each playSound call reloads it, so a new clip
     * cuts off the one playing.
     */
    private Sound player = null;

    /**
     * This is tone data, played with FORMAT_TONE.
     */
    private static final byte[] sfxData = {
        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x4d, (byte) 0x91,
        (byte) 0xa5, (byte) 0x94, (byte) 0x04, (byte) 0x00, (byte) 0x15,
        (byte) 0x1c, (byte) 0xc4, (byte) 0x1a, (byte) 0xbd, (byte) 0x53,
        (byte) 0x94, (byte) 0xac, (byte) 0x46, (byte) 0x95, (byte) 0xc9,
        (byte) 0xd0, (byte) 0x00
    };

    private static final byte[] musicData = {
        (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04,
        (byte) 0x01, (byte) 0xff, (byte) 0x12, (byte) 0x46, (byte) 0xa5,
        (byte) 0x6a, (byte) 0x62, (byte) 0xa4, (byte) 0x6a, (byte) 0x46,
        (byte) 0xa5, (byte) 0xaa, (byte) 0x6a, (byte) 0xa4, (byte) 0x6a,
        (byte) 0x46, (byte) 0xa5, (byte) 0x6a, (byte) 0x62, (byte) 0xa4,
        (byte) 0x6a, (byte) 0x46, (byte) 0xa5, (byte) 0xaa, (byte) 0x6a,
        (byte) 0xa4, (byte) 0x6a, (byte) 0x4e, (byte) 0xa5, (byte) 0xaa,
        (byte) 0x6a, (byte) 0xa4, (byte) 0xea, (byte) 0x46, (byte) 0xa4,
        (byte) 0x20, (byte) 0x6a, (byte) 0xa5, (byte) 0xaa, (byte) 0x4e,
        (byte) 0xa6, (byte) 0xaa, (byte) 0x42, (byte) 0x05, (byte) 0xaa,
        (byte) 0x46, (byte) 0xa4, (byte) 0x20, (byte) 0x6a, (byte) 0xa4,
        (byte) 0xea, (byte) 0x83, (byte) 0x75, (byte) 0x49, (byte) 0x4a
    };

    // Constructor
    SoundPlayer() {
        // Generate tone sound resource
        tone = new Sound(30, 4000L);
    }

    // Implementation of the SoundListener interface
    public void soundStateChanged(Sound sound, int event) {
        // Do nothing
    }

    // Main method for playing a sound; the second argument is the play count
    private void playSound(byte[] data, int count) {
        // Every failure is swallowed, so a device that cannot play tones stays silent and the game
        // goes on.
        try {
            // Create a new sound resource if one does not exist
            if (player == null) {
                // The object is created only on the first call. Every call, the first included,
                // reloads the data through init below so that later calls can switch clips.
                player = new Sound(data, Sound.FORMAT_TONE);
                player.setSoundListener(this);
                player.setGain(988);
            }

            // Setup sound
            player.init(data, Sound.FORMAT_TONE);
            // Both callers pass 1, so each clip plays once.
            player.play(count);
        } catch (Exception ex) {
            // Do nothing
        }
    }

    // Stops the current playing audio track
    public void stopSound() {
        // The player is null until playSound has first succeeded, so a call before then throws
        // NullPointerException to the caller.
        player.stop();
    }

    // Play a sound effect
    void playEffect() {
        playSound(sfxData, 1);
    }

    // Play the music sequence
    void playMusic() {
        playSound(musicData, 1);
    }
}

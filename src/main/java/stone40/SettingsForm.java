/*
 * Settings screen with a multiple-choice group for sound and vibration, seeded from the canvas's
 * flags. Pressing OK writes the checked states back to the canvas and stops playback when sound is
 * turned off. It then leaves to the main menu or the pause screen depending on the canvas's
 * progress value.
 */
package stone40;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener {

    private RollerMIDlet midlet;
    private ChoiceGroup options;
    private final GameController canvas;
    public SoundPlayer sound= new SoundPlayer();

    public SettingsForm(RollerMIDlet midlet, GameController canvas) {
        super("Settings");
        this.midlet = midlet;

        this.canvas = canvas;  // Game canvas
        
       sound= null;
        // MULTIPLE lets both boxes be checked independently; index 0 is Sound and 1 is Vibration,
        // the indices commandAction reads back.
        options = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        options.append("Sound", null);
        options.append("Vibration", null);
        
        // The boxes are seeded once, when the MIDlet builds this form; after that they keep the
        // user's last choice rather than rereading the canvas.
        options.setSelectedIndex(0, this.canvas.soundOn);
        options.setSelectedIndex(1, this.canvas.vibrationOn);

        // Setup form
        append(options);
        // This is the only command, and commandAction matches it by its label, so changing the
        // text "OK" would stop the handler from running.
        addCommand(new Command("OK", Command.CANCEL, 1));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("OK")) {
            // Soundfx
           canvas.soundOn = options.isSelected(0);
            try {
                // Stop playback if sound option is set as false
                if (!canvas.soundOn) {
                    // An exception from stopping playback, for example when nothing has been
                    // played yet, is printed and the remaining settings are still applied.
                    canvas.sound.stopSound();
                }
            } catch (Exception ex) {
                // Print exception if in debug mode
                System.out.println("error1=" + ex);
            }

            // Vibration
            canvas.vibrationOn = options.isSelected(1);
            try {
                if (canvas.vibrationOn) {
                    canvas.vibrationOn = true;
                } else {
                    canvas.vibrationOn = false;
                }
            } catch (Exception ex) {
                // Print exception if in debug mode
                System.out.println("error2=" + ex);
            }

            try {
                // getProgress returns the game world's gameState; for example, a value of 2 shows
                // the main menu, while 0 calls pauseGame, which shows the pause list and stops the
                // game thread.
                if (canvas.getProgress() > 0) {
                    midlet.showMenu();
                } else {
                    canvas.pauseGame();
                }
            } catch (Exception ex) {
                // Print exception if in debug mode
                System.out.println("error3=" + ex);
            }
        }
    }
}

/*
 * Drives the pause list, the settings form and the MIDlet's pause and resume through Phone's
 * helpers, all on the one MIDlet that Phone starts per JVM. A test reaches its screen from a known
 * point: Phone.newGame or Phone.toTitle puts the game canvas back first, whatever screen the last
 * test left. Soft keys open the lists, choose and command pick their entries, and loopRunning
 * tells whether the frame loop stopped or went on.
 */
package stone40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseAndSettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start returns at once when a MIDlet is already up, so this class shares it with
        // the other test classes.
        Phone.start();
    }

    /**
     * Sends the release as well as the press, so the game does not see the key as still held, then
     * waits up to Phone's 30 seconds for the screen.
     */
    static void softKey(int key, Class screen) {
        Phone.display().keyPressed(key);
        Phone.display().keyReleased(key);
        Phone.showing(screen);
    }

    // A soft key during play pauses; Resume goes on, Settings opens the settings, Back to title
    @Test
    public void pauseList() {
        Phone.newGame();
        softKey(Phone.SOFT_RIGHT, PauseList.class);
        // The pause list must stop the frames, not merely cover the canvas.
        assertFalse(Phone.loopRunning());
        // The hero's x is kept to show that resuming neither moves nor resets him.
        int x = Phone.hero().posX;
        Phone.choose("Resume game");
        Phone.showing(GameController.class);
        assertTrue(Phone.loopRunning());
        assertEquals(1, Phone.world.stage);
        assertEquals(x, Phone.hero().posX);
        // The centre key picks the highlighted item, Resume game, as Select does
        softKey(Phone.SOFT_LEFT, PauseList.class);
        Phone.display().keyPressed(Phone.SELECT);
        Phone.showing(GameController.class);
        assertTrue(Phone.loopRunning());

        softKey(Phone.SOFT_LEFT, PauseList.class);
        Phone.choose("Settings");
        Phone.showing(SettingsForm.class);
        Phone.command("OK");
        Phone.showing(PauseList.class);
        Phone.choose("Back to title");
        Phone.showing(GameController.class);
        // gameState above 0 marks the title, and loopRunning then shows the loop was started again
        // for it.
        Phone.waitFor("the title", () -> Phone.world.gameState > 0);
        assertTrue(Phone.loopRunning());
    }

    // The boxes start from the canvas's flags and OK stores them: no hit effect or vibration after
    @Test
    public void settingsTurnSoundAndVibrationOff() {
        Phone.toTitle();
        softKey(Phone.SOFT_LEFT, MenuList.class);
        Phone.choose("Settings");
        Phone.showing(SettingsForm.class);
        // The form's first item holds both boxes: index 0 pairs with soundOn and index 1 with
        // vibrationOn.
        final ChoiceGroup options = (ChoiceGroup) ((Form) Phone.current()).get(0);
        assertTrue(options.isSelected(0) && Phone.canvas.soundOn);
        assertTrue(options.isSelected(1) && Phone.canvas.vibrationOn);
        // The select key ticks the highlighted box, Vibration, the last one set
        Phone.display().keyPressed(Phone.SELECT);
        // Polls rather than asserting at once, leaving the emulator time to apply the key.
        Phone.waitFor("Vibration unticked", () -> !options.isSelected(1));
        Phone.display().keyPressed(Phone.UP);
        Phone.display().keyPressed(Phone.SELECT);
        Phone.waitFor("Sound unticked", () -> !options.isSelected(0));
        // Emptied so the check below sees only what OK printed.
        Phone.printed.setLength(0);
        Phone.command("OK");
        Phone.showing(MenuList.class);
        assertFalse(Phone.canvas.soundOn);
        assertFalse(Phone.canvas.vibrationOn);
        assertTrue(Phone.printed.toString().contains("Sound: stop"));

        Phone.choose("New game");
        Phone.showing(GameController.class);
        final GameScreen.Actor hero = Phone.hero();
        Phone.waitFor("the hero to be hittable", () -> hero.state == 1 && hero.invulnTimer == 0);
        Phone.stopLoop();
        Phone.printed.setLength(0);
        // The drop from 120 to 115 proves the blow landed, so a missing sound or vibra line comes
        // from the settings alone.
        Phone.world.attackShort(hero.posX, hero.posY, hero.altitude - 10, 2);
        assertEquals(115, hero.energy);
        assertFalse(Phone.printed.toString().contains("Sound: play"));
        assertFalse(Phone.printed.toString().contains("DeviceControl"));

        // Opened from the pause list, the settings form's OK returns there, not to the menu.
        softKey(Phone.SOFT_LEFT, PauseList.class);
        Phone.choose("Settings");
        Phone.showing(SettingsForm.class);
        Phone.command("OK");
        Phone.showing(PauseList.class);
    }

    // The phone's pauseApp stops the loop; its startApp shows the canvas and starts the loop again
    @Test
    public void phoneSuspendsAndResumes() throws Exception {
        Phone.newGame();
        // MIDletAccess calls the lifecycle methods as the phone's application manager would.
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        assertFalse(Phone.loopRunning());
        // startApp must bring back the canvas even while the pause list is showing.
        softKey(Phone.SOFT_LEFT, PauseList.class);
        access.startApp();
        Phone.showing(GameController.class);
        assertTrue(Phone.loopRunning());
    }
}

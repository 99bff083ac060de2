package stone40;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    static void ended() {
        // Ended means the emulator no longer reports this MIDlet as its current one.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertFalse(Phone.loopRunning());
    }

    // The menu's "Exit game" item and its Exit command both end the MIDlet
    @Test
    public void exitItemAndCommandEndTheMidlet() throws Exception {
        Phone.start();
        Phone.display().keyPressed(Phone.SOFT_LEFT);
        Phone.showing(MenuList.class);
        Phone.choose("Exit game");
        ended();

        // The emulator can start the MIDlet again in the same JVM
        Phone.midlet = null;
        // start() launches only while midlet is null, so clearing it above makes this a fresh
        // launch.
        Phone.start();
        Phone.display().keyPressed(Phone.SOFT_LEFT);
        Phone.showing(MenuList.class);
        Phone.command("Exit");
        ended();
    }
}

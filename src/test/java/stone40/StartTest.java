package stone40;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    // The loading frames load the four images, the title screen follows and its music is asked for
    @Test
    public void loadingFramesReachTheTitle() throws Exception {
        Phone.start();
        Phone.waitFor("the title", () -> Phone.canvas.getProgress() > 0);
        for (int i : new int[] {0, 1, 3, 4}) {
            assertNotNull("image " + i, Phone.world.sprites[i]);
        }
        // printed keeps all output since the JVM started, so this holds even if another test
        // started the MIDlet.
        assertTrue(Phone.printed.toString().contains("Sound: play 60 tone bytes"));
    }
}

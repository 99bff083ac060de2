package stone40;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless mode and drives it as
 * the phone does, with key presses and soft key commands.
 */
class Phone {

    /**
     * Handset key codes for the arrows, centre key and soft keys, as the canvas receives them.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // Everything the game and the stand-ins print, so a test can see what the game asked for
    static final StringBuffer printed = new StringBuffer();

    static RollerMIDlet midlet;
    static GameController canvas;
    static GameScreen world;

    static {
        final PrintStream out = System.out;
        // Each byte goes both to the real output and into printed; the byte-to-char cast keeps
        // only ASCII readable.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                printed.append((char) b);
            }
        }, true));
    }

    // Starts the MIDlet as the emulator does and waits for the loading frames to reach the title
    static synchronized void start() throws Exception {
        // Only the first call launches; later ones reuse the running MIDlet unless midlet is
        // cleared.
        if (midlet != null) {
            return;
        }
        // The system class loader makes the MIDlet's classes the tests' own, so the casts below
        // succeed.
        Headless.main(new String[] {"--usesystemclassloader", "stone40.RollerMIDlet"});
        midlet = (RollerMIDlet) MIDletBridge.getCurrentMIDlet();
        showing(GameController.class);
        canvas = (GameController) current();
        Field field = GameController.class.getDeclaredField("world");
        field.setAccessible(true);
        world = (GameScreen) field.get(canvas);
        // getProgress above 0 marks the loading frames done.
        waitFor("the title", () -> canvas.getProgress() > 0);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    // Waits for the screen the phone shows to be of the given class
    static void showing(final Class screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current()));
    }

    // Polls until the condition holds; fails the test after 30 seconds
    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        // The condition is tested first, so one already true returns at once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Holds a key down until the condition holds, then lets it go and waits two frames for that
    static void hold(int key, String what, BooleanSupplier until) {
        display().keyPressed(key);
        try {
            waitFor(what, until);
        } finally {
            display().keyReleased(key);
        }
        // Waits two frames so the game has seen the release before the next step.
        final int end = frame() + 2;
        waitFor("the key to be let go", () -> frame() >= end);
    }

    // Holds a key down for the given number of frames
    static void hold(int key, int frames) {
        final int end = frame() + frames;
        hold(key, frames + " frames", () -> frame() >= end);
    }

    // Counts frames through the game's own 1..100 counter, so it only moves while the loop runs
    private static int frameCount, lastTick;

    static synchronized int frame() {
        int tick = world.veryLongTick;
        // Adding 100 before the modulo counts across the wrap: 98 then 3 adds (3 - 98 + 100) % 100
        // = 5. More than 99 frames between calls would be lost.
        frameCount += (tick - lastTick + 100) % 100;
        lastTick = tick;
        return frameCount;
    }

    // Lets a frame in progress end, then tells whether frames still come
    static boolean loopRunning() {
        sleep(200);
        int before = frame();
        sleep(400);
        return frame() != before;
    }

    // Stops the frame loop and waits for its last frame, so a test may change the game's state
    static void stopLoop() {
        canvas.stopThread();
        // stopThread may return before the last frame, so wait until frames stop.
        waitFor("the loop to stop", () -> !loopRunning());
    }

    // Fires a command of the current screen as its soft key does
    static void command(String label) {
        Enumeration commands = display().getCurrentUI().getCommandsUI().elements();
        while (commands.hasMoreElements()) {
            Command command = ((CommandUI) commands.nextElement()).getCommand();
            // The first command with this label is fired; if none matches, the test fails.
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    // Moves through the current list with the arrow keys to the item, then selects it
    static void choose(String item) {
        final List list = (List) current();
        int target = 0;
        while (!list.getString(target).equals(item)) {
            target++;
        }
        while (list.getSelectedIndex() != target) {
            final int index = list.getSelectedIndex();
            int key = index < target ? DOWN : UP;
            display().keyPressed(key);
            display().keyReleased(key);
            // Waits after each step so the next key is chosen from the moved selection.
            waitFor("the selection to move", () -> list.getSelectedIndex() != index);
        }
        command("Select");
    }

    static GameScreen.Actor hero() {
        return world.actors[world.heroIndex];
    }

    // Back to the title screen as "Back to title" does, with the loop running
    static void toTitle() {
        canvas.returnToTitle();
        midlet.showGame();
        waitFor("the title", () -> canvas.getProgress() > 0);
    }

    // From the title, key 1 starts a new game; waits until the hero can act in stage 1
    static void newGame() {
        toTitle();
        // Held until gameState passes 100, the fade-out, so the press cannot fall between frames.
        hold(Canvas.KEY_NUM1, "the fade-out", () -> world.gameState > 100);
        waitFor("the hero in stage 1", () -> world.gameState == 0 && world.stage == 1 && hero().state == 1);
    }
}

/*
 * MIDlet entry point that builds the game canvas and every menu screen once as fields. It switches
 * the Display between them through the show methods those screens call. Lifecycle callbacks start
 * or stop the canvas's game loop thread.
 */
package stone40;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RollerMIDlet extends MIDlet {

    // Define the game canvas
    private GameController canvas = new GameController(this);

    /**
     * Field initialisers run in declaration order, so canvas already exists when the menu,
     * settings and pause screens receive it; SettingsForm reads the canvas's sound and vibration
     * flags in its constructor.
     */
    private MenuList menu = new MenuList(this, canvas);
    private SettingsForm settings = new SettingsForm(this, canvas);
    private InstructionsForm instructions = new InstructionsForm(this);
    private AboutForm about = new AboutForm(this);
    private PauseList pause = new PauseList(this, canvas);

    /**
     * The canvas is shown first, not the menu; startThread does nothing if a thread is already
     * set, so a repeated startApp does not start a second loop.
     */
    protected void startApp() throws MIDletStateChangeException {
        // Show canvas and start the game loop
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        }
    }

    protected void pauseApp() {
        // Pause game
        if (canvas != null) {
            // stopThread only clears the thread field; the run loop ends at its next check because
            // the running thread no longer equals that field.
            canvas.stopThread();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Stop game loop
        if (canvas != null) {
            canvas.stopThread();
        }
    }

    /**
     * notifyDestroyed does not call destroyApp, so quit calls it first to stop the game loop.
     */
    void quit() {
        destroyApp(false);      // Stop game loop
        notifyDestroyed();      // Exit application
    }

    public void showMenu() {
        if (menu != null) {
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    public void showSettings() {
        if (settings != null) {
            Display.getDisplay(this).setCurrent(settings);
        }
    }

    public void showInstructions() {
        if (instructions != null) {
            Display.getDisplay(this).setCurrent(instructions);
        }
    }

    public void showAbout() {
        if (about != null) {
            Display.getDisplay(this).setCurrent(about);
        }
    }

    public void showPause() {
        if (pause != null) {
            Display.getDisplay(this).setCurrent(pause);
        }
    }

    /**
     * Only changes the current screen; callers such as the menu and pause list start the thread
     * beforehand.
     */
    public void showGame() {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }
}

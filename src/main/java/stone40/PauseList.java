/*
 * Pause menu shown as an implicit list of three entries. The chosen label is compared with the
 * items array to resume the game loop, open settings, or reset to the title. The first and third
 * choices both put the game canvas back on screen.
 */
package stone40;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PauseList extends List implements CommandListener {

    // Declare variables
    private final RollerMIDlet midlet;
    private final GameController canvas;

    // Menu commands
    private final Command selectCommand;
    // Menu list elements
    private static final String[] items = {"Resume game", "Settings", "Back to title"};

    // Constructor
    PauseList(RollerMIDlet midlet, GameController canvas) {
        // IMPLICIT makes activating an entry send SELECT_COMMAND, handled the same as the Select
        // command.
        super("Paused", List.IMPLICIT);
        this.midlet = midlet;
        this.canvas = canvas;

        // Add items to the menu
        for (int i = 0; i < items.length; i++) {
            append(items[i], null);
        }

        // Commands and element listener
        selectCommand = new Command("Select", Command.OK, 1);
        addCommand(selectCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The labels appended in the constructor come from items, so these string comparisons
        // match by position: 0 resume, 1 settings, 2 title.
        String selected = getString(getSelectedIndex());
        if (command == selectCommand || command == SELECT_COMMAND) { // Select, or the centre key
            // Continue
            if (selected.equals(items[0])) {
                // pauseGame stopped the thread, so it must be restarted here or the canvas would
                // stay frozen.
                canvas.resumeGame();
                midlet.showGame();
            } // Settings
            else if (selected.equals(items[1])) {
                midlet.showSettings();
            } // Back to title
            else if (selected.equals(items[2])) {
                // returnToTitle starts the thread and resets the game world; the canvas, not the
                // main menu list, then draws the title.
                canvas.returnToTitle();
                midlet.showGame();
            }

        }

    }

}

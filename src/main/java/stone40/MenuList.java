/*
 * Main menu shown as an implicit list of five fixed entries. A chosen entry is dispatched by
 * comparing its label with the items array, then calling the game controller or one of the
 * MIDlet's show methods. The Exit command quits through the controller.
 */
package stone40;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener {

    // Declare variables
    private final RollerMIDlet midlet;
    private final GameController canvas;

    // Menu commands
    private final Command selectCommand;
    private final Command exitCommand;

    // Menu list elements
    private static final String[] items = {"New game", "Settings", "Instructions", "About", "Exit game"};

    // Constructor
    MenuList(RollerMIDlet midlet, GameController canvas) {
        // IMPLICIT makes the list fire SELECT_COMMAND when an entry is activated, which
        // commandAction accepts alongside the explicit Select command.
        super("Menu", List.IMPLICIT);
        this.midlet = midlet;
        this.canvas = canvas;

        // Add items to the menu
        for (int i = 0; i < items.length; i++) {
            append(items[i], null);
        }

        // Commands and element listener
        selectCommand = new Command("Select", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(selectCommand);
        addCommand(exitCommand);

        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // index starts at -1 and is incremented before each test, so the blocks check items 0 to 4
        // in order; reordering items means reordering these blocks to match.
        int index = -1;
        // Matching is by label text, so the strings appended in the constructor must stay
        // identical to the items array.
        String selected = getString(getSelectedIndex());
        if (command == selectCommand || command == SELECT_COMMAND) {  // Select, or the centre key
            // New game
            index++;
            if (selected.equals(items[index])) {
                // newGame starts the game thread and loads level 1 before the canvas is put on
                // screen.
                canvas.newGame();
                midlet.showGame();
            }

            // Settings
            index++;
            if (selected.equals(items[index])) {
                midlet.showSettings();
            }

            // Instructions
            index++;
            if (selected.equals(items[index])) {
                midlet.showInstructions();
            }

            // About
            index++;
            if (selected.equals(items[index])) {
                midlet.showAbout();
            }

            // Exit game
            index++;
            if (selected.equals(items[index])) {
                // The Exit game entry and the Exit command both end in quitGame, which asks the
                // MIDlet to stop the loop and exit.
                canvas.quitGame();
            }


        } else if (command == exitCommand) {  // For exit command
            System.out.println("Selected R");
            canvas.quitGame();
        }

    }

}

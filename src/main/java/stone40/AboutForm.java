/*
 * Builds a fixed About screen of text lines with a single Back command that hands control back to
 * the MIDlet's main menu.
 */
package stone40;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutForm extends Form implements CommandListener {

    // Declare variables
    private final RollerMIDlet midlet;
    private final Command backCommand;

    // Constructor
    AboutForm(RollerMIDlet midlet) {
        super("About");
        this.midlet = midlet;
        // Setup form
    
        append("Examplesoft\n");
        append("Battle of empires\n");
        append("v. 1.00\n\n");
        append("Program by Examplesoft\n");
        append("(c) Examplesoft 2003.\n");
        append("All rights reserved.");

        // Back is the only command added, so every command event on this form reaches
        // commandAction.
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Neither the command nor the screen is checked, because only Back exists; any event shows the
     * menu, and the form keeps no state, so it can be shown again unchanged.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Return to menu
        midlet.showMenu();
    }
}

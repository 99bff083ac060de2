/*
 * Shows the game's story and key mapping as one block of static text on a form, with a Back
 * command that returns to the main menu through the MIDlet.
 */
package stone40;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionsForm extends Form implements CommandListener {

    // Declare variables
    private final RollerMIDlet midlet;
    private final Command backCommand;

    // Constructor
    InstructionsForm(RollerMIDlet midlet) {
        super("Instructions");
        System.out.println("helphelp");
        this.midlet = midlet;

        // Setup form
        append("Battle of empires \n \nThere are 5 levels in the game. You need to fight your way with your sword through the forest, the village, the river, the enemy base and lastly the castle. The evil general will send out many soldiers and warriors to defeat you. \n \n2/up:  move up \n8/down:  move down \n4/left:  move left \n6/right:  move right \n5:  attack \n0/1/3:  jump \n \n");

        // Back is the only command, so commandAction needs no test of which command fired.
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Any command event switches the display to the menu; the text is appended once in the
     * constructor, so showing this form again reuses the same content.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Return to menu
        midlet.showMenu();
    }
}

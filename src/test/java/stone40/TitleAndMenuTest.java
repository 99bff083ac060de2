/*
 * Checks the title screen and the menu that a soft key opens there. Each test starts from the
 * title with the loop running, by Phone.toTitle, on the MIDlet the class starts once. One test
 * starts a game with key 1; the other walks the menu's items, opening Instructions and About,
 * returning with Back and finally starting a new game from the menu.
 */
package stone40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleAndMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void title() {
        // Puts the title back even when the last test left a game or the menu showing.
        Phone.toTitle();
    }

    // Key 1 on the title fades out, then stage 1 starts with a fresh hero
    @Test
    public void key1StartsANewGame() {
        // fadeOutTimer above 0 shows key 1 started the fade-out rather than the game at once.
        Phone.hold(GameController.KEY_NUM1, "the fade-out", () -> Phone.world.fadeOutTimer > 0);
        Phone.waitFor("stage 1", () -> Phone.world.stage == 1 && Phone.world.gameState == 0);
        assertEquals(120, Phone.hero().energy);
        assertEquals(1, Phone.hero().typeId);
        assertEquals(3, Phone.world.livesLeft);
        assertEquals(0, Phone.world.score);
    }

    // A soft key on the title shows the menu and stops the loop; its items open their screens
    @Test
    public void softKeyShowsTheMenu() {
        Phone.display().keyPressed(Phone.SOFT_LEFT);
        Phone.showing(MenuList.class);
        // The menu stops the frame loop rather than leaving it running under the list.
        assertFalse(Phone.loopRunning());
        MenuList menu = (MenuList) Phone.current();
        String[] items = {"New game", "Settings", "Instructions", "About", "Exit game"};
        // Size and order are both checked, since Phone.choose moves by index from the highlighted
        // item.
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }

        Phone.choose("Instructions");
        Phone.showing(InstructionsForm.class);
        assertTrue(text().contains("There are 5 levels"));
        Phone.command("Back");
        Phone.showing(MenuList.class);

        Phone.choose("About");
        Phone.showing(AboutForm.class);
        assertTrue(text().contains("v. 1.00"));
        Phone.command("Back");
        Phone.showing(MenuList.class);
        // The centre key picks the highlighted item as Select does
        Phone.display().keyPressed(Phone.SELECT);
        Phone.showing(AboutForm.class);
        Phone.command("Back");
        Phone.showing(MenuList.class);

        // Starting from the menu goes straight to stage 1 with gameState 0, and the loop runs
        // again.
        Phone.choose("New game");
        Phone.showing(GameController.class);
        assertEquals(1, Phone.world.stage);
        assertEquals(0, Phone.world.gameState);
        assertTrue(Phone.loopRunning());
    }

    /**
     * Joins the texts of every form item, so a phrase split across items is still found; it casts
     * each item to StringItem.
     */
    private static String text() {
        Form form = (Form) Phone.current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }
}

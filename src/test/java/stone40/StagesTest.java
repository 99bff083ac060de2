/*
 * Plays whole stages from a fresh game started before each test: key 9 knocks out the enemies,
 * walking right brings the stage end into view, and the test waits for the stage to clear. Key #
 * jumps to later stages, and the test keys are checked against the stage range, the credits and
 * the return to the title.
 */
package stone40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StagesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void newGame() {
        Phone.newGame();
    }

    /**
     * An enemy, a type above 20, counts as out only once both its energy and its side are 0.
     */
    static boolean enemiesKnockedOut() {
        for (int i = 1; i <= Phone.world.actorCount; i++) {
            GameScreen.Actor a = Phone.world.actors[i];
            if (a.typeId > 20 && (a.energy > 0 || a.side != 0)) {
                return false;
            }
        }
        return true;
    }

    static void clearStage() {
        Phone.waitFor("the hero", () -> Phone.hero().state == 1);
        // Key 9 alone must not clear the stage, as the next line checks.
        Phone.hold(GameController.KEY_NUM9, "every enemy knocked out", StagesTest::enemiesKnockedOut);
        assertEquals("no clear before the stage end is in view", 0, Phone.world.stageClearState);
        // Walking right brings the stage end into view, and that gives the clear with exitOpened
        // set to 1.
        Phone.hold(Phone.RIGHT, "STAGE CLEAR", () -> Phone.world.stageClearState > 0);
        assertEquals(1, Phone.world.exitOpened);
    }

    // With the enemies out and the stage end in view the stage clears; after stage 5 the credits run
    @Test
    public void stagesClearUpToTheCredits() {
        clearStage();
        // Waiting for stageClearState to fall back to 0 shows stage 2 has really begun.
        Phone.waitFor("stage 2", () -> Phone.world.stage == 2 && Phone.world.stageClearState == 0);
        Phone.hold(GameController.KEY_POUND, "stage 5", () -> Phone.world.stage == 5);
        clearStage();
        Phone.waitFor("the credits", () -> Phone.world.creditsTimer > 0);
        Phone.waitFor("the title", () -> Phone.world.gameState > 0);
    }

    // # and * step through the stages within 1 to 5; 7 runs the credits, 9 knocks out every enemy
    @Test
    public void testKeys() {
        Phone.hold(GameController.KEY_POUND, "stage 5", () -> Phone.world.stage == 5);
        // Four more frames on # at stage 5 must leave the stage at 5; * is tried the same way at
        // stage 1.
        Phone.hold(GameController.KEY_POUND, 4);
        assertEquals(5, Phone.world.stage);
        Phone.hold(GameController.KEY_STAR, "stage 1", () -> Phone.world.stage == 1);
        Phone.hold(GameController.KEY_STAR, 4);
        assertEquals(1, Phone.world.stage);

        assertFalse(enemiesKnockedOut());
        Phone.hold(GameController.KEY_NUM9, "every enemy knocked out", StagesTest::enemiesKnockedOut);
        assertEquals(0, Phone.world.stageClearState);

        // Key 7 runs the credits straight from stage 1, and the title follows them.
        Phone.hold(GameController.KEY_NUM7, "the credits", () -> Phone.world.creditsTimer > 0);
        Phone.waitFor("the title", () -> Phone.world.gameState > 0);
    }
}

/*
 * Plays one fresh stage 1 game through key presses: each movement key is held for four frames and
 * judged by the sign of the hero's step, the jump and attack keys by the hero's altitude and
 * state. The hero then walks right until an enemy wakes, and the test checks the hit on his energy
 * and health, the sound and vibration lines printed, and the score a knock-out gives.
 */
package stone40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    static boolean enemyAwake() {
        // Starts at slot 1 and stops at actorCount. Types above 20 count as enemies, and one
        // counts as awake once it has left state 51, the state spawnActor gives new actors.
        for (int i = 1; i <= Phone.world.actorCount; i++) {
            GameScreen.Actor a = Phone.world.actors[i];
            if (a.typeId > 20 && a.state != 51) {
                return true;
            }
        }
        return false;
    }

    // The hero walks, jumps and attacks on his keys; enemies wake, come and hit him; he knocks them out
    @Test
    public void heroAndEnemiesFight() throws Exception {
        Phone.start();
        Phone.newGame();
        final GameScreen.Actor hero = Phone.hero();
        // key, then the hero's expected step in x and in y
        int[][] moves = {
            {Phone.RIGHT, 1, 0}, {Phone.LEFT, -1, 0}, {Phone.UP, 0, -1}, {Phone.DOWN, 0, 1},
            {GameController.KEY_NUM6, 1, 0}, {GameController.KEY_NUM4, -1, 0},
            {GameController.KEY_NUM2, 0, -1}, {GameController.KEY_NUM8, 0, 1},
        };
        for (int[] move : moves) {
            int x = hero.posX;
            int y = hero.posY;
            // Comparing only the sign keeps the check free of the hero's speed.
            Phone.hold(move[0], 4);
            assertEquals("key " + move[0], move[1], Integer.signum(hero.posX - x));
            assertEquals("key " + move[0], move[2], Integer.signum(hero.posY - y));
        }
        for (int key : new int[] {GameController.KEY_NUM0, GameController.KEY_NUM1, GameController.KEY_NUM3}) {
            // Negative altitude is height above the ground, so below -10 means he is in the air.
            Phone.hold(key, "a jump on key " + key, () -> hero.altitude < -10);
            Phone.waitFor("the landing", () -> hero.state == 1);
        }
        Phone.display().keyPressed(GameController.KEY_NUM5);
        Phone.waitFor("the attack", () -> hero.state == 5);
        // Holding 5 carries the attack on into its second state, 9, before the key is let go.
        Phone.waitFor("the second attack", () -> hero.state == 9);
        Phone.display().keyReleased(GameController.KEY_NUM5);
        Phone.waitFor("the attack to end", () -> hero.state == 1);

        assertFalse(enemyAwake());
        Phone.hold(Phone.RIGHT, "an enemy to wake", PlayTest::enemyAwake);
        // Emptied here so the sound and vibra checks match this hit only.
        Phone.printed.setLength(0);
        Phone.waitFor("an enemy's hit", () -> hero.energy < 120);
        assertTrue(hero.health < 100);
        assertTrue(Phone.printed.toString().contains("Sound: play 22 tone bytes"));
        assertTrue(Phone.printed.toString().contains("DeviceControl: vibra"));

        assertEquals(0, Phone.world.score);
        // The score is 0 until a knock-out, so any rise shows one.
        Phone.hold(GameController.KEY_NUM5, "a knock-out", () -> Phone.world.score > 0);
    }
}

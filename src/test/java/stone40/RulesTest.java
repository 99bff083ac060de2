/*
 * Checks GameScreen's rules by calling its methods directly: the loop is stopped once before the
 * tests, so no frame runs while a test changes actors or flags. Each test reloads a level first,
 * so it does not depend on the others. aKnockOutScoresOnce alone restarts the loop and stops it
 * again before asserting. first finds an actor by type in the loaded level, and placeAt puts one
 * actor on another's spot with its invulnerability cleared, so a blow aimed there reaches both.
 */
package stone40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, called on the game's own GameScreen while its loop is stopped
public class RulesTest {

    static GameScreen world;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.stopLoop();
        world = Phone.world;
    }

    /**
     * Returns the lowest slot from 1 with the type, and throws if the loaded level has none.
     */
    static GameScreen.Actor first(int type) {
        for (int i = 1; i <= world.actorCount; i++) {
            if (world.actors[i].typeId == type) {
                return world.actors[i];
            }
        }
        throw new AssertionError("no actor of type " + type);
    }

    static void placeAt(GameScreen.Actor a, GameScreen.Actor spot) {
        a.posX = spot.posX;
        a.posY = spot.posY;
        a.altitude = spot.altitude;
        // Cleared so the moved actor can be hit at once.
        a.invulnTimer = 0;
    }

    // A blow hits only the other side, spares the invulnerable, floors energy at 0 and turns the target
    @Test
    public void applyAttackHitsOnlyOpponents() {
        world.loadLevel((byte) 1);
        GameScreen.Actor hero = Phone.hero();
        GameScreen.Actor enemy = first(21);
        GameScreen.Actor prop = first(2);
        placeAt(enemy, hero);
        placeAt(prop, hero);
        hero.invulnTimer = 0;
        int heroState = hero.state;
        int propState = prop.state;

        // Struck 5 to the hero's right with the seventh argument 1: the type 21 enemy, with energy
        // 20, takes 50 and is floored at 0, then turns to face +1, toward the blow. The hero and
        // the type 2 prop are left as they were.
        world.applyAttack(hero.posX + 5, hero.posY, hero.altitude, 10, 10, 10, 1, 50, 40);
        assertEquals(0, enemy.energy);
        assertEquals(60, enemy.health);
        assertEquals(10, enemy.state);
        assertEquals(1, enemy.facing);
        assertEquals(120, hero.energy);
        assertEquals(heroState, hero.state);
        assertEquals(propState, prop.state);

        // Any invulnTimer above 0 makes the blow miss, as the unchanged 120 shows.
        hero.invulnTimer = 1;
        world.applyAttack(hero.posX - 5, hero.posY, hero.altitude, 10, 10, 10, 2, 5, 40);
        assertEquals(120, hero.energy);
        hero.invulnTimer = 0;
        world.applyAttack(hero.posX - 5, hero.posY, hero.altitude, 10, 10, 10, 2, 5, 40);
        // With the timer at 0 the same blow takes 5, so 120 becomes 115, and since it comes from
        // the left he turns to face -1.
        assertEquals(115, hero.energy);
        assertEquals(-1, hero.facing);
    }

    // A knocked-out enemy that collapses on the ground scores its points once
    @Test
    public void aKnockOutScoresOnce() {
        world.loadLevel((byte) 1);
        final GameScreen.Actor enemy = first(21);
        placeAt(enemy, Phone.hero());
        enemy.energy = 0;
        // Zero energy with state 11 is the collapse that a knock-out leads to.
        world.setActorState(enemy, (byte) 11);
        world.score = 0;
        Phone.canvas.startThread();
        Phone.waitFor("the enemy to be gone", () -> enemy.state == 0);
        Phone.stopLoop();
        // Exactly 50 after many frames shows the points were added once, not on each frame.
        assertEquals(50, world.score);
    }

    // Only the exit in view with no type 23 to 26 enemy left with energy clears a stage
    @Test
    public void checkStageEndNeedsTheExitAndTheBigEnemiesDown() {
        world.loadLevel((byte) 1);
        GameScreen.Actor big = first(23);
        // Exit shut and the type 23 enemy still has energy: no clear.
        world.checkStageEnd();
        assertEquals(0, world.stageClearState);

        // Exit open but the big enemy still stands: no clear.
        world.exitOpened = 1;
        world.checkStageEnd();
        assertEquals(0, world.stageClearState);

        // Big enemy down but exit shut: still no clear.
        big.energy = 0;
        world.exitOpened = 0;
        world.checkStageEnd();
        assertEquals(0, world.stageClearState);

        // Both conditions hold, so the stage clears even with a small enemy still up.
        world.exitOpened = 1;
        GameScreen.Actor small = first(21);
        assertTrue(small.energy > 0);
        world.checkStageEnd();
        assertEquals(1, world.stageClearState);
        assertEquals("the rest are knocked out", 0, small.energy);
        assertEquals(11, small.state);
    }

    // Energy by type, and 0 once all 20 actor slots are taken
    @Test
    public void spawnActorGivesEnergyByTypeUntilTheSlotsRunOut() {
        // Each spawn below takes one more slot until all are used.
        world.loadLevel((byte) 0);
        int[][] energy = {{1, 120}, {2, 0}, {21, 20}, {22, 20}, {23, 40}, {24, 40}, {25, 60}, {26, 100}};
        for (int[] type : energy) {
            // Each new actor starts in state 51.
            int slot = world.spawnActor(50, 50, 0, (byte) type[0], 31);
            assertEquals("type " + type[0], type[1], world.actors[slot].energy);
            assertEquals(51, world.actors[slot].state);
        }
        for (int i = energy.length; i < world.maxActors; i++) {
            assertTrue(world.spawnActor(50, 50, 0, (byte) 21, 31) > 0);
        }
        // 0 is what spawnActor returns when no slot is left.
        assertEquals(0, world.spawnActor(50, 50, 0, (byte) 21, 31));
    }

    // Difficulty 1 in stage 1, 2 in stages 2 and 3, 3 in stages 4 and 5; every stage has its hero
    @Test
    public void loadLevelSetsDifficultyPerStage() {
        // Index 0 is unused, so the array is indexed by stage number.
        int[] difficulty = {0, 1, 2, 2, 3, 3};
        for (int stage = 1; stage <= 5; stage++) {
            world.loadLevel((byte) stage);
            assertEquals("stage " + stage, difficulty[stage], world.difficulty);
            assertEquals(1, Phone.hero().typeId);
            assertEquals(0, world.gameState);
        }
    }
}

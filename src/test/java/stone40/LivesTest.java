package stone40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LivesTest {

    // An enemy's blow that takes all the hero's energy, struck by the game's own attack code;
    // at the river, the hero first steps down to the water's edge
    static void knockOutHero(boolean atRiver) {
        final GameScreen.Actor hero = Phone.hero();
        // A blow is ignored while invulnTimer is non-zero, so wait until it has run out.
        Phone.waitFor("the hero to be hittable", () -> hero.state == 1 && hero.invulnTimer == 0);
        // With the loop stopped, no frame can move the hero between the step and the blow.
        Phone.stopLoop();
        while (atRiver && Phone.world.collisionMap[hero.posX / 10][hero.posY / 10] < 1) {
            hero.posY++;
        }
        // Side 2 strikes the hero; 127 is more than his full 120 energy.
        Phone.world.applyAttack(hero.posX, hero.posY, hero.altitude, 10, 10, 10, 2, 127, 100);
        assertEquals(0, hero.energy);
        Phone.canvas.startThread();
    }

    // Each death or fall into water costs a life and reloads the stage; the last one ends the game
    @Test
    public void livesAndGameOver() throws Exception {
        Phone.start();
        Phone.newGame();
        knockOutHero(false);
        // A new game gives 3 lives.
        Phone.waitFor("a life lost", () -> Phone.world.livesLeft == 2);
        Phone.waitFor("stage 1 again", () -> Phone.hero().energy == 120 && Phone.hero().state == 1);
        assertEquals(1, Phone.world.stage);

        Phone.hold(GameController.KEY_POUND, "stage 3", () -> Phone.world.stage == 3);
        Phone.waitFor("the hero", () -> Phone.hero().state == 1);
        // State 6 is the fall into the water.
        Phone.hold(Phone.DOWN, "a fall into the river", () -> Phone.hero().state == 6);
        Phone.waitFor("a life lost", () -> Phone.world.livesLeft == 1);
        Phone.waitFor("stage 3 again", () -> Phone.hero().state == 1);
        assertEquals(3, Phone.world.stage);

        knockOutHero(false);
        Phone.waitFor("GAME OVER", () -> Phone.world.gameOverTimer > 0);
        assertEquals(0, Phone.world.livesLeft);
        Phone.waitFor("the title", () -> Phone.world.gameState > 0);
    }

    // A death at the river's edge ends in a splash, and costs one life, not two
    @Test
    public void deathIntoTheRiverCostsOneLife() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.hold(GameController.KEY_POUND, "stage 3", () -> Phone.world.stage == 3);
        knockOutHero(true);
        Phone.waitFor("the splash", () -> Phone.hero().state == 6);
        Phone.waitFor("stage 3 again", () -> Phone.hero().energy == 120 && Phone.hero().state == 1);
        // Started at 3, so the splash after the knock-out took none.
        assertEquals(2, Phone.world.livesLeft);
    }
}

/*
 * Runs a side-scrolling fighting game on a full-screen canvas. run requests repaints in a loop,
 * and paint advances the game by one tick, draws into an off-screen buffer and, on most ticks,
 * copies that buffer to the screen. keyPressed and keyReleased mostly set held-key flags, which
 * paint reads on its next tick. paint steps through a startup sequence, a title screen and
 * gameplay. loadLevel builds each stage as a tile height map, a table of scenery slots and a pool
 * of actors, and the gameplay branch moves actors against that map, runs their state machines
 * (enemy steering in updateEnemy, hits in applyAttack) and draws them in an order rebuilt by
 * sortActorsByY. The actor objects, frame table, random source and back buffer are all created on
 * paint's first tick, so level building and AI depend on that tick having run.
 */
package stone40;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*******************************************************************************
 *
 *	Game canvas: loading, title screen, levels and actors
 *
 */
public class GameScreen extends FullCanvas implements Runnable {

    /**
     * Owner consulted for the soundOn and vibrationOn switches, the sound player, and the
     * exitToMenu and pauseGame calls made from keyPressed.
     */
    GameController controller;

    // INFO
    private int screenWidth, screenHeight;
    /**
     * Loop condition for run; the game thread keeps requesting repaints while it is true.
     */
    private boolean running = false;

    // tools
    Random random = null;
    private Display display = null;
    Thread gameThread = null;
    /**
     * Small font height minus 2, set on the first startup tick.
     */
    int fontHeight;
    Font font = null;
    /**
     * Off-screen frame the size of the screen; paint draws everything here and copies it to the
     * screen as its last step, except on ticks flagged smallScreen.
     */
    Image backBuffer = null;
    Graphics backGraphics = null;
    /**
     * Wraps backGraphics so drawSpriteMirrored can draw horizontally flipped images; it works
     * within the clip set on backGraphics.
     */
    DirectGraphics directGraphics;

    // keys
    boolean key1Held, upAltHeld, key3Held, leftAltHeld, attackKeyHeld,
    rightAltHeld, key7Held, downAltHeld, key9Held, key0Held, leftHeld,
    rightHeld, upHeld, downHeld, menuKeyHeld, stageUpKey, stageDownKey, leftSoftHeld,
    rightSoftHeld;
    /**
     * Count consecutive ticks with key 9 or key 7 held; paint resets each to 0 on the first tick
     * the key is up and acts once the count passes 10.
     */
    int key9Ticks, key7Ticks;

    // game variables
    short viewWidth = (short) getWidth(), viewHeight = (short) getHeight();
    /**
     * Overlay and transition timers, advanced at the end of paint, where 0 means the effect is
     * off: stageClearState counts up to 100 after a clear, areaBannerTimer runs from 1 to 35,
     * fadeOutTimer grows toward 100 and fadeInTimer counts down from 20, while lifeLostTimer and
     * gameOverTimer trigger reloads at fixed counts.
     */
    byte stageClearState = 0, areaBannerTimer = 0, lifeLostTimer = 0,
    fadeOutTimer = 0, fadeInTimer = 0, gameOverTimer = 0;
    /**
     * Credits scroll position, raised by 2 per tick; the game restarts once it reaches 320.
     */
    short creditsTimer = 0;
    /**
     * gameState 0 means play, 1 to 100 the title screen and 101 to 120 the fade into stage 1;
     * spriteViewer above 0 replaces all of that with the sprite sheet viewer.
     */
    byte gameState = 0, spriteViewer = 0;
    /**
     * Tick counters advanced in paint; each cycles from 1 to its own limit (animFrame 2,
     * spriteFrame 4, phase 5, slowTick 10, aiTick 20, longTick 50, veryLongTick 100), so code can
     * act on every nth tick by testing for a single value.
     */
    byte startupTicks, animFrame, spriteFrame, phase, slowTick, aiTick,
    longTick, veryLongTick, stage;
    /**
     * livesLeft is set to 3 by resetGame and lowered by the lost-life handling at the end of
     * paint.
     */
    byte startingLives = 5, livesLeft;

    /**
     * cameraX and cameraY are the map position of the view's top-left pixel; the offset fields
     * hold wrapped scroll positions for the background layers.
     */
    short cameraX, cameraY, skyOffset, hillOffset, cloudOffset, treeOffset,
    waveOffset;
    /**
     * baseX becomes the horizontal origin added to every level coordinate while loadLevel runs;
     * the camera limits and levelEndX are stored in that shifted map space.
     */
    short baseX = 100, baseY = 100, levelRightBound = (short) (baseY + 270),
    levelLeftBound = (short) (baseX + 330), levelEndX, minCameraX, minCameraY, maxCameraY;
    /**
     * score is a short, so a total above 32767 wraps to a negative number.
     */
    short score;
    /**
     * heroIndex is the player's actor slot, flicker switches between 0 and 1 to pick the second
     * walking frame, and scrollOriginX is 100 only while loadLevel runs. Tiles are 10 by 10
     * pixels, and a map value times tileHeight gives a floor altitude.
     */
    byte exitOpened, difficulty, cameraBias, heroIndex, flicker,
    maxEnergy = 120, scrollOriginX, scrollOriginY, tileWidth = 10, tileHeight = 10;
    /**
     * The pool has maxActors + 1 entries; slot 0 is created in paint, but spawnActor and the
     * update loops start at slot 1, so slot 0 is reached only through a heroIndex of 0.
     */
    byte maxActors = 20;
    /**
     * actorCount is the highest slot filled since the last level load, so loops over 1..actorCount
     * also visit freed slots. cameraDeltaX is the camera's horizontal move since the previous tick
     * and drives the parallax. smallScreen marks ticks whose drawing is skipped.
     */
    byte actorCount, cameraDeltaX, smallScreen;
    /**
     * Camera x of the previous tick, kept to compute cameraDeltaX.
     */
    short lastCameraX;

    // actors (player and enemies)
    Actor actors[] = new Actor[maxActors + 1];
    /**
     * Floor height per 10-pixel tile, indexed [column][row]; the value times tileHeight is the
     * floor altitude. Altitudes grow downward: 0 is ground, -10 and -20 are raised blocks, a
     * positive floor such as 10 makes any landing splash, and -100 (altitude -1000) cannot be
     * stepped onto.
     */
    byte[][] collisionMap = new byte[110][25]; // level collision data
    /**
     * Image slots: 0 holds sprites1.png for frames above 20, 1 holds sprites2.png for frames up to
     * 20, 3 holds the logo and 4 holds the 7-pixel glyph strip used by drawText.
     */
    Image sprites[] = new Image[5];
    /**
     * Static scenery slots, numbered from 1; a spriteId below 1 marks a free slot, and highestSlot
     * bounds the drawing loop.
     */
    byte maxSlots = 35;
    byte highestSlot = 0;
    short[] spriteX = new short[maxSlots + 1];
    short[] spriteY = new short[maxSlots + 1];
    byte[] spriteId = new byte[maxSlots + 1];
    /**
     * Frame table indexed by frame number; each entry is a source rectangle on one of the sheets,
     * filled by defineSpriteFrame on the first tick. Entries never defined keep a width and height
     * of 0 and draw nothing.
     */
    byte maxFrames = 60;
    short[] frameX = new short[maxFrames + 1];
    short[] frameY = new short[maxFrames + 1];
    byte[] frameWidth = new byte[maxFrames + 1];
    byte[] frameHeight = new byte[maxFrames + 1];
    /**
     * Actor slot numbers in back-to-front order; entries 1..queueSize are valid, and sortActorsByY
     * rebuilds them.
     */
    byte maxQueue = maxActors;
    byte queueSize;
    byte[] drawQueue = new byte[maxQueue + 1];

    /*******************************************************************************
     *
     *	Actor
     *
     */
    class Actor {
        /**
         * Horizontal map position in pixels.
         */
        short posX;
        /**
         * Depth position: the map row the actor stands on, in pixels; collision lookups use posX
         * and posY.
         */
        short posY;
        /**
         * Height offset from posY, where negative is higher; the sprite is drawn at posY +
         * altitude, and landing code clamps it to the floor altitude of the current tile.
         */
        short altitude;
        /**
         * Point an enemy steers toward, refreshed every 20 ticks by updateEnemy.
         */
        short targetX;
        short targetY;
        /**
         * Per-tick movement applied at the start of each update; the jump, fall and death states
         * add fallSpeed to altitude and raise it for gravity.
         */
        byte velocityX;
        byte velocityY;
        byte fallSpeed;
        /**
         * Life total; hits subtract from it, and an actor knocked down with energy left gets up
         * again.
         */
        byte energy;
        /**
         * Knockdown meter: it starts at 100 and hits subtract healthDamage. At 0 or below, the hit
         * state switches to death, which refills it.
         */
        byte health;
        /**
         * Team: 1 for the player, 2 for enemies, 0 for props and the dead. An attack hits only
         * actors whose side equals 3 minus the attacker's side, so sides 1 and 2 hit each other
         * and side 0 can neither hit nor be hit.
         */
        byte side;
        /**
         * 1 faces right and -1 faces left; it sets the direction of attacks, lunges and mirrored
         * drawing.
         */
        byte facing;
        /**
         * Direction chosen at the start of each enemy AI run; other enemies count it when they
         * make their own choice.
         */
        byte moveDir;
        /**
         * Frame number drawn this tick; 0 draws nothing.
         */
        byte spriteIndex;
        /**
         * Ticks of immunity; applyAttack skips actors above 0, and the update loop lowers it by 1
         * per tick.
         */
        byte invulnTimer;
        /**
         * Current behaviour: 0 free slot, 1 player control, 2 prop, 4 falling, 5 attack, 6 splash,
         * 7 jump, 8 and 9 lunging attack, 10 hit, 11 death, 12 leap, 13 pickup, 21 to 26 enemy AI,
         * 51 waiting and 52 delayed.
         */
        byte state;
        byte spawnBias;
        /**
         * Counter reused by each state: it counts landings in the death state and air-attack ticks
         * in the jump state; setActorState clears it.
         */
        byte comboCount;
        /**
         * Ticks spent in the current state, cleared by setActorState; the AI sets it negative to
         * delay a state's timed steps.
         */
        short stateTimer;
        /**
         * Pixel shift between posX/posY and the drawn corner of the sprite.
         */
        byte drawOffsetX;
        byte drawOffsetY;
        /**
         * First frame of the actor's animation set; states pick poses as baseSprite plus 0 to 8.
         */
        byte baseSprite;
        /**
         * Type given at spawn; states return to it when they end, which for enemies re-enters the
         * AI.
         */
        byte typeId;
    }

    /*******************************************************************************
     *
     *	constructor
     *
     */
    GameScreen(GameController controller) {
        // Records the screen size used for the back buffer created on the first tick.
        this.controller = controller;
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /*******************************************************************************
     *
     *	randomInt
     *
     */
    public int randomInt(int max) {
        // nextInt can be negative, so the remainder lies between -(max-1) and max-1, and flipping
        // the sign gives 0..max-1; for max 4, -7 % 4 is -3 and the result is 3. random must exist
        // (it is created on the first tick), and max must be positive because max 0 throws
        // ArithmeticException.
        int number = random.nextInt() % max;
        if (number < 0)
            number *= -1;
        return number;
    }

    /*******************************************************************************
     *
     *	loadImage
     *
     */
    public Image loadImage(String filename) {
        // Loads from the root of the application resources; any failure returns null without a log
        // line, and only successful loads are logged.
        Image image = null;
        try {
            image = Image.createImage("/" + filename);
        } catch (Exception e) {
            return null;
        }
        log(filename + " loaded");
        return image;
    }

    /*******************************************************************************
     *
     *	log
     *
     */
    void log(String s) {
        // Prints to standard output; used for load, splash and collision messages.
        System.out.println(s);
    }

    /*******************************************************************************
     *
     *	killAllEnemies
     *
     */
    void killAllEnemies() {
        // Marks every live enemy (side 2, state above 0) as dead: energy 0 so it stays down after
        // the death animation, state 11, and side 0 so no later attack touches it.
        for (int i = 1; i <= actorCount; i++) {
            if (actors[i].side == 2 && actors[i].state > 0) {
                actors[i].energy = 0;
                setActorState(actors[i], (byte) 11); // goto death
                actors[i].side = 0;
            }
        }
        // The guard also ends the recursion: checkStageEnd sets stageClearState to 1 before
        // calling back here, so this call is skipped the second time.
        if (stageClearState < 1)
            checkStageEnd();
    }

    /*******************************************************************************
     *
     *	checkStageEnd
     *
     */
    void checkStageEnd() {
        // A stage clears only when the exit has been reached (exitOpened) and no actor of types 23
        // to 26 has energy left; types 21 and 22 never block it. With one type-24 enemy at 15
        // energy, nothing happens until that enemy is down to 0.
        if (stageClearState < 1) {
            int numEnemies = 0;
            for (int j = 1; j <= actorCount; j++) {
                if (actors[j].typeId == 23 && actors[j].energy > 0)
                    numEnemies++;
                if (actors[j].typeId == 24 && actors[j].energy > 0)
                    numEnemies++;
                if (actors[j].typeId == 25 && actors[j].energy > 0)
                    numEnemies++;
                if (actors[j].typeId == 26 && actors[j].energy > 0)
                    numEnemies++;
            }
            // Clearing also knocks out the remaining weaker enemies, so the stage-clear sequence
            // plays without fighting.
            if (numEnemies < 1 && exitOpened > 0) {
                stageClearState = 1;
                killAllEnemies();
            }
        }
    }

    /*******************************************************************************
     *
     *	addSprite
     *
     */
    int addSprite(int tlX, int tlY, int spriteIndex) {
        // Places scenery at ground level (z 0).
        return addSpriteSlot(tlX, tlY, 0, spriteIndex);
    }

    /*******************************************************************************
     *
     *	addSpriteSlot
     *
     */
    int addSpriteSlot(int tlX, int tlY, int tlZ, int spriteIndex) {
        // map onscreen location to collision map tiles
        int mapX = (tlX + scrollOriginX);
        // Example during stage 1: (167, 95, -10, 14) gives mapX 267 and mapY 105, so tile (26,
        // 10), while the sprite is stored at y 95.
        int mapY = (tlY + (scrollOriginY - tlZ));
        int tileX = mapX / tileWidth;
        int tileY = mapY / tileHeight;
        // Floor value written into the covered tiles: z -10 becomes -1, a floor at altitude -10.
        int z = tlZ / tileHeight;
        for (int i = 1; i <= i; i++) {
            // Takes the first free slot counting up from 1, and returns its number.
            if (spriteId[i] < 1) {
                spriteX[i] = (short) mapX;
                // The sprite is drawn at mapY + tlZ, while its collision cell uses tlY +
                // origin - tlZ. A raised block is therefore drawn higher than the row it blocks.
                spriteY[i] = (short) (mapY + tlZ);
                spriteId[i] = (byte) spriteIndex;
                // Only frames 7, 3, 14 and 11 change the collision map. Frame 7 covers 1x2 tiles,
                // frame 3 covers 2x1, frame 14 covers an 8-tile row over a 6-tile row, and frame
                // 11 covers a 6x3 block starting two rows below with -100. Other frames are only
                // drawn.
                if (spriteIndex == 7)
                    fillCollision(tileX, tileY, 1, 2, z);
                if (spriteIndex == 3)
                    fillCollision(tileX, tileY, 2, 1, z);
                if (spriteIndex == 14) {
                    fillCollision(tileX, tileY, 8, 1, z);
                    fillCollision(tileX + 1, tileY + 1, 6, 1, z);
                }
                if (spriteIndex == 11) {
                    fillCollision(tileX, tileY + 2, 6, 3, -100);
                }
                // The drawing loop runs to highestSlot, so highestSlot must cover every used slot.
                if (i > highestSlot) {
                    highestSlot = (byte) i;
                }
                return i;
            }
        }
        return 0;
    }

    /*******************************************************************************
     *
     *	spawnActor
     *
     */
    public int spawnActor(int tlX, int tlY, int tlZ, byte actorType,
            int spriteIndex) {
        // Level coordinates are shifted by the scroll origin, which is 100 in x while loadLevel
        // runs and 0 afterwards.
        int mapX = (tlX + scrollOriginX);
        int mapY = (tlY + scrollOriginY);
        // Takes the first slot from 1 whose state is 0 or below, the value left by resetActor and
        // by setActorState(0).
        for (int i = 1; i <= maxActors; i++) {
            if (actors[i].state <= 0) {
                actors[i].posX = (short) mapX;
                // Subtracting tlZ keeps posY + altitude equal to the spawn row, so the sprite is
                // drawn at tlY while the actor stands on row tlY - tlZ; tlY 101 with tlZ -20 gives
                // posY 121 and altitude -20.
                actors[i].posY = (short) (mapY - tlZ);
                actors[i].altitude = (short) tlZ;
                actors[i].energy = 0;
                actors[i].health = 100;
                actors[i].spriteIndex = (byte) spriteIndex;
                actors[i].drawOffsetX = 0;
                actors[i].drawOffsetY = 0;
                actors[i].facing = 1;
                actors[i].state = actorType;
                actors[i].typeId = actorType;
                // Side 2 is the default; the branches below change it for props and the player.
                actors[i].side = 2;
                actors[i].stateTimer = 0;
                actors[i].invulnTimer = 2;
                actors[i].baseSprite = (byte) spriteIndex;
                actors[i].spawnBias = 0;
                setActorState(actors[i], actorType);
                resetActorMotion(actors[i]);
                if (actorType == 2 || actorType == 13) { // props belong to no side
                    actors[i].side = 0;
                }
                if (actorType == 1) { // player
                    actors[i].drawOffsetX = -11;
                    actors[i].side = 1;
                    // The player starts with the full maxEnergy of 120. Enemies of type 21 and
                    // 22 get 20, types 23 and 24 get 40, type 25 gets 60 and type 26 gets 100.
                    actors[i].energy = maxEnergy;
                }
                if (actorType == 21) {
                    actors[i].drawOffsetX = -11;
                    actors[i].energy = 20;
                }
                if (actorType == 22) {
                    actors[i].drawOffsetX = -11;
                    actors[i].energy = 20;
                }
                if (actorType == 23) {
                    actors[i].drawOffsetX = -15;
                    actors[i].energy = 40;
                }
                if (actorType == 24) {
                    actors[i].drawOffsetX = -11;
                    actors[i].energy = 40;
                }
                if (actorType == 25) {
                    actors[i].drawOffsetX = -15;
                    actors[i].energy = 60;
                }
                if (actorType == 26) {
                    actors[i].drawOffsetX = -15;
                    actors[i].energy = 100;
                }
                // Every spawned actor, the player included, waits in state 51 until the phase-1
                // pass in paint moves it into its typeId state.
                setActorState(actors[i], (byte) 51); // appear
                // actorCount only grows here, so it stays the highest slot used until loadLevel
                // resets it.
                if (i > actorCount) {
                    actorCount = (byte) i;
                }
                return i;
            }
        }
        // A full pool returns 0, and the level code then leaves heroIndex at 0.
        return 0;
    }

    /*******************************************************************************
     *
     *	setActorState
     *
     */
    void setActorState(Actor a, byte state) {
        // Each state change starts from rest: velocities, fallSpeed, stateTimer and comboCount
        // return to 0, so state handlers see stateTimer 1 on their first tick.
        resetActorMotion(a);
        a.state = state;
        a.stateTimer = 0;
        a.comboCount = 0;
        // State 0 also frees the slot for spawnActor and takes the actor out of combat.
        if (state == 0) { // disable the actor
            a.side = 0;
            a.energy = 0;
        }
    }

    /*******************************************************************************
     *
     *	resetActorMotion
     *
     */
    void resetActorMotion(Actor a) {
        a.velocityX = 0;
        a.velocityY = 0;
        a.fallSpeed = 0;
    }

    /*******************************************************************************
     *
     *	resetActor
     *
     */
    void resetActor(Actor a) {
        // Frees the slot (state 0) and parks it at map position 10,10; spawnActor sets the
        // remaining fields when it reuses the slot.
        a.posX = 10;
        a.posY = 10;
        a.energy = 0;
        a.typeId = 0;
        a.state = 0;
        a.side = 0;
        a.spriteIndex = 0;
    }

    /*******************************************************************************
     *
     *	fillCollision
     *
     */
    void fillCollision(int tX, int tY, int width, int height, int z) {
        // A negative start row is moved to 0 without shortening the height, so the rectangle
        // shifts down: tY -2 with height 3 fills rows 0 to 2. Columns are not clamped.
        if (tY < 0)
            tY = 0;
        // Fills columns tX..tX+width-1 and rows tY..tY+height-1 with z.
        for (int x = tX; x <= tX - 1 + width; x++) {
            for (int y = tY; y <= tY - 1 + height; y++) {
                collisionMap[x][y] = (byte) z;
            }
        }
    }

    /*******************************************************************************
     *
     *	resetGame
     *
     */
    void resetGame() {
        // Music starts only when soundOn is set.
        if (controller.soundOn)
            controller.sound.playMusic();
        // Stage 0 has no layout, so this only empties the pools and fills the map with -100;
        // gameState must be set to 1 afterwards, because loadLevel sets it to 0.
        loadLevel((byte) 0);
        livesLeft = 3;
        score = 0;
        gameState = 1;
    }

    /*******************************************************************************
     *
     *	loadLevel
     *
     */
    void loadLevel(byte nextStage) {
        // The byte cast keeps the origin at 100, and cameraX starts at the same value; every level
        // coordinate below is shifted 100 pixels (10 tiles) right.
        cameraX = scrollOriginX = (byte) baseX;
        cameraY = scrollOriginY = 0;
        stage = nextStage;
        int heroSlot = 0;
        // Pools are emptied before building, so slot numbers, actorCount and highestSlot start
        // again from 1.
        for (int i = 1; i <= maxActors; i++) {
            resetActor(actors[i]);
        }
        for (int i = 1; i <= maxSlots; i++) {
            spriteId[i] = 0;
        }
        actorCount = 0;
        highestSlot = 0;
        // Fills the whole 80x15 tile area with -100, and each stage then opens its own floor band.
        // Tiles outside columns 0-79 and rows 0-14 keep their old values.
        fillCollision(0, 0, 80, 15, -100);
        cameraBias = 0;
        exitOpened = 0;
        // Difficulty is 1 for stage 1, 2 for stages 2 and 3, and 3 for stages 4 and 5.
        difficulty = 1;
        if (stage > 1)
            difficulty = 2;
        if (stage > 3)
            difficulty = 3;
        // gameState 0 switches paint to gameplay; fadeInTimer 20 and areaBannerTimer 1 start the
        // fade-in and the area banner.
        gameState = 0;
        creditsTimer = 0;
        gameOverTimer = 0;
        stageClearState = 0;
        fadeOutTimer = 0;
        fadeInTimer = 20;
        areaBannerTimer = 1;
        heroIndex = 0;
        // Stages 1 and 5 open a band with floor 0. Stages 2 to 4 use value 1, a floor at altitude
        // 10 where any landing splashes, so there the safe ground comes from raised blocks and
        // frame-7 strips.
        if (stage == 1)
            fillCollision(0, 10, 80, 4, 0);
        if (stage == 2)
            fillCollision(0, 9, 80, 4, 1);
        if (stage == 3)
            fillCollision(0, 11, 80, 4, 1);
        if (stage == 4)
            fillCollision(0, 12, 80, 5, 1);
        if (stage == 5)
            fillCollision(0, 10, 80, 4, 0);

        // Camera limits and levelEndX are offsets from the origin, e.g. levelEndX 100 + 403 = 503.
        if (stage == 1) {
            maxCameraY = (short) (scrollOriginY + 131);
            minCameraY = (short) (scrollOriginY + 15);
            minCameraX = (short) (scrollOriginX + 6);
            levelEndX = (short) (scrollOriginX + 403);
            // Type 2 actors with frame 10 are props, types 21 to 26 are enemies and type 1 is the
            // player; blocks use z -10 or -20, and actors placed on them get matching altitudes.
            addSpriteSlot(167, 95, -10, 14);
            addSpriteSlot(257, 92, -10, 14);
            spawnActor(296, 162, 0, (byte) 2, 10);
            addSpriteSlot(213, 80, -20, 14);
            spawnActor(185, 101, -20, (byte) 2, 10);
            spawnActor(285, 94, -20, (byte) 2, 10);
            spawnActor(215, 162, 0, (byte) 2, 10);
            spawnActor(268, 93, -20, (byte) 2, 10);
            spawnActor(320, 163, 0, (byte) 2, 10);
            spawnActor(345, 164, 0, (byte) 2, 10);
            spawnActor(372, 158, 0, (byte) 2, 10);

            spawnActor(47, 114, 0, (byte) 2, 10);
            addSpriteSlot(6,60, 0,11);
            spawnActor(134, 111, 0, (byte) 2, 10);
            spawnActor(42,172, 0, (byte) 2, 10);

            spawnActor(347, 117, 0, (byte) 22, 31);
            spawnActor(391, 117, 0, (byte) 22, 31);
            spawnActor(370, 130, 0, (byte) 23, 31);

            spawnActor(188, 103, -10, (byte) 21, 31);
            spawnActor(250, 117, 0, (byte) 21, 31);
            spawnActor(258, 92, -20, (byte) 22, 31);
            // Slot numbers follow call order, so the player's slot depends on how many actors were
            // spawned before it.
            heroSlot = spawnActor(26, 134, 0, (byte) 1, 41); // player
            if (heroSlot > 0)
                heroIndex = (byte) heroSlot;
            addSpriteSlot(75, 94, -10, 14);
        }
        if (stage == 2) {
            maxCameraY = (short) (scrollOriginY + 127);
            minCameraY = (short) (scrollOriginY + 4);
            addSpriteSlot(92, 86, -10, 14);
            addSpriteSlot(156, 89, -10, 14);
            addSpriteSlot(162, 40, -10, 11);
            addSpriteSlot(118, 40, -10, 11);
            spawnActor(216, 85, -20, (byte) 2, 10);
            addSpriteSlot(217, 75, -20, 3);
            addSpriteSlot(14, 71, -20, 14);
            spawnActor(19, 76, -20, (byte) 2, 10);

            minCameraX = (short) (scrollOriginX + 30);
            addSpriteSlot(216, 99, -10, 3);
            spawnActor(125, 98, -10, (byte) 2, 10);
            spawnActor(308, 80, -20, (byte) 2, 10);
            spawnActor(333, 68, -20, (byte) 2, 10);
            heroSlot = spawnActor(56, 83, -20, (byte) 1, 41); // player
            if (heroSlot > 0)
                heroIndex = (byte) heroSlot;
            spawnActor(312, 80, -20, (byte) 21, 31);
            spawnActor(187, 99, -10, (byte) 22, 31);
            spawnActor(207, 99, -10, (byte) 22, 31);
            spawnActor(112, 99, -10, (byte) 21, 31);

            addSpriteSlot(286, 94, 0, 3);
            addSpriteSlot(302, 92, 0, 3);
            addSpriteSlot(268, 74, -20, 14);
            addSpriteSlot(252, 73, -20, 3);
            addSpriteSlot(234, 73, -20, 3);
            addSpriteSlot(217, 85, -20, 3);
            addSpriteSlot(334, 67, -20, 14);
            addSpriteSlot(348, 21, -20, 11);

            // A type-24 enemy counts for checkStageEnd, so this one must fall before stage 2 can
            // clear.
            spawnActor(383, 79, -20, (byte) 24, 31);
            levelEndX = (short) (scrollOriginX + 396);
            spawnActor(313, 80, -20, (byte) 21, 31);
        }
        if (stage == 3) {
            levelEndX = (short) (scrollOriginX + 400);
            minCameraY = (short) (scrollOriginY + 10);
            maxCameraY = (short) (scrollOriginY + 140);
            minCameraX = (short) (scrollOriginX + 10);
            // The river stage lays frame-7 strips at z 0, 10 pixels apart; each fills 1x2 tiles
            // with floor 0 over the band of value 1, which forms the walkable path.
            addSprite(10, 110, 7);
            addSprite(20, 112, 7);
            addSprite(30, 110, 7);
            addSprite(40, 112, 7);
            addSprite(130, 112, 7);
            addSprite(60, 110, 7);
            addSprite(70, 110, 7);
            addSprite(100, 110, 7);
            addSprite(110, 112, 7);
            addSprite(120, 110, 7);
            spawnActor(123, 122, 0, (byte) 22, 31);
            addSprite(230, 110, 7);
            addSprite(240, 112, 7);
            addSprite(250, 110, 7);
            addSprite(260, 112, 7);
            addSprite(270, 110, 7);
            addSprite(320, 110, 7);
            addSprite(330, 112, 7);
            addSprite(340, 110, 7);
            addSprite(350, 112, 7);
            addSprite(360, 110, 7);
            addSprite(370, 110, 7);
            addSprite(380, 112, 7);
            addSprite(390, 110, 7);
            addSprite(280, 112, 7);
            addSprite(310, 112, 7);
            addSprite(160, 110, 7);
            addSprite(170, 112, 7);
            addSprite(180, 110, 7);
            addSprite(190, 112, 7);
            addSprite(200, 110, 7);
            addSprite(50, 110, 7);
            // Frame 8 sets no collision, so these two are only drawn.
            addSprite(257, 90, 8);
            addSprite(177, 92, 8);
            heroSlot = spawnActor(25, 121, 0, (byte) 1, 41); // player
            if (heroSlot > 0)
                heroIndex = (byte) heroSlot;
            spawnActor(190, 123, 0, (byte) 22, 31);
            spawnActor(248, 124, 0, (byte) 22, 31);
            spawnActor(271, 124, 0, (byte) 22, 31);
            spawnActor(342, 124, 0, (byte) 23, 31);
            // Type 25 never leaps, because its leap distance is 0, but it attacks from the widest
            // range, 45 pixels.
            spawnActor(392, 124, 0, (byte) 25, 31);
            spawnActor(371, 124, 0, (byte) 21, 31);

            addSpriteSlot(400, 110, 0, 7);
            addSpriteSlot(440, 110, 0, 7);

            spawnActor(100, 160, 0, (byte) 2, 10);
            spawnActor(130, 160, 0, (byte) 2, 10);
            spawnActor(200, 170, 0, (byte) 2, 10);
            spawnActor(220, 160, 0, (byte) 2, 10);
            spawnActor(300, 170, 0, (byte) 2, 10);
            spawnActor(335, 160, 0, (byte) 2, 10);
        }

        if (stage == 4) {
            // Here the band of value 1 covers rows 12 to 16, so standing room comes from the
            // frame-14 and frame-3 blocks.
            addSpriteSlot(2, 112, 0, 14);
            maxCameraY = (short) (scrollOriginY + 155);
            minCameraY = (short) (scrollOriginY + 10);
            minCameraX = (short) (scrollOriginX + 5);

            spawnActor(14, 110, 0, (byte) 2, 10);
            addSpriteSlot(120, 105, -10, 3);
            addSpriteSlot(53, 105, -10, 3);
            addSpriteSlot(69, 105, -10, 3);
            addSpriteSlot(86, 105, -10, 3);
            addSpriteSlot(103, 105, -10, 3);
            addSpriteSlot(173, 105, -10, 3);
            addSpriteSlot(138, 105, -10, 3);
            addSpriteSlot(156, 105, -10, 3);
            addSpriteSlot(187, 101, -10, 14);
            addSpriteSlot(247, 90, -20, 3);
            addSpriteSlot(265, 90, -20, 3);
            addSpriteSlot(283, 90, -20, 3);
            spawnActor(261, 92, 0, (byte) 2, 10);
            addSpriteSlot(300, 90, -20, 3);
            addSpriteSlot(317, 90, -20, 3);
            addSpriteSlot(344, 101, -10, 3);
            addSpriteSlot(335, 90, -20, 3);
            spawnActor(63, 167, 0, (byte) 2, 10);
            spawnActor(124, 166, 0, (byte) 2, 10);
            spawnActor(158, 167, 0, (byte) 2, 10);

            addSpriteSlot(360, 101, -10, 3);
            addSpriteSlot(377, 101, -10, 3);
            addSpriteSlot(392, 101, -10, 3);
            spawnActor(372, 160, 0, (byte) 2, 10);
            spawnActor(335, 162, 0, (byte) 2, 10);
            spawnActor(94, 175, 0, (byte) 2, 10);
            addSpriteSlot(408, 101, -10, 3);

            levelEndX = (short) (scrollOriginX + 419);
            heroSlot = spawnActor(34, 129, 0, (byte) 1, 41); // player
            if (heroSlot > 0)
                heroIndex = (byte) heroSlot;

            addSpriteSlot(247, 97, -20, 3);

            spawnActor(93, 111, 0, (byte) 21, 31);
            spawnActor(146, 111, 0, (byte) 24, 31);
            spawnActor(216, 117, 0, (byte) 24, 31);
            spawnActor(371, 103, -10, (byte) 24, 31);
            spawnActor(237, 120, 0, (byte) 25, 31);
            spawnActor(396, 103, -10, (byte) 25, 31);
        }
        if (stage == 5) {
            maxCameraY = (short) (scrollOriginY + 131);
            minCameraY = (short) (scrollOriginY + 15);
            minCameraX = (short) (scrollOriginX + 5);
            levelEndX = (short) (scrollOriginX + 404);
            addSpriteSlot(52, 91, -10, 14);
            addSpriteSlot(118, 91, -10, 14);
            addSpriteSlot(122, 82, -20, 3);
            addSpriteSlot(92, 82, -20, 3);
            addSpriteSlot(109, 73, -30, 3);

            addSpriteSlot(256, 88, -10, 14);
            addSpriteSlot(306, 80, -20, 3);
            addSpriteSlot(325, 90, -10, 3);
            addSpriteSlot(342, 90, -10, 3);

            spawnActor(8, 110, 0, (byte) 2, 10);
            spawnActor(28, 108, 0, (byte) 2, 10);
            spawnActor(277, 158, 0, (byte) 2, 10);
            spawnActor(357, 100, 0, (byte) 2, 10);
            spawnActor(218, 103, 0, (byte) 2, 10);
            addSpriteSlot(290, 80, -10, 3);

            heroSlot = spawnActor(29, 125, 0, (byte) 1, 41); // player
            if (heroSlot > 0)
                heroIndex = (byte) heroSlot;

            spawnActor(153, 135, 0, (byte) 21, 31);
            spawnActor(95, 100, -10, (byte) 21, 31);
            spawnActor(150, 105, -10, (byte) 21, 31);
            spawnActor(258, 123, 0, (byte) 23, 31);
            spawnActor(288, 105, -10, (byte) 24, 31);
            // The boss, type 26, uses the frame set from 51 and gets 100 energy; it must fall
            // before stage 5 clears.
            spawnActor(375, 118, 0, (byte) 26, 51);
        }
        // The origins return to 0 once building ends, so anything spawned later uses raw map
        // coordinates.
        scrollOriginX = 0;
        scrollOriginY = 0;
    }

    /*******************************************************************************
     *
     *	defineSpriteFrame
     *
     */
    void defineSpriteFrame(int index, int x, int y, int w, int h) {
        // Widths and heights are stored as bytes, so each must stay below 128; frame 15 uses 95.
        frameX[index] = (short) x;
        frameY[index] = (short) y;
        frameWidth[index] = (byte) w;
        frameHeight[index] = (byte) h;
    }

    /*******************************************************************************
     *
     *	drawSprite
     *
     */
    void drawSprite(int index, int dx, int dy) {
        // Clips to the frame's size at dx,dy and draws the whole sheet shifted so the frame's
        // source corner lands on dx,dy. Frame 13 (source 93,43, size 20x40) at dx 50 puts the
        // sheet at x -43, and the clip shows only columns 93 to 112.
        backGraphics.setClip(dx, dy, frameWidth[index], frameHeight[index]);
        // Frames 1 to 20 come from sprites[1], and all higher frames come from sprites[0].
        if (index <= 20) {
            backGraphics.drawImage(sprites[1], (dx - frameX[index]),
                    (dy - frameY[index]), Graphics.TOP | Graphics.LEFT);
        } else {
            backGraphics.drawImage(sprites[0], (dx - frameX[index]),
                    (dy - frameY[index]), Graphics.TOP | Graphics.LEFT);
        }
    }

    /*******************************************************************************
     *
     *	drawSpriteMirrored
     *
     */
    void drawSpriteMirrored(int index, int dx, int dy) {
        // Flipping mirrors the whole sheet, so it is placed at dx + width - (W - frameX), with W
        // taken as 270 for sprites[1] and 230 for sprites[0]. Frame 41 (source x 0, width 30) at
        // dx 50 puts the flipped sheet at -150, which brings source columns 0..29, reversed, into
        // 50..79.
        backGraphics.setClip(dx, dy, frameWidth[index], frameHeight[index]);
        if (index <= 20) {
            directGraphics.drawImage(sprites[1],
                    dx + frameWidth[index] - (270 - frameX[index]),
                    dy - frameY[index], Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.FLIP_HORIZONTAL);
        } else {
            directGraphics.drawImage(sprites[0],
                    dx + frameWidth[index] - (230 - frameX[index]),
                    dy - frameY[index], Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    /*******************************************************************************
     *
     *	drawBackground
     *
     */
    void drawBackground(int type, int scrx, int scry) {
        // On smallScreen ticks nothing is drawn and the scroll offsets do not move.
        if (smallScreen > 0)
            return;
        // Reset because drawSprite leaves the clip narrowed to its last frame.
        backGraphics.setClip(0, 0, viewWidth, viewHeight);
        // Type 1 ignores scrx and scry: it tiles frame 12 every 44 pixels and then scrolls a cloud
        // row at half the camera speed.
        if (type == 1) { // sky
            for (int x = 0; x <= viewWidth; x += 44) {
                drawSprite(12, x, -1);
            }
            skyOffset -= cameraDeltaX / 2;// scroll if necessary
            // Keeps skyOffset between -43 and 0, so the row starting there always covers the left
            // edge; at -40 with a camera move of 8 it becomes -44 and wraps to -1.
            if (skyOffset < -43)
                skyOffset += 43;
            if (skyOffset > 0)
                skyOffset -= 43;
            for (int x = skyOffset; x <= viewWidth; x += 43) {
                drawSprite(1, x, 0 + 47);
            }
        }
        // Waves move at camera speed and repeat every 65 pixels.
        if (type == 2) { // water
            waveOffset -= cameraDeltaX;
            if (waveOffset < -viewWidth)
                waveOffset += 65;
            if (waveOffset > 0)
                waveOffset -= 65;
            for (int x = waveOffset; x <= viewWidth; x += 65) {
                backGraphics.setColor(8173337);
                backGraphics.fillRect(x, 70, viewWidth, 30);
                backGraphics.fillArc(x, 65, 60, 10, 0, 180);
                backGraphics.setColor(7054602);
                backGraphics.fillRect(0, 88, viewWidth, 48);
            }
        }
        // Types 3 and 4 are plain colour bands drawn at scrx, scry, with thin lines across them.
        if (type == 3) { // sky 2
            backGraphics.setColor(64, 159, 255);
            backGraphics.fillRect(scrx, scry, viewWidth, 80);
            backGraphics.setColor(7131630);
            backGraphics.fillRect(scrx, scry + 15, viewWidth, 2);
            backGraphics.fillRect(scrx, scry + 22, viewWidth, 1);
            backGraphics.fillRect(scrx, scry + 25, viewWidth, 60);// lower,
                                                                  // darker sky
            backGraphics.setColor(255, 255, 255);
            backGraphics.fillRect(scrx, scry + 27, viewWidth, 2);
            backGraphics.fillRect(scrx, scry + 32, viewWidth, 1);
        }
        if (type == 4) { // sky 3
            backGraphics.setColor(64, 159, 255);
            backGraphics.fillRect(scrx, scry, viewWidth, 30);
            backGraphics.setColor(7131630);
            backGraphics.fillRect(scrx, scry + 10, viewWidth, 1);
            backGraphics.fillRect(scrx, scry + 20, viewWidth, 40);// lower,
                                                                  // darker sky
            backGraphics.setColor(255, 255, 255);
            backGraphics.fillRect(scrx, scry + 5, viewWidth, 1);
            backGraphics.fillRect(scrx, scry + 20, viewWidth, 2);
        }
    }

    /*******************************************************************************
     *
     *	drawText
     *
     */
    void drawText(String text, int startX, int startY, Graphics g) {
        // Glyphs are 7x7 cells in the sprites[4] strip: letters A to Z take cells 0 to 25, digits
        // take 26 to 35, then comma 36, period 37 and colon 38. "X3" draws cell 23 and then cell
        // 29.
        text = text.toUpperCase(); // convert to capitals
        int glyph = -1;
        for (int i = 0; i < text.length(); i++) {
            glyph = -1;
            // Spaces, and characters below 'A' that are neither digits nor the three marks, give a
            // negative cell and only advance the position.
            char ch = text.charAt(i); // detect character
            if (ch == '.')
                glyph = 26 + 11;
            else if (ch == ':')
                glyph = 26 + 12;
            else if (ch == ',')
                glyph = 26 + 10;
            else if (ch == ' ')
                glyph = -1;
            else if (Character.isDigit(ch))
                glyph = Integer.parseInt(String.valueOf(ch)) + 26;
            else
                glyph = ch - 65; // index in ascii

            if (glyph >= 0) {
                // Each character takes 7 pixels; the clip shows one cell, and the strip is shifted
                // left by cell * 7. The clip stays narrowed after the call.
                g.setClip(startX + (i * 7), startY, 7, 7);
                g.drawImage(sprites[4], startX + (7 * i) - glyph * 7,
                        startY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /*******************************************************************************
     *
     *	addScore
     *
     */
    void addScore(int amount) {
        // Callers add 300 for actor types 23 and up and 50 for the rest, from the death collapse
        // and from the splash.
        score += amount;
    }

    /*******************************************************************************
     *
     *	sortActorsByY
     *
     */
    void sortActorsByY() {
        // Builds the draw order by bucketing actors on their screen row. Each actor
        // goes into bucket (posY - (cameraY + 20)) / 2, clamped to 0..60, and takes the next free
        // bucket when two collide. With cameraY 100 and posY 150 the bucket is (150 - 120) / 2 =
        // 15. The table has 60 + actorCount + 1 entries, so probing upward from bucket 60 has room
        // for every actor.
        int k;
        byte[] t = new byte[60 + actorCount + 1];
        int scry = cameraY + 20;
        int sf = 2;
        // clear the draw order table
        for (int i = 1; i <= maxQueue; i++) {
            drawQueue[i] = 0;
        }
        // bucket the actors by their screen row
        for (int i = 1; i <= actorCount; i++) {
            k = (actors[i].posY - scry) / sf;
            if (k < 0)
                k = 0;
            if (k > 60)
                k = 60;
            // Actors sharing a bucket are placed in slot order: the later slot moves to the next
            // higher bucket and is drawn after.
            while (t[k] > 0) {
                k++;
            } // find first empty slot
            t[k] = (byte) i;
        }
        queueSize = 0;
        // Buckets are read upward, so actors lower on the screen come later in the queue and are
        // drawn over those above them.
        for (int bucket = 1; bucket < 60 + actorCount; bucket++) {
            if (t[bucket] > 0) {
                queueSize++;
                // The queue never grows past maxQueue entries.
                if (queueSize > maxQueue)
                    queueSize = maxQueue;
                drawQueue[queueSize] = t[bucket];
            }
        }
    }

    /*******************************************************************************
     *
     *	vibrate
     *
     */
    public void vibrate() {
        // Runs only with vibrationOn; any exception from DeviceControl.startVibra (level 100 for
        // 200 ms) is swallowed, so devices without a vibra keep running.
        if (controller.vibrationOn) {
            try {
                DeviceControl.startVibra(100, 200);
            } catch (Exception vce) {
            }
        }
    }

    /*******************************************************************************
     *
     *	attackArea
     *
     */
    void attackArea(int xx, int yy, int zz, int side, int energyDamage, int healthDamage) {
        // Area attack with a 10-pixel box on each axis and caller-chosen damage.
        applyAttack(xx, yy, zz, 10, 10, 10, side, energyDamage, healthDamage);
    }

    /*******************************************************************************
     *
     *	attackShort
     *
     */
    void attackShort(int xx, int yy, int zz, int side) {
        // Short attack: the same box with fixed damage of 5 energy and 40 health, so three landed
        // hits take health from 100 to -20 and knock the target down.
        applyAttack(xx, yy, zz, 10, 10, 10, side, 5, 40);
    }

    /*******************************************************************************
     *
     *	applyAttack
     *
     */
    void applyAttack(int xx, int yy, int zz, int ww, int hh, int dd, int side,
            int energyDamage, int healthDamage) {
        // A target is hit when its posX is within 20 pixels of xx (ww plus damWidth), its posY is
        // within 10 of yy, and zz lies between altitude - 40 and altitude + 10. A ground attack at
        // zz -10 reaches a target at altitude 0 but not one at -20, because zz - dd = -20 is not
        // below -20.
        int damWidth = 10;
        int reachHeight = 30;
        for (int i = 1; i <= actorCount; i++) { // search actors
            // Only the opposing side is searched; an attacker on side 0 matches no one.
            if (side == 3 - actors[i].side) { // not self!
                if ((xx + ww > actors[i].posX - damWidth)
                        && (xx - ww < actors[i].posX + damWidth)
                        && (yy + hh > actors[i].posY)
                        && (yy - hh < actors[i].posY)
                        && (zz + dd > actors[i].altitude - reachHeight)
                        && (zz - dd < actors[i].altitude)) {
                    // A hit lands only once the target's invulnTimer has run down.
                    if (actors[i].invulnTimer < 1) { // not invulnerable
                        if (controller.soundOn)
                            controller.sound.playEffect();

                        if (controller.vibrationOn)
                            vibrate();
                        // Health is a byte, so 100 minus 100 leaves 0, which triggers death in the
                        // hit state. The check below then zeroes health when the target's altitude
                        // is smaller than its tile's floor, for example altitude -15 over a floor
                        // of 0.
                        actors[i].health -= healthDamage;
                        // standing below the ground level means instant death
                        if (actors[i].altitude < collisionMap[actors[i].posX
                                                              / tileWidth][actors[i].posY / tileHeight]
                                                                      * tileHeight)
                            actors[i].health = 0;
                        // Energy stops at 0.
                        actors[i].energy -= energyDamage;
                        if (actors[i].energy < 0)
                            actors[i].energy = 0;
                        // The hit state restarts even if the target is already in it, since hits
                        // grant no immunity, so repeated hits keep it stunned. The target then
                        // turns toward the hit point, and the hit state pushes it the other way.
                        setActorState(actors[i], (byte) 10); // get hit
                        // face in direction of attacker
                        if (actors[i].posX < xx)
                            actors[i].facing = 1;
                        if (actors[i].posX > xx)
                            actors[i].facing = -1;
                    }
                }
            }
        }
    }

    /*******************************************************************************
     *
     *	updateEnemy
     *
     */
    void updateEnemy(Actor a, int runSpeed, int speedY) {
        // Attacks need the hero's posY within rangeY (5) pixels.
        int rangeY = 5;
        int ai = 0;
        // Higher difficulty speeds enemies up: difficulty 2 adds 1 to both speeds, and difficulty
        // 3 adds 1 to runSpeed and 2 to speedY, so type 24 (3, 2) moves at 4 and 4 on stages 4 and
        // 5.
        if (difficulty > 1)
            runSpeed += 1;
        if (difficulty > 1)
            speedY += 1;
        if (difficulty > 2)
            speedY += 1;

        byte hero = heroIndex;
        // stateTimer counts ticks since the enemy last entered its AI state.
        a.stateTimer++;
        // On the first AI tick the enemy picks moveDir from how many active actors already move
        // each way. A random 0-3 is first taken off the left count when the hero is to the right,
        // or off the right count otherwise, and the enemy takes 1 only when the left count stays
        // larger.
        if (a.stateTimer == 1) { // start of AI
            int lImp = 0;
            int rImp = 0;
            if (a.posX < actors[hero].posX) {
                lImp -= randomInt(4);
            } else {
                rImp -= randomInt(4);
            }
            for (int i = 1; i <= actorCount; i++) {
                if (actors[i].state > 0) {
                    if (actors[i].moveDir < 0)
                        lImp += 1;
                    if (actors[i].moveDir > 0)
                        rImp += 1;
                }
            }
            a.moveDir = -1; // default
            if (lImp > rImp)
                a.moveDir = 1;
        }

        // pick a new target near the player
        if (aiTick == 1) {
            a.targetX = (short) (actors[hero].posX + (a.facing * 40) + randomInt(20));
            a.targetY = (short) (actors[hero].posY - 10 + randomInt(20));
        }
        // map onscreen location to collision map tiles
        if (collisionMap[a.posX / tileWidth][a.posY / tileHeight] * tileHeight > a.altitude) {
            if (collisionMap[(a.posX + a.velocityX) / tileWidth][a.posY
                                                                 / tileHeight]
                                                                         * tileHeight > 0) {
                log("hole x");
                a.posX -= a.velocityX;
                a.velocityX = (byte) (-a.velocityX);
            }
            if (collisionMap[a.posX / tileWidth][(a.posY + a.velocityY)
                                                 / tileHeight] * tileHeight > 0) {
                log("hole y");
                a.posY -= a.velocityY;
                a.velocityY = (byte) (-a.velocityY);
            }
        }
        // If the enemy is still over a lower floor, it falls (state 4) and skips the rest of the
        // AI this tick.
        if (collisionMap[a.posX / tileWidth][a.posY / tileHeight] * tileHeight > a.altitude) {
            setActorState(a, (byte) 4);
            return;
        }
        // FALL OFF PLATFORMS
        int collision = collisionMap[(a.posX + a.velocityX) / tileWidth][(a.posY + a.velocityY)
                                                                         / tileHeight]
                                                                                 * tileHeight;
        // A next cell up to 49 pixels above the enemy starts a jump onto it: at altitude 0, a
        // floor of -10 qualifies but -1000 does not. The AI carries on afterwards, so a leap or an
        // attack below can still replace the jump.
        if (collision < a.altitude && collision > a.altitude - 50) {
            setActorState(a, (byte) 7);
            a.velocityY /= 2;
        }
        // Steering is rebuilt every tick: each axis moves at full speed toward the target with a
        // dead zone of one step, so at runSpeed 2 an enemy at 100 with target 101 stands still.
        a.velocityX = 0;
        a.velocityY = 0;
        a.facing = 1;
        if (a.posX > actors[hero].posX)
            a.facing = -1;
        if (a.posX + runSpeed < a.targetX)
            a.velocityX = (byte) runSpeed;
        if (a.posX - runSpeed > a.targetX)
            a.velocityX = (byte) (-runSpeed);
        if (a.posY + speedY < a.targetY)
            a.velocityY = (byte) speedY;
        if (a.posY - speedY > a.targetY)
            a.velocityY = (byte) (-speedY);
        if (a.velocityX != 0 || a.velocityY != 0) {
            a.spriteIndex = (byte) (a.baseSprite + flicker); // walking
        }
        // Attack decisions run on 1 tick in 5 on difficulty 1 (phase 1), on 2 in 5 on difficulty
        // 2, and on every tick on difficulty 3.
        if (difficulty == 1 && phase == 1)
            ai = 1;
        if (difficulty == 2 && (phase == 1 || phase == 3))
            ai = 1;
        if (difficulty == 3)
            ai = 1;
        if (ai > 0) {
            if (actors[heroIndex].state != 11) { // not death
                // A leap starts with a 15 percent chance when the hero is within atDist
                // horizontally and within rangeY vertically; type 25's atDist of 0 makes that
                // range empty.
                if (randomInt(100) < 15) { // leap
                    int atDist = 80;
                    if (a.typeId >= 23)
                        atDist = 50;
                    if (a.typeId == 25)
                        atDist = 0;
                    if (a.posX + atDist > actors[hero].posX
                            && a.posX - atDist < actors[hero].posX
                            && a.posY + rangeY > actors[hero].posY
                            && a.posY - rangeY < actors[hero].posY) {
                        setActorState(a, (byte) 12); // leap
                        // On difficulties 1 and 2, weak enemies often get a negative stateTimer,
                        // which delays the leap's run-up by that many ticks because the leap code
                        // acts only from stateTimer 1.
                        if (difficulty == 1 && a.typeId < 23
                                && randomInt(10) < 7)
                            a.stateTimer -= 6 + randomInt(3);
                        if (difficulty == 2 && a.typeId < 23
                                && randomInt(10) < 5)
                            a.stateTimer -= 3 + randomInt(3);
                    }
                }
                // The closer attack range is checked after the leap, so when both apply the attack
                // replaces the leap.
                int atDist = 25;
                if (a.typeId >= 23)
                    atDist = 35;
                if (a.typeId == 25)
                    atDist = 45;
                if (a.posX + atDist > actors[hero].posX
                        && a.posX - atDist < actors[hero].posX
                        && a.posY + rangeY > actors[hero].posY
                        && a.posY - rangeY < actors[hero].posY) {
                    setActorState(a, (byte) 5); // attack
                    // The attack strikes at stateTimer 3 and 10, so subtracting 9 from 0 moves the
                    // first strike to 12 ticks after the start; type 23 always waits 2 extra
                    // ticks.
                    if (difficulty == 1 && a.typeId < 23 && randomInt(10) < 8)
                        a.stateTimer -= 7 + randomInt(3);
                    if (difficulty == 2 && a.typeId < 23 && randomInt(10) < 7)
                        a.stateTimer -= 4 + randomInt(3);
                    if (a.typeId == 23)
                        a.stateTimer -= 2;
                }
            }
        }
    }

    /*******************************************************************************
     *
     *	paint
     *
     */
    protected void paint(Graphics g) {
        int k;
        // On 128-pixel-high screens, every other tick (when animFrame is still 1) sets
        // smallScreen. That skips backgrounds, scenery, actor drawing and the final copy, while
        // the game logic still runs.
        smallScreen = 0;
        if (viewHeight == 128 && animFrame == 1)
            smallScreen = 1;
        // startupTicks stops at 99, so the startup branch runs only on ticks 1 to 10.
        if (startupTicks < 99)
            startupTicks++;
        animFrame++;
        if (animFrame > 2)
            animFrame = 1;
        spriteFrame++;
        if (spriteFrame > 4)
            spriteFrame = 1;
        phase++;
        if (phase > 5)
            phase = 1;
        slowTick++;
        if (slowTick > 10)
            slowTick = 1;
        aiTick++;
        if (aiTick > 20)
            aiTick = 1; // AI
        longTick++;
        if (longTick > 50)
            longTick = 1;
        veryLongTick++;
        if (veryLongTick > 100)
            veryLongTick = 1;
        // flicker is 1 on spriteFrame 3 and 4, so walking poses alternate every 2 ticks.
        flicker = 0;
        if (spriteFrame > 2)
            flicker = 1; // sprite anim
        // loading screens
        if (startupTicks <= 10) {
            // The first tick creates everything the other methods rely on: the back buffer, the
            // frame table, the actor objects and random. Nothing may spawn actors or run the AI
            // before it.
            if (startupTicks == 1) {
                backBuffer = Image.createImage(screenWidth, screenHeight);
                backGraphics = backBuffer.getGraphics();
                directGraphics = DirectUtils.getDirectGraphics(backGraphics);
                font = Font.getFont(0, 0, Font.SIZE_SMALL);
                backGraphics.setFont(font);
                fontHeight = font.getHeight() - 2;
                // initialise sprites
                defineSpriteFrame(1, 0, 0, 44, 23);
                defineSpriteFrame(2, 44, 0, 40, 20);
                defineSpriteFrame(3, 84, 0, 20, 20);
                defineSpriteFrame(4, 104, 0, 24, 17);
                defineSpriteFrame(5, 128, 0, 15, 17);
                defineSpriteFrame(6, 48, 21, 28, 6);
                defineSpriteFrame(7, 93, 20, 13, 23);
                defineSpriteFrame(8, 113, 21, 11, 30);
                defineSpriteFrame(9, 124, 21, 19, 30);
                defineSpriteFrame(10, 144, 0, 22 * 2, 51);
                defineSpriteFrame(11, 0, 23, 49, 59);
                defineSpriteFrame(12, 49, 27, 44, 54);
                defineSpriteFrame(13, 93, 43, 20, 40);
                defineSpriteFrame(14, 113, 51, 72, 35);
                defineSpriteFrame(15, 186, 0, 58 + 37, 84);
                // main animations
                for (int i = 0; i <= maxActors; i++) {
                    actors[i] = new Actor();
                }
                // Actor animation sets are mostly 30-pixel cells on sprites[0] (21-27, 31-37,
                // 41-49 and 51-57), reached as baseSprite plus an offset; the player's jump pose
                // is 41 + 4 = 45.
                for (int i = 0; i <= 3; i++)
                    defineSpriteFrame(21 + i, i * 30, 30, 30, 30);
                for (int i = 0; i <= 2; i++)
                    defineSpriteFrame(31 + i, i * 30, 0, 30, 30);
                for (int i = 0; i <= 3; i++)
                    defineSpriteFrame(41 + i, i * 30, 30, 30, 30);
                for (int i = 0; i <= 2; i++)
                    defineSpriteFrame(51 + i, i * 30, 60, 30, 30);
                defineSpriteFrame(25, 120, 30, 23, 27);
                defineSpriteFrame(26, 142, 30, 38, 30);
                defineSpriteFrame(27, 180, 30, 21, 30);
                defineSpriteFrame(34, 90, 0, 28, 30);
                defineSpriteFrame(35, 118, 0, 21, 30);
                defineSpriteFrame(36, 139, 0, 37, 30);
                defineSpriteFrame(37, 176, 0, 22, 30);
                defineSpriteFrame(45, 120, 30, 23, 27);
                defineSpriteFrame(46, 142, 30, 38, 30);
                defineSpriteFrame(47, 180, 30, 21, 30);
                defineSpriteFrame(48, 200, 30, 26, 30);
                defineSpriteFrame(49, 198, 0, 33, 29);

                defineSpriteFrame(54, 90, 60, 32, 30);
                defineSpriteFrame(55, 112 + 10, 57, 30, 33);
                defineSpriteFrame(56, 142 + 10, 60, 53, 30);
                defineSpriteFrame(57, 194 + 10, 60, 30, 30);

                random = new Random();
                log("vieww=" + viewWidth + " viewh=" + viewHeight);
                // The logo and glyph strip load first, so the logo can show while the two sheets
                // load on ticks 2 and 3.
                sprites[3] = loadImage("logo.png");
                sprites[4] = loadImage("num.png");
            }
            // The logo is drawn on every startup tick, centered horizontally with its top 20
            // pixels above the middle.
            backGraphics.drawImage(sprites[3], viewWidth / 2, viewHeight / 2
                    - 20, Graphics.HCENTER | Graphics.TOP); // draw what is
            // loaded
            Runtime.getRuntime().gc(); // run the garbage collector
            if (startupTicks == 3)
                sprites[0] = loadImage("sprites1.png");
            if (startupTicks == 2)
                sprites[1] = loadImage("sprites2.png");
            // On tick 10, resetGame loads the empty stage 0 and opens the title screen.
            if (startupTicks == 10)
                resetGame();
        } else if (spriteViewer > 0) { // sprite sheet viewer
            // The viewer shows sprites[0] at the top and sprites[1] 120 pixels lower; the arrow
            // flags pan it 10 pixels per tick.
            backGraphics.setClip(0, 0, viewWidth, viewHeight);
            backGraphics.setColor(1131605);
            backGraphics.fillRect(0, 0, viewWidth, viewHeight);
            backGraphics.drawImage(sprites[0], -cameraX, -cameraY,
                    Graphics.TOP | Graphics.LEFT);
            backGraphics.drawImage(sprites[1], -cameraX, 0 + 120 - cameraY,
                    Graphics.TOP | Graphics.LEFT);
            if (leftHeld)
                cameraX -= 10;
            if (rightHeld)
                cameraX += 10;
            if (upHeld)
                cameraY -= 10;
            if (downHeld)
                cameraY += 10;
        } else if (gameState > 0) { // title screen

            // First title tick: the fade starts from black, the banner is suppressed, and cameraY
            // centers the scene; viewHeight 208 gives 65 - 104 = -39.
            if (gameState == 1) {
                fadeInTimer = 20; // from black
                areaBannerTimer = 0; // suppress
                cameraY = (short) (65 - (viewHeight / 2));
                log("scry=" + cameraY);
            }
            // gameState is pinned to 99 here and raised to 100 at the end of paint, so it stays in
            // this range until key 1 sets 101.
            if (gameState > 0 && gameState <= 100) {
                drawBackground(1, 0, 0 - cameraY); // sky
                drawBackground(2, 0, 0 + 90 - cameraY); // water
                gameState = 99; // stays here until a key starts the game
                cloudOffset -= 2;
                if (cloudOffset < -200)
                    cloudOffset += 200;
                // The hill strip scrolls 1 pixel per tick and repeats every 140 pixels; each
                // repeat draws scenery plus three actor poses.
                int offset = 140;
                hillOffset -= 1;
                if (hillOffset < -offset)
                    hillOffset += offset;
                for (int x = hillOffset; x <= viewWidth; x += offset) {
                    drawSprite(13, x, 88 - cameraY);
                    drawSprite(13, x + 20, 88 - cameraY);
                    drawSprite(13, x + 40, 88 - cameraY);
                    drawSprite(13, x + 60, 88 - cameraY);
                    drawSprite(13, x + 80, 88 - cameraY);
                    drawSprite(13, x + 100, 88 - cameraY);
                    drawSprite(13, x + 120, 88 - cameraY);
                    drawSprite(11, x, 40 - cameraY);
                    drawSprite(11, x + 60, 45 - cameraY);
                    drawSprite(10, x + 52, 40 - cameraY);
                    drawSprite(3, x + 30, 100 - cameraY);
                    drawSprite(3, x + 48, 100 - cameraY);
                    drawSprite(3, x, 90 - cameraY);
                    drawSprite(3, x + 18, 90 - cameraY);
                    drawSprite(3, x + 60, 90 - cameraY);
                    drawSprite(3, x + 60 + 18, 90 - cameraY);
                    drawSprite(3, x + 90, 80 - cameraY);
                    drawSprite(3, x + 90 + 18, 80 - cameraY);
                    drawSprite(47, x + 0, 65 - cameraY);
                    drawSprite(35, x + 60, 65 - cameraY);
                    drawSprite(57, x + 100, 55 - cameraY);
                }
                // Trees scroll 3 pixels per tick over a 160-pixel period, faster than the hills,
                // which gives layered motion.
                offset = 160;
                treeOffset -= 3;
                if (treeOffset < -offset)
                    treeOffset += offset;
                for (int x = treeOffset; x <= viewWidth; x += offset) {
                    drawSprite(10, x, 105 - cameraY);
                    drawSprite(10, x + 40, 100 - cameraY);
                    drawSprite(10, x + 50, 100 - cameraY);
                    drawSprite(10, x + 60, 90 - cameraY);
                    drawSprite(10, x + 60 + 5, 100 + 10 - cameraY);
                    drawSprite(10, x + 80, 100 + 15 - cameraY);
                    drawSprite(10, x + 110, 100 - cameraY);
                    drawSprite(10, x + 120, 100 - cameraY);
                }

                // Title frame 15 is 95 pixels wide, hence the -47; its top stays at least 17
                // pixels below the screen edge.
                k = viewHeight / 2 - 55;
                if (k < 2)
                    k = 2;
                drawSprite(15, viewWidth / 2 - 47, k + 15);
                backGraphics.setClip(0, 0, viewWidth, viewHeight);// keep after
                                                                // bg

                if (key1Held) { // start a new game
                    gameState = 101;
                }
            }

            // 101 starts the fade-out, and the count then runs 19 more ticks to 120, where
            // loadLevel(1) sets gameState to 0; the increment below skips 0, so play begins on the
            // next tick.
            if (gameState > 100) {
                if (gameState == 101)
                    fadeOutTimer = 1;
                if (gameState == 120)
                    loadLevel((byte) 1);
            }
            if (gameState > 0)
                gameState++;

        } else {
            // Measured before this tick moves the camera, so it holds the previous tick's camera
            // move.
            cameraDeltaX = (byte) (cameraX - lastCameraX);
            lastCameraX = cameraX;
            // draw the background
            int offset = 20;
            if (smallScreen > 0) {
                // dont draw bg
            } else {
                // Each stage draws its own backdrop; the wrap branches keep each offset between
                // -offset and 0, so tiled rows start at or left of the screen edge.
                if (stage == 1) {
                    drawBackground(1, 0, (viewHeight / 2) - 65);
                    drawBackground(2, 0, 0 + 110 - cameraY); // water
                    offset = 20;
                    hillOffset -= cameraDeltaX;
                    if (hillOffset < -offset)
                        hillOffset += offset;
                    else if (hillOffset > 0)
                        hillOffset -= offset;
                    for (int x = hillOffset; x <= viewWidth; x += offset) {
                        drawSprite(13, x, 0 + 105 - cameraY);
                    }
                }
                if (stage == 2) {
                    k = (viewHeight / 2) - 65;
                    drawBackground(1, 0, k);
                    drawBackground(2, 55, k);
                    drawBackground(3, 0, viewHeight - 65);
                }
                if (stage == 3) {
                    // Stage 3 scrolls by itself: cameraBias is 1 on one tick in five, and because
                    // cameraX is not set from the hero on this stage, the view creeps right 1
                    // pixel every 5 ticks.
                    cameraBias = 0;
                    if (phase == 1)
                        cameraBias = 1;
                    k = (viewHeight / 2) - 65;
                    drawBackground(1, 0, k);
                    drawBackground(2, 55, k);
                    drawBackground(3, 0, 0 + 90);
                }
                if (stage == 4) {
                    k = (viewHeight / 2) - 65;
                    drawBackground(1, 0, k);
                    drawBackground(2, 55, k);
                    drawBackground(4, 0, viewHeight - 50);
                }
                // Stage 5 tiles three layers: the frame-2 rows and the frame-13 row scroll 2
                // pixels per camera pixel, and the frame-9 grid does the same only on alternate
                // ticks.
                if (stage == 5) {
                    k = (viewHeight / 2) - 65;
                    offset = 70;
                    hillOffset -= cameraDeltaX * 2;
                    if (hillOffset < -offset)
                        hillOffset += offset;
                    else if (hillOffset > 0)
                        hillOffset -= offset;
                    for (int y = 0; y <= 113 - cameraY; y += 20) {
                        for (int x = hillOffset; x <= viewWidth; x += offset) {
                            drawSprite(2, x, y);
                            drawSprite(2, x + 40, y);
                        }
                    }
                    offset = 20;
                    cloudOffset -= cameraDeltaX * 2;
                    if (cloudOffset < -offset)
                        cloudOffset += offset;
                    else if (cloudOffset > 0)
                        cloudOffset -= offset;
                    k = 0 + 105 - cameraY;
                    for (int x = cloudOffset; x <= viewWidth; x += offset) {
                        drawSprite(13, x, k);
                    }
                    offset = 90;
                    if (animFrame == 1) {
                        skyOffset -= cameraDeltaX * 2;
                    }
                    if (skyOffset < -offset)
                        skyOffset += offset;
                    else if (skyOffset > 0)
                        skyOffset -= offset;
                    for (int y = -18; y <= 80; y += 20) {
                        for (int x = skyOffset; x <= viewWidth; x += offset) {
                            drawSprite(9, x, y);
                        }
                    }
                }
            }
            // sort characters by Y draw order
            if (slowTick == 1)
                sortActorsByY();
            //
            // draw background sprites
            //
            if (smallScreen > 0) {
                // dont draw bg
            } else {
                // Freed scenery slots hold id 0, whose frame was never defined, so its zero-sized
                // clip draws nothing.
                for (int n = 1; n <= highestSlot; n++) {
                    drawSprite(spriteId[n], spriteX[n] - cameraX, spriteY[n]
                            - cameraY);
                }
            }
            //
            // update characters
            //
            byte hero = heroIndex;
            for (int order = 1; order <= queueSize; order++) {
                byte a = drawQueue[order]; // draw order
                if (actors[a].state > 0) {

                    if (actors[a].invulnTimer > 0)
                        actors[a].invulnTimer--;

                    // Movement is tried one axis at a time, and each step is undone when the new
                    // tile's floor is above the actor, so an actor slides along a raised block. At
                    // altitude 0 a step onto a -10 block is undone; at altitude -20 it is allowed.
                    actors[a].posX += actors[a].velocityX;
                    if (collisionMap[actors[a].posX / tileWidth][actors[a].posY
                                                                 / tileHeight]
                                                                         * tileHeight < actors[a].altitude) {
                        actors[a].posX -= actors[a].velocityX;
                    }
                    actors[a].posY += actors[a].velocityY;
                    if (collisionMap[actors[a].posX / tileWidth][actors[a].posY
                                                                 / tileHeight]
                                                                         * tileHeight < actors[a].altitude) {
                        actors[a].posY -= actors[a].velocityY;
                    }

                    //
                    // ACTOR TYPES
                    //
                    if (actors[a].state > 20) { // enemy
                        if (actors[a].state == 21)
                            updateEnemy(actors[a], 2, 1);
                        if (actors[a].state == 22)
                            updateEnemy(actors[a], 1, 1);
                        if (actors[a].state == 23)
                            updateEnemy(actors[a], 2, 1);
                        if (actors[a].state == 24)
                            updateEnemy(actors[a], 3, 2);
                        if (actors[a].state == 25)
                            updateEnemy(actors[a], 2, 1);
                        if (actors[a].state == 26)
                            updateEnemy(actors[a], 4, 3);
                    }
                    // Only the hero can pick up state-13 items. Sprite 5 restores 40 energy,
                    // capped at maxEnergy: with 100 energy the result is 120.
                    if (actors[a].state < 20) {
                        // PICK UP ITEMS
                        if (actors[a].state == 13
                                && actors[hero].posX + 10 > actors[a].posX
                                && actors[hero].posX - 10 < actors[a].posX
                                && actors[hero].posY + 10 > actors[a].posY
                                && actors[hero].posY - 10 < actors[a].posY
                        ) {
                            if (actors[a].spriteIndex == 5) { // restores energy
                                k = actors[hero].energy + 40;
                                if (k > maxEnergy)
                                    k = maxEnergy;
                                actors[hero].energy = (byte) k;
                            }
                            resetActor(actors[a]); // collect token
                        }
                        //
                        // TAKE A LONG JUMP WITH IMPACT
                        //
                        if (actors[a].state == 12) {
                            // Leap: on ticks 1 to 4 the actor runs 4 pixels per tick in its facing
                            // direction, and on tick 5 it jumps with fallSpeed -5 and horizontal
                            // speed 3. After that, gravity adds 1 every other tick, plus 1 more
                            // per tick from tick 11.
                            actors[a].stateTimer++;
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 6);

                            if (actors[a].stateTimer > 0 && actors[a].stateTimer < 5)
                                actors[a].velocityX = (byte) (actors[a].facing
                                        * 4);
                            if (actors[a].stateTimer > 0 && actors[a].stateTimer < 5)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + flicker);

                            if (actors[a].stateTimer == 5) {
                                actors[a].fallSpeed = -5; // jump
                                actors[a].velocityX = (byte) (actors[a].facing * 3);
                            }
                            if (actors[a].stateTimer > 5) {
                                if (animFrame == 1)
                                    actors[a].fallSpeed += 1; // gravity
                                if (actors[a].stateTimer > 10)
                                    actors[a].fallSpeed += 1;
                                actors[a].altitude += actors[a].fallSpeed;
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 6);
                                if (actors[a].stateTimer > 8)
                                    actors[a].spriteIndex = (byte) (actors[a].baseSprite + 5);
                                if (actors[a].stateTimer > 11)
                                    actors[a].spriteIndex = (byte) (actors[a].baseSprite + 4);
                                int collision = collisionMap[actors[a].posX / tileWidth][actors[a].posY
                                                                                         / tileHeight]
                                                                                                 * tileHeight;
                                // Landing returns the actor to its type state, or sends it to the
                                // splash state when the floor is above 0.
                                if (actors[a].altitude > collision) {
                                    actors[a].altitude = (byte) collision;
                                    setActorState(actors[a], actors[a].typeId);
                                    if (collision > 0)
                                        setActorState(actors[a], (byte) 6);
                                }
                                if (actors[a].stateTimer == 9) {
                                }
                            }
                        }
                        //
                        // TAKE A SHORT JUMP WITH IMPACT
                        //
                        if (actors[a].state == 10) {
                            // Hit reaction: on ticks 1 to 3 the actor is pushed 3 pixels per tick
                            // against its facing, which applyAttack turned toward the hit, and it
                            // bobs 1 pixel up or down. From tick 6 it shows its base pose, and
                            // after tick 7 it returns to its type state.
                            actors[a].stateTimer++;
                            actors[a].velocityX = 0;
                            if (actors[a].stateTimer < 4)
                                actors[a].velocityX = (byte)
                                (-actors[a].facing * 3);
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 2);
                            if (actors[a].stateTimer < 4) {
                                if (animFrame == 1)
                                    actors[a].altitude--;
                                else
                                    actors[a].altitude++;
                            }
                            if (actors[a].stateTimer > 5)
                                actors[a].spriteIndex = actors[a].baseSprite;
                            if (actors[a].stateTimer > 7) setActorState(actors[a],actors[a].typeId);
                            // Checked on every hit tick, so a blow that empties health sends the
                            // actor into the death state on its next update, overriding the return
                            // above.
                            if (actors[a].health <= 0) {
                                setActorState(actors[a], (byte) 11);
                                checkStageEnd();
                            } // death
                        }
                        //
                        // DEATH ANIMATION
                        //
                        if (actors[a].state == 11) {
                            // Death: on tick 1, health refills for the next knockdown, and the
                            // actor is thrown backward at 2 pixels per tick with fallSpeed -6;
                            // invulnTimer is held at 2 throughout.
                            actors[a].invulnTimer = 2; // immortal
                            actors[a].stateTimer++;
                            if (actors[a].stateTimer == 1) {
                                actors[a].health = 100;
                                actors[a].velocityX = (byte)
                                (-actors[a].facing * 2);
                                actors[a].fallSpeed = -6;
                            }
                            actors[a].altitude += actors[a].fallSpeed;
                            actors[a].fallSpeed++; // gravity
                            k = collisionMap[actors[a].posX / tileWidth][actors[a].posY
                                                                         / tileHeight]
                                                                                 * tileHeight;
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 2);
                            if (actors[a].stateTimer > 2)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 3);
                            // Any tick that ends below the floor counts as a landing. The first
                            // two bounce back at a third of the speed (landing at 6 rebounds at
                            // -2); after that fallSpeed stays positive, so comboCount rises once
                            // per tick while the actor lies down.
                            if (actors[a].altitude > k) {
                                actors[a].altitude = (byte) k;
                                actors[a].comboCount++;
                                if (actors[a].comboCount <= 2)
                                    actors[a].fallSpeed = (byte) (-actors[a].fallSpeed / 3); // bounce
                                // The horizontal slide halves on landings 2 and 8 and on every
                                // landing after 12.
                                if (actors[a].comboCount == 2
                                        || actors[a].comboCount == 8
                                        || actors[a].comboCount > 12)
                                    actors[a].velocityX /= 2;
                                // The hero losing its last energy sets lifeLostTimer on the
                                // first landing; the lost life is handled at the end of paint.
                                // A first landing below 0 splashes, and the splash costs it.
                                if (actors[a].energy < 1
                                        && actors[a].comboCount == 1
                                        && actors[a].altitude <= 0
                                        && a == heroIndex)
                                    lifeLostTimer = 1;
                                // Actors with energy left stand up on the 11th landing. Those
                                // without blink (frame 0 on alternate ticks), score once on
                                // landing 11 and are freed after landing 20.
                                if (actors[a].comboCount > 10
                                        && actors[a].energy > 0) { // stand up
                                    actors[a].spriteIndex = actors[a].baseSprite;
                                    setActorState(actors[a], actors[a].typeId);
                                }
                                if (actors[a].comboCount > 10
                                        && actors[a].energy < 1) { // fully
                                                                    // collapsed
                                    if (animFrame == 1)
                                        actors[a].spriteIndex = 0;
                                    if (actors[a].comboCount > 20) {
                                        setActorState(actors[a], (byte) 0);
                                    }
                                    // The points come once, on the first collapsed landing.
                                    if (actors[a].comboCount == 11) {
                                        if (actors[a].typeId >= 23)
                                            addScore(300);
                                        else
                                            addScore(50);
                                    }
                                }
                                // A landing on a floor above 0 switches to the splash state,
                                // whatever the landing count.
                                if (actors[a].altitude > 0) {
                                    setActorState(actors[a], (byte) 6);
                                } // splash
                            }
                        }
                        //
                        // FALL INTO A HOLE
                        //
                        if (actors[a].state == 4) {
                            // Falling: gravity adds 1 to fallSpeed every tick; on landing the
                            // actor returns to its type state, or splashes when the floor is above
                            // 0.
                            actors[a].stateTimer++;
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 4);
                            actors[a].fallSpeed++; // gravity
                            actors[a].altitude += actors[a].fallSpeed;
                            k = collisionMap[actors[a].posX / tileWidth][actors[a].posY
                                                                         / tileHeight]
                                                                                 * tileHeight;
                            if (actors[a].altitude > k) {
                                actors[a].altitude = (short) k;
                                setActorState(actors[a], actors[a].typeId);
                                if (actors[a].altitude > 0) {
                                    setActorState(actors[a], (byte) 6);
                                }
                            }
                        }
                        //
                        // SPLASH ENTERING WATER AND FALL OF CLIFF
                        //
                        if (actors[a].state == 6) {
                            // Splash: tick 1 shows frame 4. Tick 7 starts the lost-life sequence
                            // for the hero or scores the enemy, and tick 9 frees the slot and
                            // checks whether the stage is clear.
                            actors[a].stateTimer++;
                            if (actors[a].stateTimer == 1) {
                                actors[a].spriteIndex = 4;
                                log("splash x=" + actors[a].posX + " y="
                                        + actors[a].posY + " z="
                                        + actors[a].altitude);
                            }
                            if (actors[a].stateTimer == 7 && a == heroIndex) {
                                lifeLostTimer = 1;
                            }
                            else if (actors[a].stateTimer == 7
                                    && a != heroIndex) {
                                if (actors[a].typeId >= 23)
                                    addScore(300);
                                else
                                    addScore(50);
                            }

                            if (actors[a].stateTimer == 9) {
                                setActorState(actors[a], (byte) 0);
                                checkStageEnd();
                            }
                        }
                        //
                        // JUMP/ATTACK
                        //
                        if (actors[a].state == 7) {
                            // Jump: fallSpeed starts at -9 and gains 1 per tick, so on floor 0 the
                            // altitude runs -8, -15, -21 and so on to a peak of -36 on ticks 8 and
                            // 9, and the actor lands on tick 18.
                            actors[a].stateTimer++;
                            if (actors[a].stateTimer == 1) {
                                actors[a].fallSpeed = -9;
                                actors[a].velocityX = (byte) (actors[a].facing * 2);
                            }
                            // Only the hero steers in the air, at 2 pixels per tick, and it can
                            // start the air attack with the attack key.
                            if (a == heroIndex) {
                                if (leftHeld) {
                                    actors[a].velocityX = -2;
                                    actors[a].facing = -1;
                                }
                                if (rightHeld) {
                                    actors[a].velocityX = 2;
                                    actors[a].facing = 1;
                                }
                                if (attackKeyHeld && actors[a].comboCount < 1)
                                    actors[a].comboCount = 1;
                            }
                            // Any jumper, the hero included, starts the air attack by itself from
                            // tick 3 when an opposing actor is within 40 pixels in x and 12 in y.
                            if (actors[a].stateTimer > 2
                                    && actors[a].comboCount < 1) {
                                // attack automatically when an opponent is near
                                for (int i = 1; i <= actorCount; i++) {
                                    if (actors[i].posX + 40 > actors[a].posX
                                            && actors[i].posX - 40 < actors[a].posX
                                            && actors[i].posY + 12 > actors[a].posY
                                            && actors[i].posY - 12 < actors[a].posY

                                            && actors[a].side == 3 - actors[i].side) {
                                        actors[a].comboCount = 1;
                                    }
                                }
                            }
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 4);
                            // The air attack counts comboCount from 2 to 10 through poses +5, +6
                            // and +5, and strikes on counts 2 and 8 for 10 energy and 100 health,
                            // an instant knockdown. It then resets to 0 and may start again.
                            if (actors[a].comboCount > 0) {
                                actors[a].comboCount++;
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 5);
                                if (actors[a].comboCount > 3)
                                    actors[a].spriteIndex = (byte) (actors[a].baseSprite + 6);
                                if (actors[a].comboCount > 7)
                                    actors[a].spriteIndex = (byte) (actors[a].baseSprite + 5);
                                if (actors[a].comboCount > 9)
                                    actors[a].comboCount = 0;
                                if (actors[a].comboCount == 2
                                        || actors[a].comboCount == 8)
                                    attackArea(actors[a].posX
                                            + (actors[a].facing * 12),
                                            actors[a].posY, actors[a].altitude
                                            - 5, actors[a].side, 10, 100);
                            }
                            actors[a].fallSpeed++; // gravity
                            actors[a].altitude += actors[a].fallSpeed;
                            int collision = collisionMap[actors[a].posX / tileWidth][actors[a].posY
                                                                                     / tileHeight]
                                                                                             * tileHeight;
                            // Same landing rule as the leap: type state on solid floor, splash on
                            // a floor above 0.
                            if (actors[a].altitude > collision) {
                                actors[a].altitude = (short) collision;
                                setActorState(actors[a], actors[a].typeId);
                                if (actors[a].altitude > 0)
                                    setActorState(actors[a], (byte) 6);
                            }
                        }
                        //
                        // ATTACK FORWARD
                        //
                        if (actors[a].state == 5) { // attack
                            // Attack: poses run +6, +5, +4, +5, +6 over 16 ticks, with strikes on
                            // ticks 3 and 10, 15 pixels ahead at 10 pixels above the attacker's
                            // altitude.
                            actors[a].stateTimer++;
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 6);
                            if (actors[a].stateTimer > 2)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 5);
                            if (actors[a].stateTimer > 5)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 4);
                            if (actors[a].stateTimer > 9)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 5);
                            if (actors[a].stateTimer > 12)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 6);
                            // A hero still holding attack after tick 13 chains into the lunging
                            // attack of state 9.
                            if (a == heroIndex && actors[a].stateTimer > 13
                                    && attackKeyHeld) {
                                setActorState(actors[a], (byte) 9); // attack
                                                                     // again
                            }
                            if (actors[a].stateTimer > 16)
                                setActorState(actors[a], actors[a].typeId);
                            if (actors[a].stateTimer == 3
                                    || actors[a].stateTimer == 10)
                            {
                                attackShort(actors[a].posX
                                        + (actors[a].facing * 15),
                                        actors[a].posY, actors[a].altitude
                                        - 10, actors[a].side);
                            }
                        }
                        //
                        // DOUBLE ATTACK FRONT
                        //
                        if (actors[a].state == 9 || actors[a].state == 8) { // attack
                            // Lunge: state 8 pushes 12 per tick on ticks 1 to 3, and state 9
                            // pushes 9 once on tick 4. The halving below decays the push, so state
                            // 9 moves 4, 2 and 1 pixels on the following ticks. Strikes on ticks 6
                            // and 8 deal 15 energy and 100 health, and after tick 11 the actor
                            // returns to its type state.
                            actors[a].stateTimer++;
                            actors[a].spriteIndex = (byte) (actors[a].baseSprite + 7);
                            if (actors[a].state == 8) {
                                if (actors[a].stateTimer <= 3)
                                    actors[a].velocityX = (byte) (actors[a].facing * 12);
                            } else {
                                if (actors[a].stateTimer == 4)
                                    actors[a].velocityX = (byte) (actors[a].facing * 9);
                            }
                            actors[a].velocityX /= 2;
                            if (actors[a].stateTimer > 5)
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 8);
                            if (actors[a].stateTimer > 11) {
                                actors[a].spriteIndex = (byte) (actors[a].baseSprite + 7);
                                setActorState(actors[a], actors[a].typeId);
                            }
                            if (actors[a].stateTimer == 6
                                    || actors[a].stateTimer == 8)
                                attackArea(actors[a].posX
                                        + (actors[a].facing * 12),
                                        actors[a].posY, actors[a].altitude
                                        - 10, actors[a].side, 15, 100);
                        }
                    }
                }
            }
            //
            // draw the actors in draw order; actors facing left are mirrored
            //
            if (smallScreen <= 0) {
                // The sprite's bottom sits 8 pixels below the point posY + altitude. Left-facing
                // actors, except on splash frame 4, are mirrored about posX: the player's 30-pixel
                // frame with drawOffsetX -11 spans posX-11..posX+19 facing right and
                // posX-19..posX+11 facing left.
                for (int order = 1; order <= queueSize; order++) {
                    byte a = drawQueue[order];
                    if (actors[a].state > 0) {
                        if (actors[a].facing < 0 && actors[a].spriteIndex != 4) {
                            drawSpriteMirrored(actors[a].spriteIndex,
                                    actors[a].posX - frameWidth[actors[a].spriteIndex]
                                            - actors[a].drawOffsetX - cameraX,
                                    actors[a].posY + actors[a].altitude
                                            - frameHeight[actors[a].spriteIndex]
                                            + actors[a].drawOffsetY - cameraY + 8);
                        } else {
                            drawSprite(actors[a].spriteIndex,
                                    actors[a].posX + actors[a].drawOffsetX - cameraX,
                                    actors[a].posY + actors[a].altitude
                                            - frameHeight[actors[a].spriteIndex]
                                            + actors[a].drawOffsetY - cameraY + 8);
                        }
                    }
                }
            }
            //
            // update waiting actors
            //
            if (phase == 1) { // 1 in 5
                // Runs on one tick in five, over slots 1..actorCount.
                for (int i = 1; i <= actorCount; i++) {
                    if (actors[i].state > 50) {
                        // A delayed actor counts these passes; after 11 of them (about 55 ticks),
                        // and once its x is left of the view's right edge, it enters its type
                        // state. It stays immune while it waits.
                        if (actors[i].state == 52) {
                            actors[i].stateTimer++;
                            actors[i].invulnTimer = 2; // immortal
                            if (actors[i].stateTimer > 10
                                    && actors[i].posX < cameraX + viewWidth)
                                setActorState(actors[i], actors[i].typeId);
                        }
                        // activate actors once the hero comes close
                        if (actors[i].state == 51) {
                            actors[i].invulnTimer = 6; // immortal
                            // A waiting actor wakes once the fade-in is over and its x is below
                            // the hero's x plus 50, which includes everything to the hero's left
                            // and the hero itself. Types 23 and up that wake while the view's
                            // right edge is within 100 pixels of levelEndX get the extra delay of
                            // state 52.
                            if (fadeInTimer < 1
                                    && actors[i].posX < actors[heroIndex].posX + 50)
                            {
                                setActorState(actors[i], actors[i].typeId);
                                if (actors[i].typeId >= 23
                                        && cameraX > levelEndX - viewWidth - 100) {
                                    setActorState(actors[i], (byte) 52);
                                }
                            }
                        }
                    }
                }
            }
            //
            // control the hero
            //
            byte h = heroIndex; // hero
            // The camera follows the hero so that its drawn point sits 25 pixels below the middle
            // of the view; on stage 3, cameraX is left to the bias scroll.
            cameraY = (short) ((actors[h].posY + actors[h].altitude - 25) - (viewHeight / 2));
            if (stage != 3)
                cameraX = (short) (actors[h].posX - (viewWidth / 2));
            cameraX += cameraBias;
            // The minimum x is applied first, so levelEndX wins when the two limits conflict; for
            // y the maximum comes first, so minCameraY wins. With viewWidth 176 and the hero at
            // 300, cameraX is 212, and the right edge at 388 stays under stage 1's levelEndX of
            // 503.
            if (cameraX < minCameraX)
                cameraX = minCameraX;
            if (cameraX + viewWidth > levelEndX)
                cameraX = (short) (levelEndX - viewWidth);
            if (cameraY + viewHeight > maxCameraY)
                cameraY = (short) (maxCameraY - viewHeight);
            if (cameraY < minCameraY)
                cameraY = minCameraY;
            // Player control runs only in state 1; velocity is rebuilt from the held keys each
            // tick at 3 pixels per tick.
            if (actors[h].state == 1) { // normal game
                actors[h].velocityX = 0;
                actors[h].velocityY = 0;
                if (this.leftHeld || this.leftAltHeld) {
                    actors[h].facing = -1;
                    actors[h].velocityX = -3;
                }
                if (this.rightHeld || this.rightAltHeld) {
                    actors[h].facing = 1;
                    actors[h].velocityX = 3;
                }
                if (this.upHeld || upAltHeld) {
                    actors[h].velocityY = -3;
                }
                if (this.downHeld || this.downAltHeld) {
                    actors[h].velocityY = 3;
                }
                // The jump keys are 1, 3 and 0, and the attack key is 5; attack is checked last,
                // so it wins when both are held. setActorState clears the velocities just set.
                if (this.key1Held || this.key3Held || this.key0Held) {
                    setActorState(actors[h], (byte) 7); // jump
                }
                if (this.attackKeyHeld) {
                    setActorState(actors[h], (byte) 5);
                }
                actors[h].spriteIndex = actors[h].baseSprite; // standing still
                if (actors[h].velocityX != 0 || actors[h].velocityY != 0) {
                    actors[h].spriteIndex = (byte) (actors[h].baseSprite + flicker); // walking
                }
                // fall off cliffs
                if (collisionMap[actors[h].posX / tileWidth][actors[h].posY
                                                             / tileHeight]
                                                                     * tileHeight > actors[h].altitude) {
                    setActorState(actors[h], (byte) 4);
                }
            }
            // the hero doesn't go over the left/right edge of the screen
            if (actors[h].posX < cameraX + 10)
                actors[h].posX = (short) (cameraX + 10);
            if (actors[h].posX > cameraX + viewWidth - 10)
                actors[h].posX = (short) (cameraX + viewWidth - 10);
            // level transition
            if (cameraX + viewWidth + 50 >= levelEndX && exitOpened < 1) {
                exitOpened = 1;
                checkStageEnd();
            }
            //
            // draw the status display
            //
            int hudX = 1;
            int hudY = 2;
            if (viewWidth > 100)
                hudX = 3;
            if (viewHeight > 100)
                hudY = 11;
            backGraphics.setClip(0, 0, viewWidth, viewHeight);
            if (viewHeight > 100) { // regular screen
                if (stage == 1)
                    drawText("FOREST", 1, viewHeight - 8, backGraphics);
                if (stage == 2)
                    drawText("VILLAGE", 1, viewHeight - 8, backGraphics);
                if (stage == 3)
                    drawText("RIVER", 1, viewHeight - 8, backGraphics);
                if (stage == 4)
                    drawText("BASE", 1, viewHeight - 8, backGraphics);
                if (stage == 5)
                    drawText("CASTLE", 1, viewHeight - 8, backGraphics);
            }
            hudX += 16;
            hudY += 8;

            int barWidth = 25; // width of the health bar
            // The bar shows energy scaled to 25 pixels, so 60 energy gives 60 * 25 / 120 = 12; the
            // clip reveals that much of a bar graphic on sprites[1].
            k = (actors[heroIndex].energy * barWidth / maxEnergy);
            if (k > 0) {
                backGraphics.setClip(hudX - 6, hudY - 7, k + 5, 6);
                backGraphics.drawImage(sprites[1], (hudX - 48 - 7), hudY - 21
                        - 8, Graphics.TOP | Graphics.LEFT);
                backGraphics.setClip(0, 0, viewWidth, viewHeight);
            }
            drawSprite(5, hudX - 2 - 15, hudY - 8 - 8);
            drawText("X" + livesLeft, 19, 5, backGraphics);

            // The score is right-aligned at 7 pixels per digit, so a score of 350 starts at
            // viewWidth - 22.
            drawText("" + score, viewWidth - ("" + score).length() * 7
                    - 1, viewHeight - 8, backGraphics);
        }

        // Holding key 9 or key 7 for more than 10 ticks kills all enemies or starts the credits,
        // and repeats that every tick while the key stays down.
        if (key9Held)
            key9Ticks += 1;
        else
            key9Ticks = 0;
        if (key7Held)
            key7Ticks++;
        else
            key7Ticks = 0;
        if (key7Ticks > 10) {
            creditsTimer = 1;
        }
        if (key9Ticks > 10) {
            killAllEnemies();
        }

        // Star and pound change the stage and reload it on every tick their flag is set, so
        // holding one steps through several stages.
        if (stageDownKey && stage > 1) {
            stage--;
            loadLevel(stage);
        }
        if (stageUpKey && stage < 5) {
            stage++;
            loadLevel(stage);
        }

        backGraphics.setClip(0, 0, viewWidth, viewHeight); // must set clip!!!
        // Fades are drawn only after startup, as four bars closing in from the edges; at
        // fadeOutTimer 10 the side bars are 87 pixels wide and the top and bottom bars 100 pixels
        // high. Fade-in shrinks the same bars as its count falls from 20.
        if (startupTicks > 10) {
            // draw fade in/out
            if (fadeOutTimer > 0) {
                if (fadeOutTimer < 100)
                    fadeOutTimer++;
                int sideWidth = fadeOutTimer * 87 / 10;
                int edgeHeight = fadeOutTimer * 10;
                backGraphics.setColor(17527);
                backGraphics.fillRect(0, 0, viewWidth, edgeHeight);
                backGraphics.fillRect(0, viewHeight - edgeHeight, viewWidth, edgeHeight);
                backGraphics.fillRect(0, 0, sideWidth, viewHeight);
                backGraphics.fillRect(viewWidth - sideWidth, 0, sideWidth, viewHeight);
            }
            if (fadeInTimer > 0) {
                fadeInTimer--;
                int sideWidth = fadeInTimer * 87 / 10;
                int edgeHeight = fadeInTimer * 10;
                backGraphics.setColor(17527);
                backGraphics.fillRect(0, 0, viewWidth, edgeHeight);
                backGraphics.fillRect(0, viewHeight - edgeHeight, viewWidth, edgeHeight);
                backGraphics.fillRect(0, 0, sideWidth, viewHeight);
                backGraphics.fillRect(viewWidth - sideWidth, 0, sideWidth, viewHeight);
            }
        }

        // The stage-clear text shows while the count runs to 100. At 80 the screen fades out (not
        // on stage 5); at 100 the next stage loads, which resets the count, or after stage 5 the
        // credits start.
        if (stageClearState > 0) {
            drawText("STAGE CLEAR", viewWidth / 2 - 38, viewHeight / 2 - 6, backGraphics);
            if (stageClearState < 100)
                stageClearState++;
            if (stageClearState == 80 && stage < 5) {
                fadeOutTimer = 1;
            }
            if (stageClearState == 100) {
                stage++;
                if (stage > 5) { // credits
                    stage = 5;
                    stageClearState = 0;
                    creditsTimer = 1;
                } else {
                    loadLevel(stage);
                }
            }
        }
        // The credits fade the scene out and scroll up 2 pixels per tick from the bottom edge, one
        // line every 12 pixels; at 320 the game restarts. These overlays are drawn after the fade
        // bars, so they stay visible.
        if (creditsTimer > 0) {
            if (creditsTimer == 1)
                fadeOutTimer = 1;
            creditsTimer += 2;
            // scroll the credits up the screen
            int lineY = 0;
            int lineHeight = 12;
            int top = viewHeight - creditsTimer;
            lineY += lineHeight;
            drawText("CONGRATULATIONS", viewWidth / 2 - 55, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("", viewWidth / 2, top + lineY, backGraphics);

            lineY += lineHeight;
            drawText("   you finally", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("    defeat the", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText(" evil General and ", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText(" bring back peace ", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText(" to Ancient China.", 0, top + lineY, backGraphics);

            lineY += lineHeight;
            drawText("", viewWidth / 2, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("", viewWidth / 2, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("     you have", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("   secured your", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("   name in the", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("  history books", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText(" for many decades", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("     to come.", 0, top + lineY, backGraphics);
            lineY += lineHeight;
            drawText("", viewWidth / 2, top + lineY, backGraphics);
            drawText("THE END", viewWidth / 2 - 26, top + lineY + lineHeight, backGraphics);
            if (creditsTimer >= 320) { // end all
                resetGame(); // new game
            }
        }
        // The banner text shows from count 6 to 35, and fadeInTimer is held at 20 until count 30,
        // so the screen stays covered and the 20-tick fade-in begins only then; waiting actors
        // wake only after that fade ends.
        if (areaBannerTimer > 0) {
            if (areaBannerTimer > 5) {
                drawText("AREA" + stage + ": ", viewWidth / 2 - 45, viewHeight / 2 - 6,
                        backGraphics);
                if (stage == 1)
                    drawText("FOREST", viewWidth / 2, viewHeight / 2 - 6,
                            backGraphics);
                if (stage == 2)
                    drawText("VILLAGE", viewWidth / 2, viewHeight / 2 - 6,
                            backGraphics);
                if (stage == 3)
                    drawText("RIVER", viewWidth / 2, viewHeight / 2 - 6,
                            backGraphics);
                if (stage == 4)
                    drawText("BASE", viewWidth / 2, viewHeight / 2 - 6,
                            backGraphics);
                if (stage == 5)
                    drawText("CASTLE", viewWidth / 2, (viewHeight / 2) - 6,
                            backGraphics);
            }
            if (areaBannerTimer < 30)
                fadeInTimer = 20;
            areaBannerTimer++;
            if (areaBannerTimer > 35)
                areaBannerTimer = 0;
        }

        // The game-over text shows for 60 ticks; the fade starts at 50, and resetGame at 60
        // returns to the title.
        if (gameOverTimer > 0) {
            gameOverTimer++;
            drawText("GAME OVER", viewWidth / 2 - 30, viewHeight / 2 - 6,
                    backGraphics);
            if (gameOverTimer == 50) {
                fadeOutTimer = 1;
            }
            if (gameOverTimer == 60) {
                resetGame();
            }
        }
        // handle a lost life
        if (lifeLostTimer > 0) {
            // A lost life is charged once, at count 1. With lives left, the stage fades out and
            // reloads at count 20; otherwise the game-over count starts.
            if (lifeLostTimer == 1) {
                livesLeft--;
                if (livesLeft > 0) {
                    fadeOutTimer = 1;
                } else {
                    gameOverTimer = 1;
                }
            }
            lifeLostTimer++;
            if (lifeLostTimer == 20 && livesLeft > 0) {
                loadLevel(stage);
            }
        }

        // On smallScreen ticks the screen keeps showing the previous frame.
        if (smallScreen > 0) {
            // dont draw backBuffer
        } else
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    /*******************************************************************************
     *
     *	keyPressed
     *
     */
    public void keyPressed(int keyCode) {
        // The soft keys -6 and -7 skip the flag table and leave the game: from the title screen or
        // the fade into play (gameState above 0) through exitToMenu, and during play through
        // pauseGame.
        if (keyCode != -7 && keyCode != -6) {
            // Other codes only set held flags, read on the next paint; -1 to -4 set the arrow
            // flags, and keys 2, 4, 6 and 8 set alternates that player control treats the same
            // way.
            switch (keyCode) {
            case -10:
                menuKeyHeld = true;
                break;
            case -7:
                rightSoftHeld = true;
                break;
            case -6:
                leftSoftHeld = true;
                break;
            //
            // Arrow Keys
            //
            case -4:
                rightHeld = true;
                break;
            case -3:
                leftHeld = true;
                break;
            case -2:
                downHeld = true;
                break;
            case -1:
                upHeld = true;
                break;
            case KEY_POUND:
                stageUpKey = true;
                break;
            case KEY_STAR:
                stageDownKey = true;
                break;
            case KEY_NUM0:
                key0Held = true;
                break;
            case KEY_NUM1:
                key1Held = true;
                break;
            case KEY_NUM2:
                upAltHeld = true;
                break;
            case KEY_NUM3:
                key3Held = true;
                break;
            case KEY_NUM4:
                leftAltHeld = true;
                break;
            case KEY_NUM5:
                attackKeyHeld = true;
                break;
            case KEY_NUM6:
                rightAltHeld = true;
                break;
            case KEY_NUM7:
                key7Held = true;
                break;
            case KEY_NUM8:
                downAltHeld = true;
                break;
            case KEY_NUM9:
                key9Held = true;
                break;
            default:
                break;
            }
            return;
        }
        // soft keys open the menu
        System.out.println("pause game");
        if (gameState > 0)
            controller.exitToMenu();
        else
            controller.pauseGame();
    }

    /*******************************************************************************
     *
     *	keyReleased
     *
     */
    public void keyReleased(int keyCode) {
        // Each release clears the flag its press set, so a flag stays true for every tick between
        // the two events.
        switch (keyCode) {
        case -10:
            menuKeyHeld = false;
            break;
        case -7:
            rightSoftHeld = false;
            break;
        case -6:
            leftSoftHeld = false;
            break;
        //
        // Arrow Keys
        //
        case -4:
            rightHeld = false;
            break;
        case -3:
            leftHeld = false;
            break;
        case -2:
            downHeld = false;
            break;
        case -1:
            upHeld = false;
            break;
        case KEY_POUND:
            stageUpKey = false;
            break;
        case KEY_STAR:
            stageDownKey = false;
            break;
        case KEY_NUM0:
            key0Held = false;
            break;
        case KEY_NUM1:
            key1Held = false;
            break;
        case KEY_NUM2:
            upAltHeld = false;
            break;
        case KEY_NUM3:
            key3Held = false;
            break;
        case KEY_NUM4:
            leftAltHeld = false;
            break;
        case KEY_NUM5:
            attackKeyHeld = false;
            break;
        case KEY_NUM6:
            rightAltHeld = false;
            break;
        case KEY_NUM7:
            key7Held = false;
            break;
        case KEY_NUM8:
            downAltHeld = false;
            break;
        case KEY_NUM9:
            key9Held = false;
            break;
        default:
            break;
        }
    }

    /*******************************************************************************
     *
     *	run
     *
     */
    public void run() {
        // Each pass requests a repaint and sleeps 5 ms; repaint only queues a paint, so game speed
        // depends on how often the platform runs paint, where all the game logic lives.
        running = true;
        while (running) {
            repaint();
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }
    }
}

package stone40;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameController extends FullCanvas implements Runnable {
    // The game state
    public static int state;

    // Random number generator
    private static final Random random = new Random(System.currentTimeMillis());

    // Game thread variable
    private Thread thread = null;

    // Game Variables
    private RollerMIDlet midlet;

    private GameScreen world;
    
    // Sound player
    public SoundPlayer sound;

    // Define the GUI
    public static int screenWidth;
    public static int screenHeight;
    

    // Sound and vibration settings
    public boolean soundOn;
    public boolean vibrationOn;

    // Image slots
    int imageCount = 5;
    Image[] images = new Image[imageCount];

    // Constructor
    GameController(
            RollerMIDlet midlet) {
        // Keep a reference to the MIDlet
        this.midlet = midlet;

        // Define dimensions of screen
        screenWidth = this.getWidth();
        // FullCanvas covers the whole screen, so these sizes include the area normally used for
        // soft key labels.
        screenHeight = this.getHeight();

        // Setup the game engine
        world = new GameScreen(this);

        

        sound = new SoundPlayer();
        

        // Initialize the game state
        state = 0;

      
        soundOn = true;        // Sound is on
        vibrationOn = true;    // Vibration is on

    }

    // Start thread
    public synchronized void startThread() {
        // Only one loop runs at a time. After stopThread the old loop sees a different thread
        // object and exits, so a new one can start at once.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    // Stop thread
    public synchronized void stopThread() {
        // Clearing the reference is the only stop signal. run() exits at its next check, after the
        // current frame and sleep, because the thread is not interrupted.
        thread = null;
    }

    // Game loop
    public void run() {
        Thread currentThread = Thread.currentThread();

        // Game loop - run during game play
        while (currentThread == thread) {
            // Time management
            long beforeTime = System.currentTimeMillis();

            // Update and draw frame
           repaint(0, 0,screenWidth, screenHeight);
            // serviceRepaints blocks until paint has run, so the measured frame time includes
            // drawing.
            serviceRepaints();

            // Sleep for the rest of a 60 ms frame
            long timeDiff = System.currentTimeMillis()-beforeTime;

            // A frame that takes 60 ms or longer runs the next one at once with no sleep. A 25 ms
            // frame sleeps 35 ms.
            if (timeDiff < 60) {
                try {
                    // The sleep holds this object's monitor, so startThread and stopThread wait
                    // until it ends, up to 60 ms.
                    synchronized(this)
                    {
                        Thread.sleep(60 - timeDiff);
                    }

                } catch (InterruptedException ex) {
                    // Print exception if in debug mode
                    System.out.println("error="+ex);
                }
            }
        }
    }

    // Draw graphics
    public void paint(Graphics g) {
        world.paint(g);
    }

    // Handle key presses
    public void keyPressed(int keyCode)
    {
        world.keyPressed(keyCode);  // Pass events on to the game engine
    }

    // Handle key releases
    public void keyReleased(int keyCode) {
        world.keyReleased(keyCode);
    }

    // Start the first level
    public void startLevel() {
        startThread();
        // Levels are numbered from 1 and passed as a byte.
        this.world.loadLevel((byte) 1);
    }

    // Start a new game
    public void newGame() {
        startLevel();
    }

    // Return to title screen
    public void returnToTitle() {
        startThread();
        // The loop is restarted so the reset title screen keeps being redrawn.
        world.resetGame();
    }

    // Resume game
    public void resumeGame() {
        startThread();
    }

    // Exit game to menu
    public void exitToMenu() {
        midlet.showMenu();
        stopThread();
    }

    // Pause game
    public void pauseGame() {
        midlet.showPause();
        stopThread();
    }

    // Returns game's progress level (used to determine if main menu
    // or pause menu is displayed when exiting settings)
    public int getProgress() {
        // This returns the engine's gameState value.
        return world.gameState;
    }

    // Quit game
    public void quitGame() {
        midlet.quit();
    }

}

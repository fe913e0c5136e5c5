/*
 * Runs the game. A Timer fires GameTick every millisecond, and each run advances game time,
 * updates, catches and respawns eggs, counts misses, repaints, then spins until 100 ms have
 * passed. Keys set the wolf's facing or pause or leave the round, and paint composes everything in
 * an offscreen buffer. Game time grows only while active and not over, so the egg start times that
 * spawnEgg chains off nextEggTime stay in step through pauses.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
    
    private Random gapRandom;

    private Random laneRandom;

    private MissLights missLights;

    private static final int MAX_EGGS = 10;

    private static Image backgroundImage;

    private static Image lifeImage;

    private int stage;

    private int score;

    private int misses;

    private Clock clock;

    private Wolf wolf;

    private int tickDelay;

    private long lastTickTime;

    private long gameStart;

    private long frameDelayMs;

    private long gameTime;

    // variables for reduce chance of monotone sequence
    private int lastLane = -1;
    /**
     * Counts repeats of lastLane; spawnEgg redraws the lane on any repeat.
     */
    private int sameLaneCount = 0;

    private boolean paused;

    private Timer timer;

    private Image buffer;
    private Graphics bufferGraphics;

    private Egg[] eggs;

    private int eggCount;

    /**
     * Set for the whole of a GameTick run; a run that finds it set returns without doing anything.
     */
    private boolean tickRunning;

    /**
     * The number of ticks an egg waits per frame step, passed to Egg.update; lower is faster.
     */
    private int interval;

    private Game midlet;

    /**
     * The end of the spawn chain in game time: each new egg starts after the previously scheduled
     * egg, not after the current time.
     */
    private long nextEggTime;

    private long spawnSpread;

    private long baseDelay;

    /**
     * True only while the round should advance; hiding, pausing, leaving and restart clear it.
     */
    private boolean active;

    private boolean gameOver;

    public GameScreen(Game midlet) throws IOException {

        this.midlet = midlet;
                       
        tickDelay = 1;

        score = 0;

        misses = 0;

        gameTime = 0;

        stage=1;

        tickRunning = false;

        active = false;

        gameOver = false;

        paused = false;

        lastTickTime = System.currentTimeMillis();

        gapRandom = new Random(lastTickTime);

        laneRandom = new Random(lastTickTime);

        gameStart = lastTickTime;

        clock = new Clock(lastTickTime, 0);

        nextEggTime = gameTime;

        frameDelayMs = 100; // ms

        missLights = new MissLights();

        MissLights.loadImages();

        wolf = new Wolf();

        Wolf.loadImages();

        eggs = new Egg[MAX_EGGS];

        Egg.loadImages();

        for (int i=0; i<MAX_EGGS; i++) {

            eggs[i] = new Egg();

            eggs[i].setState(Egg.STATE_IDLE);
        }

        interval = 5;

        eggCount = 0;

        timer = new Timer();

        // Fixed-delay ticks every 1 ms on the Timer's own thread, so GameTick reads and writes
        // this screen's fields off the UI thread.
        timer.schedule(new GameTick(this), tickDelay, tickDelay);

        // The offscreen buffer is sized to the canvas; paint draws here first and then copies it
        // in one drawImage.
        this.buffer = Image.createImage(getWidth(), getHeight());        

        bufferGraphics = buffer.getGraphics();

    } 
    
    public static void loadImages() throws IOException {

        backgroundImage = Image.createImage("/images/background.png");

        lifeImage = Image.createImage("/images/life.png");

    }

    public void releaseImages() {

        backgroundImage = null;

        wolf = null;

        eggs = null;

        timer.cancel();
    }

    public void hideNotify() {

        active = false;
    }

    public void showNotify() {

        active = !paused;
    }

    public void paint(Graphics g) {

// only draw here

        bufferGraphics.drawImage(backgroundImage,

                    0, 0, Graphics.TOP | Graphics.LEFT);

        missLights.draw(bufferGraphics);

        wolf.draw(bufferGraphics);

        for (int i=0; i<eggCount; i++) {

            eggs[i].draw(bufferGraphics);
        }

        // Draws one life icon per miss, 12 px apart starting at x 19.
        for (int i=0; i<misses; i++) {            

            bufferGraphics.drawImage(lifeImage,19+12*i,3, 0);
        }

        clock.draw(bufferGraphics);

        if (gameOver) {

            bufferGraphics.setColor(179,31,30);
            bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            bufferGraphics.drawString("GAME OVER", 25, 15, Graphics.TOP | Graphics.LEFT);

        } else if (paused) {

            bufferGraphics.setColor(179,31,30);
            bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
            bufferGraphics.drawString("PAUSE", 37, 15, Graphics.TOP | Graphics.LEFT);
        }       

        g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    public void restart() {

        gameOver = false;

        active = false;

        // Six eggs are live per round; the rest of the array stays idle and is neither updated nor
        // drawn.
        eggCount = 6;

        resetSpeed();

        paused = false;

        score = 0;

        misses = 0;

        gameTime = 0;

        nextEggTime = gameTime;

        missLights.reset();

        // Eggs are chained: with base 1000 and spread 500, each starts 1000 to 3000 ms after the
        // previous one, so the six are staggered.
        for (int i=0; i<eggCount; i++) {

            spawnEgg(i);

        }

        gameStart = lastTickTime;
    }

    public void speedUp() {

        // Each step shortens frames, gaps and the base delay down to floors of 1, 100 and 500;
        // from stage 1, interval goes 5, 4, 3, 2, 1 and spread goes 500 down to 100.
        if (interval>1) interval--;

        if (spawnSpread>100L) spawnSpread = spawnSpread - 100L;

        if (baseDelay>500L) baseDelay = baseDelay - 100;
        
        if (eggCount<MAX_EGGS-1) {
        }

        stage++;

        // The fifth speed-up, at score 250, reaches stage 6 and returns everything to the stage 1
        // values.
        if (stage>5) {

            resetSpeed();
        }
    }

    public void resetSpeed() {

        stage=1;

        interval = 5;

        spawnSpread = 500L;

        baseDelay = 1000L;

    }

    public void idle() {
    }

    public void setGameOver() {

        gameOver = true;

    }

    public void activate() {

        active = true;

    }

    public void deactivate() {

        active = false;
        
    }

    public void keyRepeated(int keyCode) {
    }

    public void keyPressed(int keyCode) {

        // Key code -1 leaves for the start screen without clearing the round.
        if (keyCode == -1) {

            active=false;

            midlet.showStartScreen();

            return;

        } else if ((keyCode == -4)&&(active)) {

            // Key code -4 pauses only an active game, and the press is consumed.
            paused = true;

            active = false;

            return;

        } else if ((!active)&&(paused)) {
            
            // Any other key resumes a paused game, and that same press is then also handled below
            // as a move.
            active = true; paused = false;

        }

        if ((!gameOver)&&(active)) {

            if (keyCode == Canvas.KEY_NUM1) {

                wolf.setFacing(Wolf.LEFT_TOP);

            } else if (keyCode == Canvas.KEY_NUM3) {

                wolf.setFacing(Wolf.RIGHT_TOP);

            } else if (keyCode == Canvas.KEY_NUM4) {

                wolf.setFacing(Wolf.LEFT_BOTTOM);

            } else if (keyCode == Canvas.KEY_NUM6) {

                wolf.setFacing(Wolf.RIGHT_BOTTOM);
            }

        }
    }

    private void checkCatch(int i) {

        // A catch needs the egg on its last frame while the wolf faces its lane. This runs after
        // each update, so turning to the lane at any tick during frame 5 catches the egg.
        if ((eggs[i].getFrame() == 5) && (wolf.getFacing() ==eggs[i].getLane()) ) {

            score++;

            if (score % 50 == 0) {

                speedUp();
            }

            spawnEgg(i);

        }
    }

// random next start time

    private void spawnEgg(int eggIndex) {

        long gapDraw = gapRandom.nextLong();

        long laneDraw = laneRandom.nextLong();

        // |draw| % 5 picks 0 to 4 spreads; at stage 1, a draw of 3 adds 1000 + 3*500 = 2500 ms.
        nextEggTime = nextEggTime + baseDelay + ((Math.abs(gapDraw) % 5)*spawnSpread);

        eggs[eggIndex].setFrame(0);

        eggs[eggIndex].setState(Egg.STATE_IDLE);

        eggs[eggIndex].setStartTime(nextEggTime);

        int lane = (int) (Math.abs(laneDraw) % 4);

        eggs[eggIndex].setLane(lane);

        if (lastLane != lane) {

            lastLane = lane;

            sameLaneCount = 0;
        } else {

            sameLaneCount++;

            // After the increment this is always true, so a lane equal to the previous one is
            // redrawn, for up to 100 tries.
            if (sameLaneCount > 0) {

                int tries = 0;

                while (lane == lastLane && tries < 100) {

                    laneDraw = laneRandom.nextLong();

                    lane = (int) (Math.abs(laneDraw) % 4);

                    tries++;
                }

                eggs[eggIndex].setLane(lane);

                lastLane = lane;

                sameLaneCount = 0;
            }
        }

        System.out.println("gameTime="+gameTime+",eggsTime=" +nextEggTime+",cell="+lane);

    }

    private static class GameTick extends TimerTask {

        private final GameScreen owner;

        public void run() {

            if (owner.tickRunning) return;

            owner.tickRunning = true;

            if (!owner.gameOver && owner.active) {

                // Adds the real time since the previous tick only while running; lastTickTime is
                // refreshed on every tick below, so paused or hidden time never reaches gameTime.
                owner.gameTime += (System.currentTimeMillis() - owner.lastTickTime);

                // The clock shows tick time since restart, which is separate from gameTime.
                owner.clock.setTime(owner.lastTickTime - owner.gameStart);

                owner.clock.setScore(owner.score);

                // Per egg: update, then check for a catch at frame 5, then count a miss if update
                // reached STATE_DROPPED.
                for (int i=0; i<owner.eggCount; i++) {

                    owner.eggs[i].update(owner.interval, owner.gameTime);

                    owner.checkCatch(i);

                    if (owner.eggs[i].getState() == Egg.STATE_DROPPED) {

                        // Lights the lamp on the dropped egg's side and reuses its slot for a new
                        // egg before counting the miss.
                        owner.missLights.turnOn(owner.eggs[i].getLane());

                        owner.spawnEgg(i);

                        owner.misses++;

                        // The third miss ends the round; later ticks skip all updates but still
                        // repaint.
                        if (owner.misses == 3) {

                        // goddamned, wolf, you drop all the eggs!
                            owner.setGameOver();
                        }
                    }
                }

                owner.missLights.tick();
            }

			owner.lastTickTime = System.currentTimeMillis();

            owner.repaint();

			// Spins the timer thread until 100 ms have passed since the timestamp above, so ticks
			// are at least 100 ms apart.
			while(System.currentTimeMillis() - owner.lastTickTime < owner.frameDelayMs)
			{
				/* The thread is just waiting until 100 ms elapses */
			}

            owner.tickRunning = false;

        }

        public GameTick(GameScreen owner) {

            super();
            this.owner = owner;

        }

    }

}

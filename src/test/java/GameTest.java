/*
 * Starts the headless host once and runs every test against that one Game, its first screen and
 * the GameScreen held in its gameScreen field. Tests act through Host as a user would, firing
 * commands by label and pressing keys, and they read or set GameScreen's private fields by
 * reflection. The game keeps its state between tests and advances on its own timer. So each test
 * first returns to the start screen, mostly through New Game, and polls with Host.waitFor instead
 * of checking at a fixed moment. Host.shown checks the drawing by listing the images and strings
 * of one paint.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of shared/JOBS.md, each through the one Game that the headless host creates and
 * runs on its own timer.
 */
public class GameTest {

    /** The key that turns the figure to each lane, indexed by the Egg lane constants. */
    private static final int[] KEY_FOR_LANE =
            {Canvas.KEY_NUM4, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM6};

    private static Game game;

    /**
     * Read once and reused after every New Game, so each reflective read and write below targets
     * this one object.
     */
    private static GameScreen screen;

    /**
     * Captured in startHost before any test changes the display, so the first-screen check holds
     * in whatever order the tests run.
     */
    private static Displayable first;

    @BeforeClass
    public static void startHost() throws Exception {
        game = Host.start();
        first = Host.current();
        screen = (GameScreen) Host.get(game, "gameScreen");
    }

    @Test
    public void startShowsTheStartScreenWithItsCommands() throws Exception {
        assertTrue(first instanceof StartScreen);
        toStartScreen();
        assertEquals(Arrays.asList("New Game", "Help", "About", "Exit"), Host.commandLabels());
        // One 176x176 image drawn at 0,0 whose top-left pixel is f0c040, in Host.shown's colour,
        // size and spot format.
        assertEquals(Arrays.asList("f0c040 176x176@0,0"), Host.shown(Host.current()));
    }

    @Test
    public void helpShowsItsLinesAndBackReturns() throws Exception {
        assertFormAndBack("Help", 7);
    }

    @Test
    public void aboutShowsItsLinesAndBackReturns() throws Exception {
        assertFormAndBack("About", 5);
    }

    @Test
    public void newGameStartsAfresh() throws Exception {
        newGame();
        assertEquals(6, Host.get(screen, "eggCount"));
        // Start times must rise by 1000 to 3000 ms from one egg to the next, and previous
        // accumulates them. Starts of 1500 and 3200 give gaps of 1500 and 1700.
        long previous = 0;
        for (int i = 0; i < 6; i++) {
            long gap = eggs()[i].getStartTime() - previous;
            assertTrue(gap >= 1000 && gap <= 3000);
            previous += gap;
        }
        // Waits for at least one tick so the paint below shows a running game.
        Host.waitFor("a tick", () -> gameTime() > 0);
        List<String> shown = Host.shown(screen);
        assertTrue(shown.contains("0"));
        for (String drawn : shown) {
            // Neither image colour that aMissLightsALampAndAddsAMissIcon finds after a miss may be
            // drawn in a fresh game.
            assertFalse(drawn, drawn.startsWith("c02020") || drawn.startsWith("ff8000"));
        }
    }

    @Test
    public void numberKeysTurnTheFigure() throws Exception {
        newGame();
        int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM6};
        int[] facings = {Wolf.LEFT_TOP, Wolf.RIGHT_TOP, Wolf.LEFT_BOTTOM, Wolf.RIGHT_BOTTOM};
        // The figure for each facing is a 34x34 image at x 23 or 39, y 26, each with its own
        // colour.
        String[] figures = {"404040 34x34@23,26", "206040 34x34@39,26", "604020 34x34@23,26",
                "602060 34x34@39,26"};
        for (int i = 0; i < 4; i++) {
            final int facing = facings[i];
            Host.key(keys[i]);
            Host.waitFor("facing " + facing, () -> facing() == facing);
            assertTrue(Host.shown(screen).contains(figures[i]));
        }
    }

    @Test
    public void eggsRollThroughSixFramesDownTheirLane() throws Exception {
        newGame();
        Egg egg = eggs()[0];
        long start = egg.getStartTime();
        // Facing another lane keeps the egg from being caught the moment it reaches frame 5.
        Host.key(KEY_FOR_LANE[(egg.getLane() + 1) % 4]);
        List<Integer> frames = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + Host.WAIT_MS;
        // Ends once the egg's start time changes, which means it was given a new start, or when
        // the wait runs out.
        while (egg.getStartTime() == start && System.currentTimeMillis() < end) {
            int frame = egg.getFrame();
            String spot = "2040e0 4x4@" + egg.getX() + "," + egg.getY();
            if (egg.getState() == Egg.STATE_FALLING && !frames.contains(frame)) {
                assertTrue(gameTime() > start);
                // The 4x4 spot must be drawn at the egg's position, unless the egg moved to
                // another frame between reading its position and the paint.
                assertTrue(spot, Host.shown(screen).contains(spot) || frame != egg.getFrame());
                frames.add(frame);
            }
            Thread.sleep(10);
        }
        // Every frame 0 to 5 must be seen in order while the egg falls, so the 10 ms polling must
        // not skip one.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), frames);
    }

    @Test
    public void facingAnEggAtTheLastFrameCatchesIt() throws Exception {
        newGame();
        catchOne();
        assertEquals(1, Host.get(screen, "score"));
        Host.waitFor("the HUD shows the score", () -> Host.shown(screen).contains("1"));
    }

    @Test
    public void aMissLightsALampAndAddsAMissIcon() throws Exception {
        newGame();
        Host.waitFor("a miss", () -> misses() == 1);
        List<String> shown = Host.shown(screen);
        // Exactly one of the two lamp spots, at 19,61 or 61,61, is lit.
        assertTrue(shown.contains("ff8000 12x12@19,61") ^ shown.contains("ff8000 12x12@61,61"));
        assertTrue(shown.contains("c02020 10x8@19,3"));
        // One miss icon at 19,3, and none yet in the next place at 31,3.
        assertFalse(shown.contains("c02020 10x8@31,3"));
    }

    @Test
    public void theThirdMissEndsTheGameUntilANewOne() throws Exception {
        newGame();
        // Two misses already, so the next one is the third.
        Host.set(screen, "misses", 2);
        Host.waitFor("game over", () -> (Boolean) Host.get(screen, "gameOver"));
        assertTrue(Host.shown(screen).contains("GAME OVER"));
        long time = gameTime();
        int facing = facing();
        // Asks for a facing other than the current one. After the wait, neither the game time nor
        // the facing may have changed.
        Host.key(facing == Wolf.LEFT_TOP ? Canvas.KEY_NUM3 : Canvas.KEY_NUM1);
        Thread.sleep(500);
        assertEquals(time, gameTime());
        assertEquals(facing, facing());
        // A new game clears the game-over state and the misses.
        newGame();
        assertFalse((Boolean) Host.get(screen, "gameOver"));
        assertEquals(0, misses());
    }

    @Test
    public void rightPausesAndAnotherKeyResumes() throws Exception {
        newGame();
        // Faces LEFT_TOP first so the turn to RIGHT_TOP after resuming is a visible change.
        Host.key(Canvas.KEY_NUM1);
        // Key code -4 pauses the game.
        Host.key(-4);
        Host.waitFor("pause", () -> (Boolean) Host.get(screen, "paused"));
        assertTrue(Host.shown(screen).contains("PAUSE"));
        assertHeld();
        // Hiding the paused game behind a Form and showing it again must not resume it.
        Display.getDisplay(game).setCurrent(new Form("Call"));
        Host.waitForScreen(Form.class);
        Display.getDisplay(game).setCurrent(screen);
        Host.waitForScreen(GameScreen.class);
        assertHeld();
        final long time = gameTime();
        // The resuming key also turns the figure, as the facing check below shows.
        Host.key(Canvas.KEY_NUM3);
        Host.waitFor("the game goes on", () -> gameTime() > time);
        assertEquals(Wolf.RIGHT_TOP, facing());
    }

    @Test
    public void upReturnsToTheStartScreen() throws Exception {
        newGame();
        // Key code -1 leaves the game for the start screen.
        Host.key(-1);
        Host.waitForScreen(StartScreen.class);
    }

    @Test
    public void theFiftiethPointRaisesTheStage() throws Exception {
        newGame();
        // One point short of fifty, so the next catch is the fiftieth point.
        Host.set(screen, "score", 49);
        catchOne();
        assertEquals(2, Host.get(screen, "stage"));
        assertEquals(4, Host.get(screen, "interval"));
        // These are stage two's values, matching the first row of the table in RulesTest.
        assertEquals(400L, Host.get(screen, "spawnSpread"));
    }

    @Test
    public void noEggRepeatsTheLaneOfTheOneBefore() throws Exception {
        for (int game = 0; game < 20; game++) {
            newGame();
            Egg[] eggs = eggs();
            for (int i = 1; i < 6; i++) {
                assertNotEquals(eggs[i - 1].getLane(), eggs[i].getLane());
            }
        }
    }

    @Test
    public void theHudShowsTheTimeFromZero() throws Exception {
        newGame();
        // The clock starts at 00:00 and reaches 00:01, and a new game sets it back to 00:00.
        Host.waitFor("00:00", () -> Host.shown(screen).contains("00:00"));
        Host.waitFor("00:01", () -> Host.shown(screen).contains("00:01"));
        newGame();
        Host.waitFor("00:00 again", () -> Host.shown(screen).contains("00:00"));
    }

    @Test
    public void theGameHoldsWhileHidden() throws Exception {
        newGame();
        // When another screen takes the display, the game time stops. Showing GameScreen again
        // restarts it without any key, unlike a pause.
        Display.getDisplay(game).setCurrent(new Form("Call"));
        Host.waitForScreen(Form.class);
        assertHeld();
        final long time = gameTime();
        Display.getDisplay(game).setCurrent(screen);
        Host.waitFor("the game goes on", () -> gameTime() > time);
    }

    /**
     * Shows the start screen through Game itself rather than through a command, so this works from
     * any screen.
     */
    private static void toStartScreen() throws Exception {
        game.showStartScreen();
        Host.waitForScreen(StartScreen.class);
    }

    private static void newGame() throws Exception {
        toStartScreen();
        Host.command("New Game");
        Host.waitForScreen(GameScreen.class);
    }

    private static void assertFormAndBack(String title, int lines) throws Exception {
        toStartScreen();
        Host.command(title);
        Host.waitForScreen(Form.class);
        assertEquals(title, Host.current().getTitle());
        // Compares the number of items on the form.
        assertEquals(lines, ((Form) Host.current()).size());
        Host.command("Back");
        Host.waitForScreen(StartScreen.class);
    }

    /** Turns to the egg furthest down its lane until the score goes up. */
    private static void catchOne() throws Exception {
        // Each poll picks the falling egg with the highest frame and presses its lane's key unless
        // the figure already faces it. With eggs at frames 2 and 4, the figure turns to the lane
        // of the frame-4 egg. Facings are compared with lanes directly, so this relies on the two
        // sharing values.
        final int score = (Integer) Host.get(screen, "score");
        Host.waitFor("a catch", () -> {
            Egg next = null;
            for (Egg egg : eggs()) {
                if (egg.getState() == Egg.STATE_FALLING
                        && (next == null || egg.getFrame() > next.getFrame())) {
                    next = egg;
                }
            }
            if (next != null && facing() != next.getLane()) {
                Host.key(KEY_FOR_LANE[next.getLane()]);
            }
            return (Integer) Host.get(screen, "score") > score;
        });
    }

    private static void assertHeld() throws Exception {
        // The first sleep lets a tick already under way finish before the time is sampled. Then
        // 500 ms must pass with no change.
        Thread.sleep(200);
        long time = gameTime();
        Thread.sleep(500);
        assertEquals(time, gameTime());
    }

    /**
     * Reflective readers of GameScreen's private fields; each cast follows its field's type.
     */
    private static Egg[] eggs() throws Exception {
        return (Egg[]) Host.get(screen, "eggs");
    }

    private static int facing() throws Exception {
        return ((Wolf) Host.get(screen, "wolf")).getFacing();
    }

    private static int misses() throws Exception {
        return (Integer) Host.get(screen, "misses");
    }

    private static long gameTime() throws Exception {
        return (Long) Host.get(screen, "gameTime");
    }
}

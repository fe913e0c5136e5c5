/*
 * Calls Egg, MissLights, Clock and GameScreen's speed steps directly with chosen times and tick
 * counts, so each result is exact instead of waited for on the timer. Host.Recorder captures what
 * MissLights and Clock draw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on. The host is started for the fonts and images that the
 * pieces draw with.
 */
public class RulesTest {

    private static GameScreen screen;

    @BeforeClass
    public static void startHost() throws Exception {
        screen = (GameScreen) Host.get(Host.start(), "gameScreen");
    }

    @Test
    public void anEggStartsAfterItsTimeAndFallsSixFramesDownItsLane() {
        // Extra y added to the lane's starting y at each frame 0 to 5.
        int[] drop = {0, 2, 5, 7, 10, 12};
        // Each pair is a lane and the interval passed to update.
        int[][] lanes = {{Egg.LANE_LEFT_TOP, 5}, {Egg.LANE_RIGHT_BOTTOM, 1}};
        for (int[] lane : lanes) {
            Egg egg = new Egg();
            egg.setLane(lane[0]);
            egg.setStartTime(1000);
            egg.update(lane[1], 1000);
            // An update at exactly the start time leaves the egg idle. One ms later it is falling
            // at frame 0.
            assertEquals(Egg.STATE_IDLE, egg.getState());
            egg.update(lane[1], 1001);
            for (int frame = 0; frame < 6; frame++) {
                assertEquals(Egg.STATE_FALLING, egg.getState());
                assertEquals(frame, egg.getFrame());
                boolean left = lane[0] == Egg.LANE_LEFT_TOP;
                // Frame 3 puts the left-top egg at 14,23 and the right-bottom egg at 80,41.
                assertEquals(left ? 2 + 4 * frame : 92 - 4 * frame, egg.getX());
                assertEquals((left ? 16 : 34) + drop[frame], egg.getY());
                // The frame advances on every (interval + 1)th update.
                for (int update = 0; update <= lane[1]; update++) {
                    egg.update(lane[1], 2000);
                }
            }
            // Advancing past frame 5 leaves the egg dropped.
            assertEquals(Egg.STATE_DROPPED, egg.getState());
        }
    }

    @Test
    public void aLampStaysLitSeventeenTicksAndAnotherMissRestartsIt() {
        MissLights lights = new MissLights();
        lights.turnOn(Egg.LANE_LEFT_BOTTOM);
        assertEquals(Arrays.asList("ff8000 12x12@19,61"), ticked(lights, 16));
        // The lamp stays lit through 16 ticks and goes dark after the 17th.
        assertEquals(Collections.emptyList(), ticked(lights, 1));
        lights.turnOn(Egg.LANE_RIGHT_TOP);
        ticked(lights, 10);
        lights.turnOn(Egg.LANE_RIGHT_BOTTOM);
        // Only the newest lamp is drawn, and its 17 ticks count from the latest turnOn.
        assertEquals(Arrays.asList("ff8000 12x12@61,61"), ticked(lights, 16));
        assertEquals(Collections.emptyList(), ticked(lights, 1));
    }

    @Test
    public void theClockShowsMinutesAndSecondsWrappedEachHour() {
        // 3725000 ms is 62 min 5 s, shown as 02:05 because minutes wrap each hour. The 7 is drawn
        // as its own string.
        assertTrue(drawn(new Clock(3725000L, 7)).containsAll(Arrays.asList("7", "02:05")));
        // 3599999 ms is 59 min 59.999 s, and the part second is dropped.
        assertTrue(drawn(new Clock(3599999L, 0)).contains("59:59"));
    }

    @Test
    public void fourRaisesSpeedUpAndTheFifthReturnsToStageOne() throws Exception {
        // The shared screen may already have been sped up, so the steps start again from stage
        // one.
        screen.resetSpeed();
        // Each row is stage, interval, spawnSpread and baseDelay after one speedUp. Each step
        // lowers the last three by 1, 100 and 100, and the fifth wraps back to stage one.
        long[][] stages = {{2, 4, 400, 900}, {3, 3, 300, 800}, {4, 2, 200, 700},
                {5, 1, 100, 600}, {1, 5, 500, 1000}};
        for (long[] stage : stages) {
            screen.speedUp();
            assertEquals(stage[0], (long) (Integer) Host.get(screen, "stage"));
            assertEquals(stage[1], (long) (Integer) Host.get(screen, "interval"));
            // These are compared as boxed objects, so both fields must hold long values.
            assertEquals(stage[2], Host.get(screen, "spawnSpread"));
            assertEquals(stage[3], Host.get(screen, "baseDelay"));
        }
    }

    private static List<String> ticked(MissLights lights, int ticks) {
        for (int i = 0; i < ticks; i++) {
            lights.tick();
        }
        Host.Recorder recorder = new Host.Recorder();
        lights.draw(recorder);
        return recorder.drawn;
    }

    private static List<String> drawn(Clock clock) {
        Host.Recorder recorder = new Host.Recorder();
        clock.draw(recorder);
        return recorder.drawn;
    }
}

/*
 * Shows a lamp for each side where an egg was recently dropped. turnOn lights a side, GameScreen's
 * ticks call tick, and a lamp goes dark after staying lit for 17 ticks. reset clears both sides
 * for a new round, and loadImages must run before draw.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MissLights {

    private static Image[] lampImages;
    private boolean leftLit = false;
    private boolean rightLit = false;
    private int leftTimer;
    private int rightTimer;

    public static void loadImages() throws IOException {

        lampImages = new Image[2];
        lampImages[0] = Image.createImage("/images/ll.png");
        lampImages[1] = Image.createImage("/images/lr.png");
    }

    public void draw(Graphics g) {

        if (leftLit) g.drawImage(lampImages[0], 19, 61, 0);
        if (rightLit) g.drawImage(lampImages[1], 61, 61, 0);
    }

    public void tick() {

        if (leftLit) {
            leftTimer++;
            // A lamp goes off on the 17th tick after it was lit.
            if (leftTimer > 16) {
                leftTimer = 0;
                leftLit = false;
            }
        }
        if (rightLit) {
            rightTimer++;
            if (rightTimer > 16) {
                rightTimer = 0;
                rightLit = false;
            }
        }
    }

    public void turnOn(int side) {

        // Lanes 0 and 1 are the left side and 2 and 3 the right; lighting a side again restarts
        // its count.
        if (side == Egg.LANE_LEFT_BOTTOM || side == Egg.LANE_LEFT_TOP) {
            leftLit = true;
            leftTimer = 0;
        }
        if (side == Egg.LANE_RIGHT_BOTTOM || side == Egg.LANE_RIGHT_TOP) {
            rightLit = true;
            rightTimer = 0;
        }
    }

    public void reset() {
        leftLit = false;
        leftTimer = 0;
        rightLit = false;
        rightTimer = 0;
    }
}

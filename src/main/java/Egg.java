/*
 * Holds one egg's state, lane and animation frame. GameScreen calls update each tick, which starts
 * the fall once game time passes startTime and then advances one frame every interval+1 ticks.
 * getX and getY turn the lane and frame into screen coordinates for draw. The images are static
 * and shared, so loadImages must run before any draw.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One egg in a chute. It stays in STATE_IDLE until its start time, falls through frames 0 to 5,
 * and becomes STATE_DROPPED on reaching frame 6.
 */
public class Egg {

    private static Image[] images;

    private int state;

    public static final int STATE_IDLE = 0;

    public static final int STATE_WAITING = 1;

    public static final int STATE_FALLING = 2;

    public static final int STATE_DROPPED = 3;

    private int frame = 0;

    private int lane;

    public static final int LANE_START = 0;

    public static final int LANE_LEFT_TOP = 1;

    public static final int LANE_RIGHT_TOP = 2;

    public static final int LANE_RIGHT_BOTTOM = 3;

    /**
     * This equals LANE_START, and the lane values 0 to 3 match Wolf's facing constants, which
     * GameScreen compares directly.
     */
    public static final int LANE_LEFT_BOTTOM = 0;

    private int timer = 0;

    private long startTime;

    public Egg() {

        state = STATE_IDLE;

        lane = LANE_START;
    }    

    static void loadImages() throws IOException {

        // Slots 0 to 5 hold the left-chute frames and 6 to 11 the right ones, which is why draw
        // adds 6 for right lanes.
        images = new Image[12];

        for(int i =0; i < 6; i++) {

            images[i] = Image.createImage("/images/al"+(i+1)+".png");

            images[i+6] = Image.createImage("/images/ar"+(i+1)+".png");

        }
    }

    void draw(Graphics g) {

        if (state == STATE_FALLING) {

            if (lane==LANE_LEFT_BOTTOM||lane==LANE_LEFT_TOP) {

                g.drawImage(images[frame],getX(),getY(),0);

            } else {

                g.drawImage(images[frame+6],getX(),getY(),0);
            }
        }

    }

    int getX() {

        int x;

        if (lane==LANE_LEFT_BOTTOM||lane==LANE_LEFT_TOP) {

            // Left eggs move right 4 px per frame and right eggs move left, so frame 5 gives x 22
            // or 72.
            x = 2+(frame*4);

        } else {

            x = 92-(frame*4);

        }

        return x;
    }    

    int getY() {

        int y;

        y = 0;

        // The drop grows by 2.5 px per frame, rounded down; frame 5 gives 10+2=12, so y is 46 in a
        // bottom lane.
        if (frame>0) y = frame*2 + (frame/2);

        if (lane==LANE_LEFT_BOTTOM||lane==LANE_RIGHT_BOTTOM) {

            y = 34 + y;

        } else {

            y = 16 + y;

        }

        return y;
    }

    void update(int interval, long gameTime) {

        if (state == STATE_FALLING) {

            timer++;

            // With interval 5, a frame advances on every sixth falling tick.
            if (timer>interval) {

                frame++;

                timer=0;

            }

            // Reaching frame 6 ends the fall in the same update, so draw never indexes frame 6.
            if (frame==6) {

                setState(STATE_DROPPED);
            }

        } else if ((state == STATE_IDLE)&&(startTime<gameTime)) {

            
            setState(STATE_FALLING);

        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getTimer() {
        return timer;
    }

    public int getLane() {
        return lane;
    }

    public void setLane(int lane) {
        this.lane = lane;
    }


    public void setTimer(int timer) {
        this.timer = timer;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}

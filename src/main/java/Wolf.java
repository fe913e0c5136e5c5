/*
 * Tracks which of four positions the wolf faces and draws the matching image. setFacing updates
 * both position and image, and the constructor calls it so draw has valid values from the start.
 * The images are static and must be loaded before draw.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Wolf {

    private static Image[] wolfImages;

    private int facing;

    private int imageIndex;

    public static final int LEFT_TOP = 1;
    public static final int RIGHT_TOP = 2;
    public static final int RIGHT_BOTTOM = 3;
    /**
     * These are the same values as Egg's lane constants, so GameScreen compares facing to lane
     * directly.
     */
    public static final int LEFT_BOTTOM = 0;

    private int x;
    private int y;

    public Wolf() {

        setFacing(LEFT_TOP);

    }

    public static void loadImages() throws IOException {

        wolfImages = new Image[4];

        for (int i = 0; i < 4; i++) {

            wolfImages[i] = Image.createImage("/images/wolf" + (i + 1) + ".png");
        }
              
    }


    public void releaseImages() {

        wolfImages = null;

    }

    public void draw(Graphics g) {

        g.drawImage(wolfImages[imageIndex],x,y,0);        

    }

    public void setFacing(int value) {

        facing = value;

        updatePosition();
        updateImage();
        
    }

    public int getFacing() {

        return facing;

    }

    private void updatePosition() {

        // Only the side sets the position; top and bottom share y 26 and differ only by image.
        if ((facing == LEFT_TOP)||(facing == LEFT_BOTTOM)) {

            x = 23; y = 26;

        } else {

            x = 39; y = 26;
        }

    }

    private void updateImage() {
        // The facing value 0 to 3 is the image index, so LEFT_BOTTOM draws wolf1.png.
        imageIndex = facing;
    }
}

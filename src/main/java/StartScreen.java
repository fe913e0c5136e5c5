/*
 * Paints one static title image at the top-left; loadImage must run before the screen is painted.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartScreen extends Canvas {

    private static Image startImage;

    public static void loadImage() throws IOException  {

        startImage = Image.createImage("/images/start.png");

    }

    public void releaseImage() {
        startImage = null;        
    }

    public void paint(Graphics g) {

        g.drawImage(startImage, 0, 0, Graphics.TOP|Graphics.LEFT);

    }
}

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game in MicroEmulator's headless host in this JVM and drives it as a user does:
 * through the commands shown on the current screen and the host's key events.
 */
class Host {

    static final long WAIT_MS = 30000;

    static Game game;

    static Game start() throws Exception {

        Thread host = new Thread(() -> Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "Game"}));
        host.setDaemon(true);
        host.start();
        waitFor("the host creates Game and shows a screen",
                () -> MIDletBridge.getCurrentMIDlet() instanceof Game && current() != null);
        game = (Game) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /** Fires the command with this label on the current screen, as its soft key does. */
    static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    static List<String> commandLabels() {
        List<String> labels = new ArrayList<String>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    static void waitForScreen(Class<?> type) throws Exception {
        waitFor(type.getName() + " is current", () -> type.isInstance(current()));
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(10);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * What one paint of the canvas draws, in order: each image as its colour, size and spot
     * ("2040e0 4x4@2,16"), each string as its text. GameScreen paints into its buffer, so the
     * recorder takes the buffer's place while the test paints.
     */
    static List<String> shown(Displayable screen) throws Exception {
        Recorder recorder = new Recorder();
        synchronized (recorder) {
            if (screen instanceof GameScreen) {
                set(screen, "bufferGraphics", recorder);
                ((GameScreen) screen).paint(recorder);
            } else {
                ((StartScreen) screen).paint(recorder);
            }
            return new ArrayList<String>(recorder.drawn);
        }
    }

    /** A Graphics that notes what is drawn on it instead of drawing. */
    static class Recorder extends Graphics {

        final List<String> drawn = new ArrayList<String>();

        public synchronized void drawImage(Image image, int x, int y, int anchor) {
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            drawn.add(String.format("%06x %dx%d@%d,%d", pixel[0] & 0xffffff, image.getWidth(),
                    image.getHeight(), x, y));
        }

        public synchronized void drawString(String text, int x, int y, int anchor) {
            drawn.add(text);
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }
    }
}

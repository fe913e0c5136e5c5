import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void exitReleasesTheGameScreenAndDestroysTheMidlet() throws Exception {
        Game game = Host.start();
        Object screen = Host.get(game, "gameScreen");
        Host.command("Exit");
        assertNull(Host.get(screen, "backgroundImage"));
        assertNull(Host.get(screen, "wolf"));
        assertNull(Host.get(screen, "eggs"));
        Host.waitFor("the host destroys Game", () -> MIDletBridge.getMIDletContext(game) == null);
    }
}

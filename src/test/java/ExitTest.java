/*
 * Checks that the last main-menu item, reached by pressing up from the first, ends the game and
 * returns the emulator to its launcher.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Game.toMenu(false);
        Game.press(Canvas.KEY_NUM2);
        Game.display().keyPressed(Canvas.KEY_NUM5);
        Game.waitFor(() -> MIDletBridge.getMIDletContext().isLauncher());
        assertTrue(MIDletBridge.getCurrentMIDlet() != GMIDlet.instance);
    }
}

/*
 * Answering no at the sound prompt leaves sound off, and the third menu item, reached with two
 * downs, toggles both the sound and its own label on each 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoundTest {

    @Test
    public void noAtThePromptThenTheMenuItemTogglesSound() throws Exception {
        GameCanvas canvas = Game.toMenu(false);
        assertFalse(canvas.soundOn);
        assertEquals("Sound Off", GameStrings.menuItems[2]);
        Game.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertTrue(canvas.soundOn);
        assertEquals("Sound On", GameStrings.menuItems[2]);
        Game.press(Canvas.KEY_NUM5);
        assertFalse(canvas.soundOn);
        assertEquals("Sound Off", GameStrings.menuItems[2]);
    }
}

/*
 * Follows launch through its screen states: 111 while loading, 122 at the sound prompt, 99 with
 * sound on after pound answers yes, then 5 to a main menu of six items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingThenSoundPromptThenIntroThenMenu() throws Exception {
        Game.launch();
        assertEquals(111, GMIDlet.menuScreen.screenState);
        Game.waitState(122);
        Game.press(Game.POUND);
        assertEquals(99, GMIDlet.menuScreen.screenState);
        assertTrue(GMIDlet.menuScreen.soundOn);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(0, GMIDlet.menuScreen.screenState);
        assertEquals(6, GameStrings.menuItems.length);
        assertEquals("Sound On", GameStrings.menuItems[2]);
    }
}

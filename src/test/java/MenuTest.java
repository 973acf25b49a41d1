/*
 * Checks the main menu, whose highlighted item is held in screenState 0 to 5: 2 and 8 move it and
 * wrap, and 5 opens an item whose screen pound leaves back to that item.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Game.toMenu(true);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrap() throws Exception {
        // Both tests share one game launched once and run in no fixed order, so the highlight is
        // first brought back to the top.
        while (canvas.screenState != 0) {
            Game.press(Canvas.KEY_NUM2);
        }
        Game.press(Canvas.KEY_NUM2);
        assertEquals(5, canvas.screenState);
        Game.press(Canvas.KEY_NUM8);
        assertEquals(0, canvas.screenState);
        Game.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        assertEquals(2, canvas.screenState);
        Game.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals(0, canvas.screenState);
    }

    @Test
    public void instructionsAboutAndTopScoreOpenAndPoundGoesBack() throws Exception {
        // Pairs of a menu item and the screen state that it opens.
        int[][] items = {{1, 23}, {4, 201}, {3, 22}};
        for (int[] item : items) {
            while (canvas.screenState != item[0]) {
                Game.press(Canvas.KEY_NUM8);
            }
            Game.press(Canvas.KEY_NUM5);
            assertEquals(item[1], canvas.screenState);
            Game.press(Game.POUND);
            assertEquals(item[0], canvas.screenState);
        }
    }
}

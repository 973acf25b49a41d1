/*
 * Jumps each of three races to its goal, checking difficulty and roadside art per level, then
 * checks that the third goal leads to game over and the scorecard.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelsTest {

    @Test
    public void eachGoalLeadsToTheNextLevelAndTheThirdEndsTheGame() throws Exception {
        GameCanvas canvas = Game.toMenu(false);
        RaceScreen engine = Game.startRace();
        // Expected colour of the first roadside image's top-left pixel for levels 0, 1 and 2; the
        // alpha byte is masked off before comparing.
        int[] houseColours = {0x806c50, 0x808470, 0x80d8e0};
        for (int level = 0; level < 3; level++) {
            assertEquals(level, canvas.difficulty);
            Image house = ((Image[]) Game.get(engine, "roadsideImages1"))[0];
            int[] pixel = new int[1];
            house.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals(houseColours[level], pixel[0] & 0xffffff);

            Game.nearGoal(engine);
            // The third level's goal leads to the game-over screen, 14, rather than the
            // between-levels screen, 210.
            if (level == 2) {
                break;
            }
            Game.waitState(210);
            assertTrue(canvas.levelCompleted);
            assertEquals(level + 1, canvas.difficulty);
            assertTrue(Integer.parseInt(canvas.scoreText) > 0);
            Game.press(Canvas.KEY_NUM5);
            engine = Game.raceDriving();
        }
        Game.waitState(14);
        assertTrue(canvas.levelCompleted);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(15, canvas.screenState);
    }
}

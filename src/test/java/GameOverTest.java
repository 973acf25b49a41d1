/*
 * Runs a race that collects one coin and then runs out of time, and checks that the game-over
 * screen, then 5, lead to the scorecard with that score saved as the top entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void theClockRunningOutEndsTheGameAndFiveSavesTheScore() throws Exception {
        GameCanvas canvas = Game.toMenu(false);
        RaceScreen engine = Game.startRace();
        Game.placeCoinAhead(engine);
        Game.runOutTheClock(engine);
        // Running out of time does not count as a completed level.
        assertFalse(canvas.levelCompleted);

        Game.press(Canvas.KEY_NUM5);
        assertEquals(15, canvas.screenState);
        assertEquals("100", canvas.scoreText);
        assertEquals(100, canvas.topScores[0]);

        // a restart reads the top five back from the record store
        SubmitScoreForm.loadGame();
        assertEquals(100, new GameCanvas(GMIDlet.instance).topScores[0]);
    }
}

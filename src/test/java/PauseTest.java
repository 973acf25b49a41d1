/*
 * Pauses a race with pound and checks that it stands still with the paused time left off the
 * clock, then tries each pause-menu choice opened by star: resume, level intro, main menu and, up
 * from the first, exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void poundPausesOutsideTheClockAndThePauseMenuDoesWhatItSays() throws Exception {
        GameCanvas canvas = Game.toMenu(false);
        RaceScreen engine = Game.startRace();

        long start = engine.startTime;
        Game.press(Game.POUND);
        assertTrue(canvas.suspended);
        int distance = Game.num(engine, "distance");
        Thread.sleep(500);
        assertEquals(distance, Game.num(engine, "distance"));
        Game.press(Game.POUND);
        assertFalse(canvas.suspended);
        // The start time moves forward by the paused time, so the race clock does not count it.
        assertTrue(engine.startTime - start >= 500);

        start = engine.startTime;
        Game.press(Game.STAR);
        // Star opens the pause menu, state 116, and 5 on its first item resumes the race.
        assertEquals(116, canvas.screenState);
        Thread.sleep(300);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(10, canvas.screenState);
        assertTrue(canvas.inGame && !canvas.suspended);
        assertTrue(engine.startTime - start >= 300);

        Game.press(Game.STAR, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        // The second item goes back to the level intro and drops the game session.
        assertEquals(21, canvas.screenState);
        assertNull(Game.session());
        Game.press(Canvas.KEY_NUM5);
        Game.raceDriving();

        Game.press(Game.STAR, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(0, canvas.screenState);
        assertNull(Game.session());

        Game.startRace();
        Game.press(Game.STAR, Canvas.KEY_NUM2);
        Game.display().keyPressed(Canvas.KEY_NUM5);
        Game.waitFor(() -> MIDletBridge.getMIDletContext().isLauncher());
    }
}

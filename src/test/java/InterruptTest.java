/*
 * Suspends a race by showing another screen over it, then shows the canvas again after 600 ms and
 * checks that the race's start time moved forward by at least that much, so the time away is left
 * off the clock.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InterruptTest {

    @Test
    public void hidingTheGameSuspendsItAndTheClockLeavesThatTimeOut() throws Exception {
        GameCanvas canvas = Game.toMenu(false);
        RaceScreen engine = Game.startRace();
        long start = engine.startTime;
        GMIDlet.display.setCurrent(new Form("Incoming call"));
        Game.waitFor(() -> canvas.suspended);
        Thread.sleep(600);
        GMIDlet.display.setCurrent(canvas);
        Game.waitFor(() -> !canvas.suspended);
        assertTrue(engine.startTime - start >= 600);
        assertFalse(canvas.suspended);
    }
}

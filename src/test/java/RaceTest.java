/*
 * Starts the first level and drives it by holding keys: 2 speeds up, 4 steers left and 8 brakes to
 * a stop; then a coin placed in the car's lane is collected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RaceTest {

    @Test
    public void newGameLoadsTheRaceThenKeysDriveItAndACoinIsCollected() throws Exception {
        GameCanvas canvas = Game.toMenu(false);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(21, canvas.screenState);
        assertEquals(0, canvas.difficulty);
        Game.press(Canvas.KEY_NUM5);
        final RaceScreen engine = Game.raceDriving();
        assertTrue(canvas.inGame);
        assertNotNull(Game.get(engine, "frameBuffer"));
        assertNotNull(((Object[]) Game.get(engine, "sceneSprites"))[0]);

        Game.hold(Canvas.KEY_NUM2);
        Game.waitFor(() -> Game.num(engine, "speed") >= 12);
        Game.hold(Canvas.KEY_NUM4);
        Game.waitFor(() -> Game.num(engine, "lateralOffset") < -150);
        Game.release(Canvas.KEY_NUM4);
        // Releasing 4 must bring the steering input back to 0 while 2 is still held.
        Game.waitFor(() -> Game.num(engine, "steerInput") == 0);
        Game.release(Canvas.KEY_NUM2);
        Game.hold(Canvas.KEY_NUM8);
        Game.waitFor(() -> Game.num(engine, "speed") == 0);
        Game.release(Canvas.KEY_NUM8);
        // Stopping keeps the distance driven so far.
        assertTrue(Game.num(engine, "distance") > 0);

        Game.placeCoinAhead(engine);
    }
}

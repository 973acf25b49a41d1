/*
 * With the HTTP proxy pointed at a port where nothing listens, checks that submitting a score
 * fails with a message and that both the submit form and the global scorecard return to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OfflineScoresTest {

    @Test
    public void withNoServerTheSubmissionFailsAndBothScreensGoBackToTheMenu() throws Exception {
        // A free port is bound and at once closed, so connections made to it are refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        GameCanvas canvas = Game.toMenu(false);
        // back from the global scorecard before it has opened a connection
        GMIDlet.display.setCurrent(GMIDlet.highScoreCanvas);
        Game.waitFor(() -> GMIDlet.display.getCurrent() == GMIDlet.highScoreCanvas);
        Game.press(Game.POUND);
        Game.waitFor(() -> GMIDlet.display.getCurrent() == canvas);
        Game.toScorecard();
        Game.press(Game.STAR, Game.POUND);
        SubmitScoreForm form = GMIDlet.instance.submitForm;
        Game.waitFor(() -> GMIDlet.display.getCurrent() == form);
        SubmitScoreTest.fill(form, "Alice", "alice@example.com", "IN");
        Game.waitFor(() -> GMIDlet.display.getCurrent() == canvas && canvas.screenState == 0);
        assertEquals("Connection Failed\n", SubmitScoreTest.text(form));

        // Down three times to the top-score item, then 5, star and star open the global scorecard,
        // which tries the unreachable server.
        Game.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5, Game.STAR, Game.STAR);
        Game.waitFor(() -> GMIDlet.highScoreCanvas.loadState > 1 && GMIDlet.display.getCurrent() == canvas);
        assertEquals(0, canvas.screenState);
    }
}

/*
 * Uses the local score server as the HTTP proxy, submits two scores through the form, and checks
 * that the global scorecard lists them highest first with the country decoded and still paints an
 * entry without a country.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SubmitScoreTest {

    @Test
    public void scoresAreSubmittedAndTheGlobalScorecardListsThemHighestFirst() throws Exception {
        // Port 0 lets the system pick a free port, which the proxy properties then name.
        ScoreServer server = new ScoreServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        GameCanvas canvas = Game.toMenu(false);
        Game.toScorecard();
        Game.press(Game.STAR);
        assertEquals(200, canvas.screenState);
        Game.press(Game.POUND);
        SubmitScoreForm form = GMIDlet.instance.submitForm;
        Game.waitFor(() -> GMIDlet.display.getCurrent() == form);

        // An empty name is refused with a prompt shown in the form.
        fill(form, "", "alice@example.com", "IN");
        Game.waitFor(() -> text(form).startsWith("Please fill in name and e-mail"));
        // the fields are sent encoded, and a second OK while the first is sent is ignored
        fill(form, "Alice", "alice@example.com", "Trinidad & Tobago");
        Game.display().commandAction((Command) Game.get(form, "okCommand"), form);
        Game.waitFor(() -> GMIDlet.display.getCurrent() == canvas && canvas.screenState == 0);

        // a second player: the form sends once in a run of the game, so a new run's form
        SubmitScoreForm.score = 250;
        // score is static, so it is set before the second form is built and shown.
        SubmitScoreForm second = new SubmitScoreForm();
        GMIDlet.display.setCurrent(second);
        Game.waitFor(() -> GMIDlet.display.getCurrent() == second);
        fill(second, "Bob", "bob@example.com", "UK");
        Game.waitFor(() -> GMIDlet.display.getCurrent() == canvas);

        // Down three times to the top-score item, 5 opens it at 22, and star twice reaches the
        // global scorecard.
        Game.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(22, canvas.screenState);
        Game.press(Game.STAR);
        assertEquals(202, canvas.screenState);
        Game.press(Game.STAR);
        HighScoreCanvas board = GMIDlet.highScoreCanvas;
        Game.waitFor(() -> Game.num(board, "entryCount") == 2);
        String[] entries = (String[]) Game.get(board, "entries");
        assertEquals("Bob,UK-250", entries[0]);
        // The ampersand arrives intact, so it was encoded on the way and decoded by the server.
        assertEquals("Alice,Trinidad & Tobago-100", entries[1]);

        // an entry with no country, before one with a country, still paints
        Game.set(board, "responseText", "Ann-300~~Bob,UK-250~~{2");
        // parseEntries is private, so it is called through reflection on the new responseText.
        Method parse = HighScoreCanvas.class.getDeclaredMethod("parseEntries");
        parse.setAccessible(true);
        parse.invoke(board);
        // Painting into an off-screen 240x320 image must not throw on the entry that has no
        // country.
        board.paint(Image.createImage(240, 320).getGraphics());
        Game.press(Game.POUND);
        Game.waitFor(() -> GMIDlet.display.getCurrent() == canvas);
        assertEquals(0, canvas.screenState);
        server.stop();
    }

    /**
     * Sets the form's three private text fields and fires its OK command as the display would on
     * the key.
     */
    static void fill(SubmitScoreForm form, String name, String email, String country) throws Exception {
        ((TextField) Game.get(form, "nameField")).setString(name);
        ((TextField) Game.get(form, "emailField")).setString(email);
        ((TextField) Game.get(form, "countryField")).setString(country);
        Game.display().commandAction((Command) Game.get(form, "okCommand"), form);
    }

    /** The text the form shows last. */
    static String text(SubmitScoreForm form) {
        // The newest item is taken as the status StringItem; any other kind makes this cast throw.
        return ((StringItem) form.get(form.size() - 1)).getText();
    }
}

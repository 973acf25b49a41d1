/*
 * Full-screen canvas for the global score table, fetched over HTTP by a worker thread that the
 * constructor starts and that loops for the canvas's lifetime. The worker polls every 60 ms and
 * fetches only when loadState equals 1; the response is split into entries, which paint draws as
 * up to six name and score rows over the menu image. parseEntries and paint are synchronized on
 * the canvas, so a repaint never runs in the middle of a parse. The back key closes any open
 * connection and returns to the menu.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HighScoreCanvas extends Canvas implements Runnable
{
    private Thread worker;
    
    private HttpConnection connection;
    private String responseText;
    private String[] entries;
    private int entryCount;
    private int rowHeight;
    /**
     * Fetch trigger: 0 keeps the worker idle, 1 starts one fetch, and any positive value is then
     * incremented each pass, so each setting to 1 gives exactly one fetch.
     */
    int loadState;
    
    HighScoreCanvas()
    {
        rowHeight = 25;
        loadState = 0;
        setFullScreenMode(true);
        worker = new Thread(this);
        worker.start();
    }
    
    private synchronized void parseEntries()
    {
        try
        {
            // The count is all the text after the first '{', so it must end the response; for
            // "AAA-50~~BBB-40~~{2" it is 2.
            int count = Integer.parseInt(responseText.substring(responseText.indexOf('{') + 1, responseText.length()));
            // Clamped between 0 and the number of "~~" separators, so the array never has more
            // slots than separators.
            entryCount = Math.max(0, Math.min(count, countSeparators(responseText)));
            entries = new String[entryCount];
            int i = 0;
            // Consumes responseText one "~~"-ended segment at a time; once i reaches the last
            // slot, any further segments land in that slot. The example gives "AAA-50" and
            // "BBB-40", leaving "{2".
            while(responseText.indexOf("~~") != -1)
            {
                entries[i] = responseText.substring(0, responseText.indexOf("~~"));
                responseText = responseText.substring(responseText.indexOf("~~") + 2);
                if(i < entryCount - 1)
                    i++;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        repaint();
    }

    private static int countSeparators(String text)
    {
        int count = 0;
        int index = text.indexOf("~~");
        while(index != -1)
        {
            count++;
            // Resumes the search after the two-character separator, so "~~~~" counts as two.
            index = text.indexOf("~~", index + 2);
        }
        return count;
    }
    
       public final void run()
    {
        do
        {
            if(loadState == 1)
                try
                {
                    responseText = "";
                    String server = "http://scores.example/backend/globalhighscore1.asp?game=EnduroChamp&series=N240_320&name=" + SubmitScoreForm.urlEncode(GMIDlet.playerName) + "&email=" + SubmitScoreForm.urlEncode(GMIDlet.playerEmail);
                    System.out.println(server);
                    connection = (HttpConnection)Connector.open(server);
                    InputStream inputstream = connection.openInputStream();
                    connection.getType();
                    connection.getLength();
                    connection.getResponseCode();
                    // Reads the body one byte at a time until end of stream, appending each byte
                    // as one char.
                    do
                    {
                        int j;
                        if((j = inputstream.read()) == -1)
                            break;
                        responseText += (char)j;
                    } while(true);
                    inputstream.close();
                    parseEntries();
                } catch(Exception e)
                {
                    // Any failure in the fetch returns the display to the menu canvas with
                    // screenState 0.
                    GMIDlet.menuScreen.screenState = 0;
                    GMIDlet.display.setCurrent(GMIDlet.menuScreen);
                    e.printStackTrace();
                } finally
                {
                    if(connection != null)
                        try
                        {
                            connection.close();
                        }
                        catch (Exception exception) { }
                }
            if(loadState > 0)
                loadState++;
            try
            {
                Thread.sleep(60L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        } while(true);
    }

    public final synchronized void paint(Graphics g)
    {
        g.setClip(0, 0, getWidth(), getHeight());
        if(GMIDlet.menuScreen.menuImage == null)
            try
            {
                GMIDlet.menuScreen.menuImage = Image.createImage("/menu.png");
            }
            catch (Exception e)
            {
                
            }

        g.drawImage(GMIDlet.menuScreen.menuImage, 0, 0, 20);
        
        GMIDlet.blackFont.drawString(g, "Name", 51, 120, 20);
        GMIDlet.blackFont.drawString(g, "Score", 160, 120, 20);
        // Rows start at y = 140 and step by rowHeight (25), so the sixth row is at 265; entries
        // past six are not drawn.
        for(int i = 0; i < entryCount; i++)
            if(i < 6)
            {
                // In each row the name is the text before the first ',' if there is one, else
                // before the first '-', and the score is the text after the first '-'; "AAA-50"
                // shows AAA and 50.
                if(entries[0].indexOf(",") == -1)
                {
                    if(entries[i].indexOf(",") != -1)
                        GMIDlet.blackFont.drawString(g, entries[i].substring(0, entries[i].indexOf(",")), 34, 140 + i * rowHeight, 20);
                    else
                        GMIDlet.blackFont.drawString(g, entries[i].substring(0, entries[i].indexOf("-")), 34, 140 + i * rowHeight, 20);
                    GMIDlet.blackFont.drawString(g, entries[i].substring(entries[i].indexOf("-") + 1), 163, 140 + i * rowHeight, 20);
                } else
                {
                    if(entries[i].indexOf(",") != -1)
                        GMIDlet.blackFont.drawString(g, entries[i].substring(0, entries[i].indexOf(",")), 34, 140 + i * rowHeight, 20);
                    else
                        GMIDlet.blackFont.drawString(g, entries[i].substring(0, entries[i].indexOf("-")), 34, 140 + i * rowHeight, 20);
                    GMIDlet.blackFont.drawString(g, entries[i].substring(entries[i].indexOf("-") + 1), 163, 140 + i * rowHeight, 20);
                }
            }

        GMIDlet.blackFont.drawString(g, GameStrings.backLabel, getWidth() - 21, getHeight() - 13, 40);
    }

    public final void keyPressed(int keyCode)
    {
        // Key code -7 or # closes any open connection and goes back to the menu with screenState
        // 0.
        if(keyCode == -7 || keyCode == KEY_POUND)
            try
            {
                if(connection != null)
                    connection.close();
                System.gc();
                GMIDlet.menuScreen.screenState = 0;
                GMIDlet.display.setCurrent(GMIDlet.menuScreen);
            }
            catch (Exception exception) { }
    }

      
}

/*
 * Base for game screens drawn on the shared menu canvas: it turns calls to advance into timed
 * update calls and draws the result with a pause overlay. Each advance measures wall-clock time
 * since the previous one, caps it, averages it over a five-slot ring and passes that average and
 * the total elapsed time to update, then repaints. A new view starts paused, so start must run
 * before advance does anything; pause stops both updates and rendering.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameView {
    protected GameLoop loop;
    private boolean active;
    private boolean paused;
    private long lastFrameTime;
    private int[] frameTimes;
    private int averageFrame;
    private int frameIndex;
    private int maxFrameDelta;
    private int accumulatedTime;
    private int frameInterval;
    private int frameTick;

    /**
     * Default save bytes, written to the "AppData" store when it is empty and replaced by record 1
     * otherwise.
     */
    private static byte[] saveBytes;
    static {
        saveBytes = new byte [] {1,1,1};
    }
    private Image buffer;
    public GameCanvas canvas;

    public static int getScreenWidth(){
            return GMIDlet.menuScreen.getScreenWidth();
        }

    private int getAction(int keyCode){
         return canvas.getGameAction(keyCode);
    }

    public final void present(){
        canvas.repaint();
    }

    public final void loadRecords(){
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("AppData", true);
            // An empty store gets the defaults as its first record, so later loads find record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(saveBytes, 0, saveBytes.length);
            }
            else {
                saveBytes = recordStore.getRecord(1);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception e3) {
            e3.printStackTrace();
            try {
                // Closes the store if it was opened before the failure; a second failure is
                // ignored.
                if (recordStore != null) recordStore.closeRecordStore();
            }
            catch (Exception e4) {
            }
        }


    }


    public GameView()
    {
        paused = true;
        active = false;
        frameTimes = new int[5];
        averageFrame = 20;
        maxFrameDelta = 500;
        frameInterval = 20;

        canvas = GMIDlet.menuScreen;

        // Only a canvas without its own double buffering gets an off-screen image of screen size.
        if (!canvas.isDoubleBuffered())
        {
            buffer = Image.createImage(canvas.getScreenWidth(), canvas.getScreenHeight());
        }
    }

    public void render(Graphics g)
    {
    }

    public void onKeyAction(int key, int action)
    {
    }

    public void onKeyReleaseAction(int key, int action)
    {
    }

    public void start()
    {
        active = true;
        paused = false;
        accumulatedTime = 0;
        frameIndex = 0;
        // Seeds the ring on a fresh array with staggered totals: slot j gets (5 - j) intervals, so
        // slots 0 to 4 hold 100, 80, 60, 40 and 20, and the first average read from slot 0 is 100
        // / 5 = 20, one frameInterval.
        for (int i = frameTimes.length - 1; i >= 0; i--)
        {
            for (int j = i; j >= 0; j--)
            {
                frameTimes[j] += frameInterval;
            }
        }

        averageFrame = frameInterval;
        lastFrameTime = System.currentTimeMillis();
    }

    public void resume()
    {
        if (paused)
        {
            paused = false;
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public void pause()
    {
        active = false;
        paused = true;
    }

    public void update(int frameTime, int currentTime)
    {
    }

    public final void paint(Graphics g)
    {
        // frameTick counts paints and wraps back to 0 after 2000.
        if (frameTick < 2000)
        {
            frameTick++;
        } else
        {
            frameTick = 0;
        }
        if (active)
        {
            if (buffer != null)
            {
                render(buffer.getGraphics());
                g.drawImage(buffer, 0, 0, 20);
            } else
            {
                render(g);
            }
        }
        
        g.setColor(0);
        // Black bar along the bottom, one white-font line high, behind the soft-key labels.
        g.fillRect(0, GMIDlet.menuScreen.getScreenHeight() - GMIDlet.whiteFont.getHeight(), GMIDlet.menuScreen.getScreenWidth(), GMIDlet.whiteFont.getHeight());
        
        

        // While the canvas is suspended only the PAUSED banner and the continue label are drawn,
        // not the pause and menu labels.
        if (canvas.suspended)
        {
            g.fillRect(0, GMIDlet.menuScreen.getScreenHeight() / 2 - 8, GMIDlet.menuScreen.getScreenWidth(), 20);
            GMIDlet.whiteFont.drawString(g, "PAUSED", GMIDlet.menuScreen.getScreenWidth() / 2, GMIDlet.menuScreen.getScreenHeight() / 2, 3);
            GMIDlet.whiteFont.drawString(g, "continue(#)", GMIDlet.menuScreen.getScreenWidth(), GMIDlet.menuScreen.getScreenHeight() - 4, 40);
            return;
        }
        
        GMIDlet.whiteFont.drawString(g, "pause(#)", GMIDlet.menuScreen.getScreenWidth(), GMIDlet.menuScreen.getScreenHeight() - 4, 40);
        GMIDlet.whiteFont.drawString(g, "menu(*)", 0, GMIDlet.menuScreen.getScreenHeight() - 4, 36);
        
    }
    
    protected final void keyPressed(int code)
    {
        int action = getAction(code);
        {
            onKeyAction(code, action);
        }
    }
    
    protected final void keyReleased(int code)
    {
        int action = getAction(code);
        {
        	onKeyReleaseAction(code, action);
        }
    }
    
    protected final void keyRepeated(int code)
    {
        getAction(code);
    }
    
  public final void advance()
    {
        try
        {
	        if(!paused)
	        {
	            long currentTime = System.currentTimeMillis();
	            int numMillies = (int)(currentTime - lastFrameTime);
	            // Caps a long gap, such as one after a stall, at maxFrameDelta (500 ms) so update
	            // never sees a larger step.
	            if(numMillies > maxFrameDelta)
	                numMillies = maxFrameDelta;
	            accumulatedTime += numMillies;
	            int i = 0;
	            do
	            {
	                if(i >= frameTimes.length)
	                    break;
	                // Every slot gets the elapsed time, and each slot is zeroed once every five
	                // advances, so the slot read next holds the last five gaps.
	                frameTimes[i] += numMillies;
	                i++;
	            } while(true);
	            // Dividing by the slot count gives their mean: gaps of 20, 20, 20, 30 and 40 ms
	            // sum to 130, giving 130 / 5 = 26.
	            int frameTime = frameTimes[frameIndex] / frameTimes.length;
	            frameTimes[frameIndex] = 0;
	            frameIndex = ++frameIndex % frameTimes.length;
	            averageFrame = frameTime;
	            lastFrameTime = currentTime;
	            // While the menu canvas flashes black, time still advances but update is skipped.
	            if(!GMIDlet.menuScreen.flashBlack)
	            {
	                this.update(averageFrame, accumulatedTime);
	            }
	            canvas.repaint();
	            // serviceRepaints blocks until the queued paint has run, so each frame is drawn
	            // before advance returns.
	            canvas.serviceRepaints();
	        }
	        Thread.yield();
	        return;

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}

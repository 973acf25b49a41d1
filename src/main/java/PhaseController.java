/*
 * GameView subclass that tracks race time and phase: update adds each average frame time to a
 * distance total and a tick counter, and sleeps 10 ms per update while in phase 0. finishRace
 * marks the race finished, turns on the loop's fast mode and notifies the canvas. start resets the
 * phase and flags before the base timing restarts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhaseController extends GameView
{
	private boolean firstFrame = true;
    private boolean needsInit = true;
    private int phase;

    private boolean finished;
    private int distance;
    private int frameCounter;
    private int tickCount;
    private Image background;

    
    public final void finishRace()
    {
        // phase is set to 1 only so setFastMode receives true, then put back to 0.
        phase = 1;
        finished = true;
        loop.setFastMode(phase == 1);
        phase = 0;
        loop.canvas.onRaceFinished();
    }

    public final void restartLevel(Object obj)
    {
        super.loadRecords();
    }

    public final void start()
    {
    	
        phase = 0;
        finished = false;
        firstFrame = true;
        super.start();
    }

    public final void update(int frameTime, int currentTime)
    {
        try
        {
            frameCounter += frameTime;
            // Counts a tick once more than 20 ms have gathered and drops the overflow: with 15 ms
            // frames the counter goes 15, then 30, so there is one tick per two frames.
            if(frameCounter > 20)
            {
                frameCounter = 0;
                tickCount++;
            }
            distance += frameTime;
            if(needsInit)
            {    
                
                needsInit = false;
           }
            switch(phase)
            {
            case 1:
            case 2:
                break;

            case 0:
            default:
                Thread.sleep(10L);
                break;
            }
        }
        catch(Exception e)
        {
        	
        }
    }

    public final void render(Graphics g)
    {
        if(firstFrame)
        {
            firstFrame = false;
        }
        
    }

    public final void onKeyAction(int key, int action)
    {
        
    }

   
    public final void pause()
    {
        super.pause();
        distance = 100000;
        background = null;
    }

    public final boolean isFinished()
    {
        return finished;
    }
	
}

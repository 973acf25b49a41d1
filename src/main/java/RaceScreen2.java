import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScreen2 extends GameView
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
        phase = 1;
        finished = true;
        layer.setFastMode(phase == 1);
        phase = 0;
        layer.settings.onRaceFinished();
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

    public final void update(int currentFPS, int currentTime)
    {
        try
        {
            frameCounter += currentFPS;
            if(frameCounter > 20)
            {
                frameCounter = 0;
                tickCount++;
            }
            distance += currentFPS;
            if(needsInit)
            {    
                
                needsInit = false;
           }
            switch(phase)
            {
            case 1: // '\001'
            case 2: // '\002'
                break;

            case 0: // '\0'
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

   
    public final void pause2()
    {
        super.pause2();
        distance = 100000;
        background = null;
    }

    public final boolean isFinished()
    {
        return finished;
    }
	
}

/*
 * MIDlet entry point that also holds the shared static state other classes read through GMIDlet:
 * the Display, the menu canvas, two fonts and the player's name, email and country. startApp runs
 * the VservManager start flow with a config table until VservManager.startMainApp is set, and from
 * then on only shows the menu canvas. constructorMainApp builds the score form, score canvas,
 * Display and menu canvas; menuScreen must be set before any GameView is built, since GameView's
 * constructor reads it.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {
    static GMIDlet instance;
    public static Display display;
    public static GameCanvas menuScreen;
    public static ImageFont whiteFont, blackFont;
    SubmitScoreForm submitForm;
    public static HighScoreCanvas highScoreCanvas;
    public static String playerName, playerEmail, playerCountry;

    int screenWidth,screenHeight;

    static boolean isStartInstanceRunning;
    static Hashtable configHashTable;


    public void startMainApp(){
        display.setCurrent(menuScreen);
    }

    public void pauseMainApp(){

    }

    public void destroyApp(boolean unconditional) {
	    GameCanvas.stopMusic();
    }
    
    public void pauseApp() {
        // Returns while the main app has not started, so a pause during the start flow does
        // nothing.
        if(!VservManager.startMainApp)
             return;
         pauseMainApp();

    }

    public void constructorMainApp(){

          screenWidth=240;screenHeight=320;
        instance = this;
        submitForm = new SubmitScoreForm();
        highScoreCanvas = new HighScoreCanvas();
        display = Display.getDisplay(this);
        menuScreen = new GameCanvas(this);
       try
       {
           // If either load throws, only a message is printed and any font not yet loaded stays
           // null.
           whiteFont = ImageFont.load("/16_w.fnt", 16);
           blackFont = ImageFont.load("/16_b.fnt", 16);
       } catch (Exception e) {
           System.out.println("create is error");
       }
     }

    protected void startApp() {
        if(VservManager.startMainApp){
            startMainApp();
            return;
        }
          // Keeps a second start flow from running when startApp is called again before
          // VservManager.startMainApp is set.
          if(isStartInstanceRunning)
             return;
          isStartInstanceRunning = true;

            configHashTable=new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure","false");
            configHashTable.put("staticAdTemplate","staticAd_start.txt");
            configHashTable.put("zoneId","YOUR_ZONE_ID");
            configHashTable.put("viewMandatory","true");
            configHashTable.put("staticAdPosition","0");
            configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds","true");

            (new VservManager(this,configHashTable)).showAtStart();

     }

}

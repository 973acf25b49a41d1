/**
 * Holds the game's display text as public static fields that are not final, so other code can
 * reassign them. The first labels are soft-key captions with their key hint in brackets, such as
 * the back label the score canvas draws. menuItems has six entries and pauseMenuItems four, and
 * each help, about, retrieval, submit and story array holds one pre-wrapped line per element for a
 * text page. The static initializer sets the scorecard, race time and score labels; its
 * levelGoalLines array is a local of that block.
 */
public final class GameStrings
{
	
    public static String backLabel = "Back(#)";
    public static String continueLabel = "Continue(*)";
    public static String menuLabel = "Menu(*)";
    public static String yesLabel = "YES(#)";
    public static String noLabel = "NO(*)";
   
    public static String[] menuItems = new String[] {
        "Start Game", "Instructions",  "Sound On",
        "Top Score", "About", "Exit"};
    public static String[] pauseMenuItems = new String[] {
        "Continue", "New Game", "Main  Menu",
        "Exit"};

    public static String[] helpLines = new String[] {
        "Press 4 & 6 on your  mobile", 
        "keypad to control your bike ", 
        "and keep 2 pressed to",
        "accelerate. If you are an",
        "expert driver, press 1 & 3",
        "to auto accelerate while", 
        "turning. "
      };
    
    public static String[] aboutLines = new String[] {
        "Northwind Play Labs, a part ", 
        "of Northwind Interactive ",
        "Holdings Co, is" +
        " ",
        "India's first gaming" +
        " ",
        "studio which aggregates,",
        "develops and publishes" +
        " ", 
        "gaming content across",
        "multiple digital screens- ",
        "Mobile, PC and Television.",        
        "www.northwind.example"
    };
    
    public static String[] retrievalLines = new String[] {
        "Retrieval of Global ", 
        "Scorecard depends on",
	    "carrier network and",
        "handset compatibility"
    };
  
    public static String[] submitLines = new String[] {
        "Submit your score to", 
        "compete with gamers all", 
        "around the globe.(This ",
        "feature will depend on", 
        "carrier networks and ",
        "handset compatibility)"
    };
    
    public static String[] storyPartOne = new String[]{
    	"Play as GOD and reach the ", 
    	"court before the crowd ",
    	"gets hold of Kanji. Avoid ",
    	"the incoming Mumbai traffic ",
    	"and make it on time to rescue ",
    	"Kanji. Collect stars on the ",
    	"way to boost your score."
      };
    
    public static String[] storyPartTwo = new String[]{
    	"Now that you have reached ",
    	"the court on time and ",
    	"rescued Kanji. Get away from ",
    	"the court premises as soon ",
    	"as possible. Avoid the ",
    	"incoming Mumbai traffic ",
    	"and collect stars on the ",
    	"way to boost your score."
    	};
    public static String[] storyPartThree = new String[]{
    	"There is still a danger ",
    	"that the crowd might catch ",
    	"up to Kanji. Get away as ",
    	"far as possible. Avoid ",
    	"the incoming Mumbai traffic ",
    	"and collect stars on the ",
    	"way to boost your score."
    	};
    
    public static String scorecardTitle;
    public static String raceTimeLabel;
    public static String scoreLabel;

    static {
        String[] levelGoalLines = new String[]{
        	"Collect three money ",
        	"packs and a helmet. ",
        	"Reach the stadium on ",
        	"time to complete ",
        	"this level."
        	};
        scorecardTitle = "SCORECARD";
        raceTimeLabel = "RACE TIME:";
        scoreLabel = "SCORE:";
    }
    
}

/*
 * Runs the game's whole screen flow on one MIDP canvas: a loading bar, a sound prompt, an intro
 * splash, the main menu, help, about, top scores, level story screens, race loading, the race
 * itself, a pause menu, game over and a scorecard. The integer screenState chooses both what paint
 * draws and what keyPressed does, and the two methods move it from one value to the next, so each
 * screen is one case in each. While inGame is true and a GameLoop session exists, the key handlers
 * forward every key to the session, and in state 10 paint hands drawing to the session's engine.
 * onGameOver, called when a race ends, chooses between the next level's story screen and game
 * over. The constructor reads the five saved scores and the player's details from
 * SubmitScoreForm's save string before the first frame.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Keeps a static reference to the last constructed canvas, and takes its screen size from the
 * midlet rather than the device because getWidth and getHeight are overridden below.
 */
public final class GameCanvas extends Canvas {

    /**
     * Five scores in slot order, filled by the constructor from the save string; a slot holding
     * zero is drawn as dashes on the top score screen.
     */
    public int[] topScores = new int[5];

    /**
     * Names paired with topScores by index; these letters stay in any slot that the save string
     * does not supply or that parsing fails to reach.
     */
    public String[] topNames = {"A", "B", "C", "D", "E"};

    /**
     * Unselected menu button, loaded lazily by paint and dropped again by releaseImages.
     */
    private Image menuButtonNormal;

    /**
     * Highlighted menu button; its height also places the item text on every button row.
     */
    private Image menuButtonSelected;

    /**
     * Loaded when the game-over screen is painted and dropped when the scorecard is painted.
     */
    private Image gameOverImage;

    public Image menuImage;

    /**
     * Only loaded by the constructor; set to null once the first loading bar is full.
     */
    private Image loadingImage;

    private Image introImage;

    private Image soundImage;

    /**
     * Last race score, parsed in onGameOver or read from the session in state 12, and copied to
     * SubmitScoreForm.score before each save.
     */
    private int score;

    /**
     * Frame count for the scrolling text and story screens; drawScrollingLines uses it modulo 18
     * for both the line shift and the pixel offset.
     */
    private int frameCount;

    private boolean debugFlag = false;

    private Image lastImage;

    /**
     * Read by onGameOver to choose between the next level and game over; this class only clears
     * it, in states 14 and 204.
     */
    public boolean levelCompleted;

    // Set at the goal to stop race updates; cleared by onRaceFinished when the next race starts.
    public boolean flashBlack;

    /**
     * Current game loop, or null between games. killGame, stopGame and the final-level branch of
     * onGameOver set it to null; startGame and states 15 and 20 build one if it is missing. States
     * 12, 116, 204 and 210 use it without a null check, so they rely on a race having been
     * started.
     */
    private GameLoop session = null;
    /**
     * Ensures that difficulty rises at most once per finished level even if onGameOver runs again
     * before the next level loads; state 204 clears it when the new level starts.
     */
    private boolean levelAdvanced;

    /**
     * Counts up on every other paint to 2700 and then restarts at 0.
     */
    private int timer;

    /**
     * Screen code. The constructor replaces this initial 10 with 111. Values 0 to 5 are the main
     * menu, where the value is also the highlighted item.
     */
    public int screenState = 10;

    /**
     * Paint counter that runs from 0 to 2000 and restarts; its parity halves the rate of the race
     * loading bars and of timer.
     */
    private int tickCounter = 0;

    /**
     * Progress of whichever loading bar is on screen; every path that enters a loading state sets
     * it to 0 first.
     */
    private int stepCounter = 0;

    /**
     * Index of the next text line that drawScrollingLines feeds into the scroll buffer.
     */
    private int scrollIndex = 0;

    /**
     * Pause menu cursor, 0 to 3; set to 0 when the menu opens and after every choice except exit.
     */
    private int menuIndex = 0;

    /**
     * Level number 0 to 2. It picks the story text, is shown as LEVEL difficulty+1, and is reset
     * to 0 by killGame, stopGame, a new game and the scorecard's left soft key.
     */
    public int difficulty = 0;

    /**
     * True while a race takes input; paint and the key handlers hand over to the session only
     * while it is set.
     */
    public boolean inGame = false;

    private int menuBaseY = 0;

    /**
     * Half the screen height, recomputed on every paint and used to centre full-screen images.
     */
    private int centerY;

    private int centerX;

    private int screenHeight;

    private int screenWidth;

    /**
     * Static so other code can reach the canvas; set at the end of the constructor and used at
     * once to read the screen size.
     */
    private static GameCanvas instance = null;

    private GMIDlet midlet = null;

    /**
     * Nine-line buffer of text on the scrolling screens; every entry into help, about or a story
     * screen clears it so old text does not scroll in.
     */
    private String[] lines;

    /**
     * Chosen on the sound prompt and toggled by main menu item 2; every resume, restart and return
     * to visibility checks it before starting music.
     */
    public boolean soundOn = false;

    /**
     * True while the race is paused or the canvas is hidden.
     */
    public boolean suspended = false;

    /**
     * Looping MIDI player shared by the static music methods; it stays null if creation fails,
     * which stopMusic checks and startMusic catches.
     */
    private static Player bgmPlayer;

    /**
     * Top y of the first menu button and the base line of most text screens; buttons sit 30 px
     * apart below it.
     */
    private int menuY = 125;

    /**
     * Set by hideNotify only when the canvas hides during a race, so showNotify knows to shift the
     * race clock.
     */
    private boolean hidden = false;

    /**
     * Records that the race was already suspended when the canvas hid, so showNotify leaves it
     * suspended and does not restart music.
     */
    private boolean wasSuspended = false;

    /**
     * Time the canvas was hidden during a race; showNotify adds the hidden span to the engine's
     * start time.
     */
    private long hideTime;

    /**
     * Race time text on the scorecard; onGameOver replaces it.
     */
    private String timeText = "12.2";

    String scoreText = "323";

    // VServ ad configuration
    static Hashtable configHashTable;

    
    /**
     * Builds the music player, parses the save data, loads the splash images and enters state 111.
     * Failures in audio or image loading are swallowed and leave the fields null.
     */
    public GameCanvas(GMIDlet g) {
        try {
            // The MIDI resource goes straight to Manager.createPlayer; realize and prefetch
            // acquire the player's resources now so a later start begins quickly.
            InputStream midiStream = getClass()
                .getResourceAsStream("/bg.mid");
            bgmPlayer = Manager.createPlayer(
                midiStream, "audio/midi");
            bgmPlayer.realize();
            bgmPlayer.prefetch();
            // A loop count of -1 makes the player repeat the music without end.
            bgmPlayer.setLoopCount(-1);
        } catch (Exception e) {
        }
        setFullScreenMode(true);
        // Fills SubmitScoreForm.saveData; when it is null or empty the default names, zero scores
        // and player fields stay as they are.
        SubmitScoreForm.loadGame();
        // The save string holds fields separated by one character each:
        // name@score/name*score~name^score(name)score!name#score%playerName&playerEmail$playerCountry+.
        // Each field is cut between the first occurrences of its two delimiters, so no stored text
        // may contain any of them.
        if (SubmitScoreForm.saveData != null && !SubmitScoreForm.saveData.equals("")) {
            try {

                // Example: for "ANN@120/BOB*90~..." the first name is the text before '@', "ANN",
                // and the first score is the text between '@' and '/', 120.
                topNames[0] = SubmitScoreForm.saveData.substring(0, 
                    SubmitScoreForm.saveData.indexOf('@'));

                topScores[0] = Integer.parseInt(
                    SubmitScoreForm.saveData.substring(
                    SubmitScoreForm.saveData.indexOf('@') + 1, 
                    SubmitScoreForm.saveData.indexOf('/')));

                topNames[1] = SubmitScoreForm.saveData.substring(
                    SubmitScoreForm.saveData.indexOf('/') + 1, 
                    SubmitScoreForm.saveData.indexOf('*'));

                topScores[1] = Integer.parseInt(
                    SubmitScoreForm.saveData.substring(
                    SubmitScoreForm.saveData.indexOf('*') + 1, 
                    SubmitScoreForm.saveData.indexOf('~')));

                topNames[2] = SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('~') + 1, 
                    SubmitScoreForm.saveData.indexOf('^')); 

                topScores[2] = Integer.parseInt( 
                    SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('^') + 1, 
                    SubmitScoreForm.saveData.indexOf('('))); 

                topNames[3] = SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('(') + 1, 
                    SubmitScoreForm.saveData.indexOf(')')); 

                topScores[3] = Integer.parseInt( 
                    SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf(')') + 1, 
                    SubmitScoreForm.saveData.indexOf('!')));
 
                topNames[4] = SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('!') + 1, 
                    SubmitScoreForm.saveData.indexOf('#')); 

                topScores[4] = Integer.parseInt( 
                    SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('#') + 1, 
                    SubmitScoreForm.saveData.indexOf('%'))); 

                // The player's name, email and country come after the five score pairs, between
                // '%', '&', '$' and '+'.
                GMIDlet.playerName = SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('%') + 1, 
                    SubmitScoreForm.saveData.indexOf('&')); 

                GMIDlet.playerEmail = SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('&') + 1, 
                    SubmitScoreForm.saveData.indexOf('$')); 

                GMIDlet.playerCountry = SubmitScoreForm.saveData.substring( 
                    SubmitScoreForm.saveData.indexOf('$') + 1, 
                    SubmitScoreForm.saveData.indexOf('+')); 

                System.out.println("gameData:" + SubmitScoreForm.saveData); 
            } 
            catch (Exception ex) { 
                    // Any missing delimiter or non-numeric score ends parsing; fields assigned
                    // before the failure keep their new values and the rest keep their defaults.
                    ex.printStackTrace(); 
            } 
        }
        // The scrolling screens shift through all nine entries, so each must be a string, never
        // null.
        lines = new String[]{"", "", "", "", "", "", "", "", ""};
        midlet = g;
        Display.getDisplay(g);
        try {
            loadingImage = Image.createImage("/loading1.png");
            introImage = Image.createImage("/intro.png");
            Image.createImage("/vol0.png");
            Image.createImage("/vol1.png");
        } catch (Exception e) {
        }
        // The first frame shows the loading bar.
        screenState = 111;
        instance = this;
        // Both calls return the midlet's screen size because of the overrides below.
        screenHeight = instance.getHeight();
        screenWidth = instance.getWidth();
        // Shifting right by one halves the size, so a height of 320 gives a centre of 160.
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
    }

    /**
     * Starts or resumes the shared player; any exception, including a NullPointerException when
     * the player was never created, is swallowed.
     */
    public static void startMusic() {
        try {
            bgmPlayer.start();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Stops the player if one exists and swallows any exception from stop.
     */
    public static void stopMusic() {
        if (bgmPlayer != null) {
            try {
                bgmPlayer.stop();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Advances the counters, recomputes the screen geometry, resets origin and clip, then draws
     * the screen for screenState. Screens that animate (111, 20, 201, 23, 21, 22, 204) call
     * repaint themselves so paint keeps running; the others redraw only after a key press or a
     * visibility change.
     */
    public final void paint(Graphics graphics) {
        // tickCounter goes 0, 1, ..., 2000, then back to 0 on the next paint.
        if (tickCounter < 2000) {
            tickCounter++;
        } else {
            tickCounter = 0;
        }
        // timer advances only on even ticks, so it moves at half the paint rate until it passes
        // 2700.
        if (timer < 2700) {
            if (tickCounter % 2 == 0) {
                timer++;
            }
        } else {
            timer = 0;
        }
        screenHeight = instance.getHeight();
        screenWidth = instance.getWidth();
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
        // Translating by the negated current offset cancels any origin left on the Graphics, so
        // every screen draws from the canvas corner.
        graphics.translate(-graphics.getTranslateX(),
            -graphics.getTranslateY());
        // The clip covers the midlet's screen size, matching the sizes the overridden getWidth and
        // getHeight return.
        graphics.setClip(0, 0, midlet.screenWidth,
            midlet.screenHeight);

        switch (screenState) {
            case 10: 
            {
                // The race engine draws the whole frame; with no session or no race in progress,
                // state 10 draws nothing here.
                if (session != null && inGame == true) {
                    session.engine.paint(graphics);
                    return;
                }
                else
                    break;
            }

            // Pause menu: the background plus one button per pause item, with the row at menuIndex
            // highlighted.
            case 116: 
            {
                clearScreen(graphics);
                try {
                    // Images are loaded only if missing; releaseImages drops them on resume, so
                    // each new pause loads them again.
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                    if (menuButtonNormal == null) {
                        menuButtonNormal = Image.createImage("/menu_btn0.png");
                    }
                     if (menuButtonSelected == null) {
                        menuButtonSelected = Image.createImage("/menu_btn1.png");
                     }
                } catch (Exception e) {
                }
                // Anchor 20 is TOP|LEFT, so the image fills from the corner.
                graphics.drawImage(menuImage, 0, 0, 20);
                menuBaseY = 110;

                menuBaseY += menuOffsetY();
                // Each button sits at menuY + i*30 with anchor 17 (HCENTER|TOP), and its text is
                // centred (anchor 3) at half the button height minus 2. Example: menuY 125, button
                // height 24, item 2: button top 185, text centre 125 + 12 + 60 - 2 = 195.
                for (int i = 0; i < GameStrings.pauseMenuItems.length; i++) {
                    // The highlighted row uses the selected image and style 1, the white font; the
                    // others use the black font.
                    if (menuIndex == i) {
                        graphics.drawImage(menuButtonSelected,
                            midlet.screenWidth / 2,
                            menuY + i * 30, 17);
                        drawText(1, graphics,
                            GameStrings.pauseMenuItems[
                            i], midlet.screenWidth / 2,
                            menuY + menuButtonSelected.getHeight() / 2 + i * 30 - 2,
                            3);
                    } else {
                        graphics.drawImage(menuButtonNormal,
                            midlet.screenWidth / 2,
                            menuY + i * 30, 17);
                        drawText(2, graphics,
                            GameStrings
                            .pauseMenuItems[i],
                            midlet.screenWidth / 2,
                            menuY + menuButtonSelected.getHeight() / 2 + i * 30 - 2,
                            3);
                    }
                }
                return;
            }

            // Main menu: the highlighted item is the one whose index equals screenState, so moving
            // the cursor changes screenState itself.
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            {
                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                    if (menuButtonNormal == null) {
                        menuButtonNormal = Image.createImage("/menu_btn0.png");
                    }
                    if (menuButtonSelected == null) {
                        menuButtonSelected = Image.createImage("/menu_btn1.png");
                    }
                } catch (Exception e) {
                }

                graphics.drawImage(menuImage, 0, 0, 20);
                menuBaseY = 100;

                menuBaseY += menuOffsetY();
                for (int menuIdx = 0;
                    menuIdx < GameStrings.menuItems.length;
                    menuIdx++) {
                    // Item 2's label follows soundOn, but it is rewritten only while that item is
                    // highlighted.
                    if (screenState == 2) {
                        if (soundOn == false) {
                            GameStrings.menuItems[2] = "Sound Off";
                        }
                        else {
                            GameStrings.menuItems[2] = "Sound On";
                        }
                    }
                    if (screenState == menuIdx) {

                        graphics.drawImage(menuButtonSelected,
                            midlet.screenWidth / 2,
                            menuY + menuIdx * 30, 17);
                        drawText(1, graphics,
                            GameStrings.menuItems[
                            menuIdx], midlet.screenWidth / 2,
                            menuY + menuButtonNormal.getHeight() / 2 + menuIdx * 30 - 2,
                            3);
                    }
                    else {
                        graphics.drawImage(menuButtonNormal,
                            midlet.screenWidth / 2,
                            menuY + menuIdx * 30, 17);
                        drawText(2, graphics,
                            GameStrings.menuItems[
                            menuIdx],
                            midlet.screenWidth / 2,
                            menuY + menuButtonNormal.getHeight() / 2 + menuIdx * 30 - 2,
                            3);
                    }
                }
                return;
            }

            // Submit prompt: the text lines are 20 px apart, noLabel sits at the bottom left
            // (TOP|LEFT, 30 px up) and yesLabel at the bottom right (anchor 40, RIGHT|BOTTOM).
            case 200: 
            {

                clearScreen(graphics);
                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(menuImage, 0, 0, 20);
                for (int j = 0;
                    j < GameStrings.submitLines.length; j++) {
                    GMIDlet.blackFont.drawString(graphics, GameStrings.submitLines[j], midlet.screenWidth / 2, menuY + j * 20, 3);
                }

                GMIDlet.blackFont.drawString(graphics, GameStrings.noLabel, 12, midlet.screenHeight - 30, 20);
                GMIDlet.blackFont.drawString(graphics, GameStrings.yesLabel, midlet.screenWidth - 18, midlet.screenHeight - 13, 40);
                return;
            }

            // Sound prompt: a white screen with the image centred, and a black strip one
            // font-height tall along the bottom for the soft-key labels (anchor 36 LEFT|BOTTOM and
            // 40 RIGHT|BOTTOM); star answers no and pound answers yes.
            case 122: 
            {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);

                if (soundImage == null) {
                    try {
                        soundImage = Image.createImage("/sound.png");
                    } catch (Exception e) {
                    }
                }
                graphics.drawImage(soundImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);

                graphics.setColor(0);
                graphics.fillRect(0, midlet.screenHeight - GMIDlet.blackFont.getHeight(), midlet.screenWidth, GMIDlet.blackFont.getHeight());
                GMIDlet.whiteFont.drawString(graphics, GameStrings.noLabel, 18, midlet.screenHeight - 2, 36);
                GMIDlet.whiteFont.drawString(graphics, GameStrings.yesLabel, midlet.screenWidth - 18, midlet.screenHeight - 2, 40);
                return;
            }
            // Startup loading bar, drawn over the centred loading image.
            case 111: 
            {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);

                graphics.drawImage(loadingImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
                // stepCounter rises by one on each paint. For steps 1 to 50 the red fill is
                // stepCounter<<1 wide, 2 to 100 px inside the 106 px frame; the 51st paint drops
                // the image, resets the counter and moves to the sound prompt.
                stepCounter++;
                if (stepCounter <= 50) {

                    graphics.setColor(0);
                    graphics.drawRect(66, 240, 106, 8);
                    graphics.setColor(16711680);
                    graphics.fillRect(67, 241, stepCounter << 1, 7);
                } else {

                    loadingImage = null;
                    screenState = 122;
                    stepCounter = 0;
                }
                try {

                    // The 20 ms sleep paces the bar, so 50 frames take at least one second.
                    Thread.sleep(20L);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

                repaint();
                return;
            }
            // Race loading screen shown after the level story.
            case 20: 
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth,
                    screenHeight);
                graphics.setColor(255, 255, 255);
                // stepCounter rises only on even ticks, so the bar takes about 42 paints to fill;
                // its width is stepCounter*5, up to 105 px at step 21.
                if (stepCounter <= 20) {
                    if (tickCounter % 2 == 0) {
                        stepCounter++;
                    }
                    graphics.setColor(255, 241, 0);
                    graphics.drawRect(66, 240, 106, 8);
                    graphics.setColor(255, 199, 0);
                    graphics.fillRect(67, 241,
                        stepCounter * 5, 7);
                    // Menu images are freed at step 2, before the game loop is built at step 4, so
                    // both are not held at once.
                    if (stepCounter == 2) {

                        releaseImages();
                    }
                    else if (stepCounter == 4
                        && session == null) {
                        // The null check keeps a session that already exists, for example one
                        // created by the scorecard screen.
                        session = new GameLoop(midlet,
                            GameCanvas.this);
                    }
                    GMIDlet.whiteFont.drawString(
                        graphics, "Loading...",
                        getWidth() / 2, getHeight() / 2, 17);
                    repaint();
                    return;
                }
                // Loading is done: the race's images are loaded, play starts and the state becomes 10.
                session.engine.reloadOnEntry();
                startGame();
                screenState = 10;
                stepCounter = 0;

                repaint();
                return;
            }

            // Intro splash; starting music on every paint is harmless because Player.start on a
            // started player returns at once.
            case 99: 
            {
                if (soundOn) {
                    startMusic();
                }
                graphics.drawImage(introImage, 0, 0, 20);
                GMIDlet.blackFont.drawString(graphics, "PRESS 5/ JOYSTICK",
                    midlet.screenWidth / 2, midlet.screenHeight - 120, 3);
                return;
            }

            // About screen: the background, the scrolling about text starting 20 px below menuY,
            // and the back label bottom right.
            case 201: 
            {
                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                } catch (Exception e) {
                }
                frameCount++;
                graphics.drawImage(menuImage, 0, 0, 20);
                drawScrollingLines(graphics,
                    GameStrings.aboutLines,
                    menuY + 20, 18);
                GMIDlet.blackFont.drawString(graphics, GameStrings.backLabel, midlet.screenWidth - 21, midlet.screenHeight - 13, 40);
                try
                {
                    // The 50 ms sleep sets the scroll speed: one pixel per frame and one new line
                    // every 18 frames, at most about one line per 0.9 s.
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {

                    e.printStackTrace();
                }

                repaint();
                return;
            }

            // Help screen: the same scrolling layout as the about screen, but with the background
            // centred by anchor 3.
            case 23: 
            {
                System.out.println("---------------Constants.HELPFRAME------------------------");
                clearScreen(graphics);
                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                } catch (Exception e) {
                }
                frameCount++;
                graphics.drawImage(menuImage, centerX, centerY, 3);
                drawScrollingLines(graphics,
                    GameStrings.helpLines, menuY + 20, 18);
                GMIDlet.blackFont.drawString(graphics, GameStrings.backLabel,
                    midlet.screenWidth - 21, midlet.screenHeight - 13, 40);
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                repaint();
                return;}

            // Scorecard after game over; it frees the game-over image and the engine's images.
            case 15: 
            {

                System.out.println("------------Constants.GAMESAMARY-----------------");

                if (gameOverImage != null) {
                    gameOverImage = null;
                }

                // killGame has set the session to null on the way here, so one is built just to
                // reach its engine's unloadImages.
                if (session == null) {
                    session = new GameLoop(midlet, this);
                }
                session.engine.unloadImages();

                clearScreen(graphics);

                // Layout: title at y1, a grey 200x62 panel from y1+20, the time row at y1+20 and
                // the score row at y1+60, values at x 160.
                int y1 = menuY + 20; 
                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                } catch (Exception e) {
                }

                graphics.drawImage(menuImage, screenWidth >> 1, screenHeight >> 1, 3);
                drawText(2, graphics, GameStrings.scorecardTitle, midlet.screenWidth / 2, y1, 3);
                graphics.setColor(72, 72, 72);
                graphics.fillRect(20, y1 + 20, 200, 62);
                drawText(2, graphics, GameStrings.raceTimeLabel, 30, y1 + 20, 20);
                drawText(2, graphics, timeText, 160, y1 + 20, 20);
                drawText(2, graphics, GameStrings.scoreLabel, 30, y1 + 60, 20);
                drawText(2, graphics, scoreText, 160, y1 + 60, 20);
                GMIDlet.blackFont.drawString(graphics, GameStrings.menuLabel, 12, midlet.screenHeight - 30, 20);
                return;
            }


            // Story screens before level 1 (21) and between levels (210) share this drawing; only
            // keyPressed treats them differently.
            case 21: 
            case 210: 
            {

                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth,
                    screenHeight);
                if (menuImage == null) {
                    try {
                        menuImage = Image.createImage("/menu.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (menuButtonSelected == null) {
                    try {
                        menuButtonSelected = Image.createImage("/menu_btn1.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                frameCount++;
                graphics.drawImage(menuImage, 0, 0, 20);
                // difficulty picks the story part; a value outside 0 to 2 draws no story text.
                // Lines are 18 px apart from menuY.
                switch (difficulty) {
                    case 0:
                        {

                            for (int index = 0; index < GameStrings.storyPartOne.length; index++) {
                                GMIDlet.blackFont.drawString(graphics, GameStrings.storyPartOne[index], screenWidth / 2, (menuY + (index * 18)), 3);
                            }
                            break;
                        }

                    case 1:
                        {
                            for (int i = 0; i < GameStrings.storyPartTwo.length; i++) {
                                GMIDlet.blackFont.drawString(graphics, GameStrings.storyPartTwo[i], screenWidth / 2, (menuY + (i * 18)), 3);
                            }
                            break;
                        }

                    case 2:
                        {
                            for (int index = 0; index < GameStrings.storyPartThree.length; index++) {
                                GMIDlet.blackFont.drawString(graphics, GameStrings.storyPartThree[index], screenWidth / 2, (menuY + (index * 18)), 3);
                            }
                            break;
                        }
                }
                // Anchor 33 (HCENTER|BOTTOM) sets the button's bottom 10 px above the screen edge,
                // and CONTINUE is placed 12 px above its vertical middle.
                graphics.drawImage(menuButtonSelected, midlet.screenWidth / 2, midlet.screenHeight - 10, 33);
                GMIDlet.whiteFont.drawString(graphics, "CONTINUE", midlet.screenWidth / 2, (midlet.screenHeight - 10) - (menuButtonSelected.getHeight() / 2) - 12, 17);
                // Example: difficulty 0 shows "LEVEL  1" with its bottom 20 px above menuY.
                GMIDlet.blackFont.drawString(graphics, new StringBuffer("LEVEL  ").append(difficulty + 1).toString(), midlet.screenWidth / 2, menuY - 20, 33);
                repaint();
                return;
            }

            // Global scorecard prompt reached from the top score screen; star opens the high score
            // canvas and pound goes back.
            case 202: 
            {
                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(menuImage, 0, 0, 20);

                for (int j = 0; j < GameStrings.retrievalLines.length; j++) {
                    GMIDlet.blackFont.drawString(graphics, GameStrings.retrievalLines[j], midlet.screenWidth / 2, 130 + j * 22, 3);
                }
                GMIDlet.blackFont.drawString(graphics, GameStrings.continueLabel, 12, midlet.screenHeight - 30, 20);
                GMIDlet.blackFont.drawString(graphics, GameStrings.backLabel, midlet.screenWidth - 21, midlet.screenHeight - 13, 40);
                return;
            }

            // Top score screen: a frame 140x160 at x 50, a one-pixel rule 25 px below its top, the
            // title, and five score rows 25 px apart starting at menuY+40.
            case 22: 
            {
                System.out.println("------------------Constants.SCOREFRAME------------------------");
                clearScreen(graphics);

                try {
                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(menuImage, 0, 0, 20);
                graphics.setColor(52326);
                graphics.drawRect(50, menuY, 140, 160);
                graphics.fillRect(50, menuY + 25, 140, 1);
                GMIDlet.blackFont.drawString(graphics, "TOP SCORE", midlet.screenWidth / 2, menuY + 12, 3);

                for (int i2 = 0; i2 < 5; i2++) {
                    String scoreStr;
                    // Zero marks an empty slot, so a real score of zero also shows as dashes.
                    if (topScores[i2] == 0) {
                        scoreStr = "-----";
                    } else {
                        scoreStr = String.valueOf(topScores[i2]);
                    }
                    GMIDlet.blackFont.drawString(graphics, scoreStr, midlet.screenWidth / 2, menuY + 40 + i2 * 25, 3);
                }

                GMIDlet.blackFont.drawString(graphics, GameStrings.continueLabel, 12, midlet.screenHeight - 30, 20);
                GMIDlet.blackFont.drawString(graphics, GameStrings.backLabel, midlet.screenWidth - 21, midlet.screenHeight - 13, 40);
                repaint();
                return;
            }


            // Game over screen.
            case 14: 
            {
                System.out.println("------------------gameover----------------");
                if (gameOverImage == null) {
                    try {
                        gameOverImage = Image.createImage("/gameover.png");
                    } catch (Exception e) {
                    }
                }

                // After the final level is won the previous race frame is blacked out first;
                // otherwise the image is drawn over whatever the frame already holds.
                if (difficulty == 2 && levelCompleted) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(gameOverImage, centerX, centerY, 3);
                graphics.setColor(0);
                graphics.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
                GMIDlet.whiteFont.drawString(graphics, "PRESS 5/ JOYSTICK", midlet.screenWidth / 2, midlet.screenHeight - 20, 17);
                return;
            }

            // Unknown states draw nothing; placing default before case 204 does not change which
            // case matches.
            default: {
                break;
            }
            // Next-level loading screen; it reuses the session that onGameOver kept alive for this
            // path.
            case 204: 
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, midlet.screenWidth,
                    midlet.screenHeight);
                GMIDlet.whiteFont.drawString(graphics, "Loading...",
                    getWidth() / 2, getHeight() / 2, 17);
                // These engine counters are cleared on every frame of the bar, not only once.
                session.engine.resultFlag = 0;
                session.engine.bonusCounter = 0;
                session.engine.speedTier = 0;
                if (tickCounter % 2 == 0) {
                    stepCounter++;
                }
                // stepCounter rises on even ticks, so the bar grows to 105 px and the level starts
                // on the first paint after the counter passes 21, about 44 paints in.
                if (stepCounter <= 21) {

                    graphics.setColor(255, 241, 0);
                    graphics.drawRect(66, 240, 106, 8);
                    graphics.setColor(255, 199, 0);
                    graphics.fillRect(67, 241,
                        stepCounter * 5, 7);
                    session.engine.finishFlag = 0;
                } else {

                    // reloadOnEntry must run before start, and both must run before the counters
                    // below are cleared and the game is started.
                    session.engine.reloadOnEntry();
                    session.engine.start();
                    // Per-race engine state is reset after start so the new level begins from a
                    // clean start phase.
                    stepCounter = 0;
                    levelAdvanced = false;
                    session.engine.routeCount = 0;
                    session.engine.startArmed = 0;
                    session.engine.bonusCounter = 0;
                    session.engine.phase = 0;
                    session.engine.isActive = true;
                    session.engine.started = false;
                    levelCompleted = false;
                    lastImage = null;
                    // startGame starts the session's loop again and sets the state to 10.
                    startGame();

                }
                repaint();
                return;
            }
        }
    }

    /**
     * Forwards keys to the session during a race; otherwise up and down move a menu cursor, 5 or
     * FIRE selects, and the soft keys answer prompts or go back, each according to screenState.
     * Most branches end with repaint and return, so a key triggers at most one action.
     */
    protected final void keyPressed(int keyCode)
        
    {

        // If game is in progress, pass key to the game
        if (inGame && session != null ) {
            session.handleKey(keyCode);
            return;
        }

        // Key 2 or UP → move up in menu
        if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
            if (!inGame) {
                // Main menu: up from item 0 wraps to the last item.
                if (screenState >= 0 && screenState < 6) {
                    if (menuIndex != -1)
                        menuIndex--;
                    if (screenState > 0)
                        screenState--;
                    else if (screenState == 0)
                        screenState = GameStrings.menuItems.length - 1;
                } else if (screenState == 116
                    && menuIndex >= 0 && menuIndex <= 3) {
                    // Pause menu: the cursor moves 0 → -1, which wraps to 3.
                    if (menuIndex != -1)
                        menuIndex--;
                    if (menuIndex == -1)
                        menuIndex = 3;
                }
            }
            repaint();
            return;
        }

        // Key 4 or LEFT → only redraw
        if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT) {
            repaint();
            return;
        }

        // Key 6 or RIGHT → only redraw
        if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT) {
            repaint();
            return;
        }

        // Key 8 or DOWN → move down in menu
        if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
            if (!inGame) {
                if (screenState >= 0 && screenState < 6) {
                    // Main menu: down from the last item wraps to 0.
                    if (screenState < GameStrings.menuItems.length - 1)
                        screenState++;
                    else
                        screenState = 0;
                } else if (screenState == 116
                    && menuIndex >= 0 && menuIndex <= 3) {
                    // Pause menu: the cursor moves 3 → 4, which wraps to 0.
                    if (menuIndex != -4)
                        menuIndex++;
                    if (menuIndex == 4)
                        menuIndex = 0;
                }
            }
            repaint();
            return;
        }

        // Key 5 or FIRE → select/confirm menu item
        if (keyCode == KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {

            if (screenState == 99) {
                // From intro splash → go to main menu
                screenState = 0;
                // Asks the VM to collect what the splash screens left behind before the menu loads
                // its images.
                System.gc();
                repaint();
                return;
            }
            else if (screenState == 0) {
                // Main menu: start a new game at the level intro screen
                difficulty = 0;
                // A new game always starts at level 1: the menu images are freed and the level 1
                // story screen shows with an empty buffer.
                releaseImages();
                screenState = 21;
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = "";
                }
                frameCount = 0;
                scrollIndex = 0;
                stepCounter = 0;
                repaint();
            }
            else if (screenState == 1) {
                // Main menu: show help
                screenState = 23;
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = "";
                }
                frameCount = 0;
                scrollIndex = 0;
            }
            else if (screenState == 2) {
                // Main menu: toggle sound on/off
                if (soundOn != true) {
                    soundOn = true;
                    startMusic();
                } else {
                    soundOn = false;
                    stopMusic();
                }
            }
            else if (screenState == 3) {
                // Main menu: view top scores
                screenState = 22;
            }
            else if (screenState == 4) {
                // Main menu: show about text
                screenState = 201;
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = "";
                }
                scrollIndex = 0;
                frameCount = 0;
            }
            else if (screenState == 5) {
                // Main menu: exit and show the closing ad
                midlet.destroyApp(true);
                // The table holds the ad manager's settings as strings; it is built after
                // destroyApp has been requested and handed to the manager's showAtEnd.
                configHashTable = new Hashtable();
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource",
                    "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens",
                    "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate",
                    "staticAd_end.txt");
                configHashTable.put("showAds", "true");
                new VservManager(midlet,
                    configHashTable).showAtEnd();
                return;
            }
            else if (screenState == 14) {
                // Game over: save the score and go to the summary
                SubmitScoreForm.score = score;
                // The score goes to SubmitScoreForm.score before saveGame runs, then the scorecard
                // shows.
                GMIDlet.instance.submitForm.saveGame();
                screenState = 15;
                levelCompleted = false;
            }
            else if (screenState == 25) {
                // Exit and show the closing ad
                midlet.destroyApp(true);
                configHashTable = new Hashtable();
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource",
                    "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens",
                    "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate",
                    "staticAd_end.txt");
                configHashTable.put("showAds", "true");
                new VservManager(midlet,
                    configHashTable).showAtEnd();
                return;
            }
            else if (screenState == 12) {
                // State 12: keep the score and stop the game
                score = session.getScore();
                stopGame();
                inGame = false;
            }
            else if (screenState == 204) {
                // Level loading: reset the engine, save and stop the loop
                session.engine.unloadImages();
                GMIDlet.instance.submitForm.saveGame();
                session.stopped = true;
                session.thread = null;
            }
            else if (screenState == 116) {
                // State 116: Pause menu (overlays game)
                if (menuIndex == 0) {
                    // Pause menu: Resume
                    releaseImages();
                    if (soundOn) {
                        startMusic();
                    }
                    // Resume shifts the race clock by the pause length. Example: paused at 10,000
                    // ms and resumed at 13,500 ms, startTime grows by 3,500 so the pause is not
                    // counted as race time.
                    session.engine.startTime += System.currentTimeMillis()
                        - session.pauseStart;
                    suspended = false;
                    inGame = true;
                    screenState = 10;
                } else if (menuIndex == 1) {
                    // Pause menu: Restart
                    session.engine.unloadImages();
                    // Restart: killGame resets difficulty to 0, so the level 1 story shows with a
                    // cleared buffer and the bar counter reset.
                    killGame();
                    if (soundOn) {
                        startMusic();
                    }
                    releaseImages();
                    screenState = 21;
                    for (int i = 0; i < lines.length; i++) {
                        lines[i] = "";
                    }
                    scrollIndex = 0;
                    frameCount = 0;
                    stepCounter = 0;
                    repaint();
                } else if (menuIndex == 2) {
                    // Pause menu: quit to main menu
                    session.engine.unloadImages();
                    // Quit to the menu ends the session; music resumes if sound is on.
                    killGame();
                    if (soundOn) {
                        startMusic();
                    }
                    screenState = 0;
                } else if (menuIndex == 3) {
                    // Pause menu: exit and show the closing ad
                    killGame();
                    midlet.destroyApp(true);
                    configHashTable = new Hashtable();
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("staticAdResource",
                        "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens",
                        "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate",
                        "staticAd_end.txt");
                    configHashTable.put("showAds", "true");
                    new VservManager(midlet,
                        configHashTable).showAtEnd();
                    return;
                }
                // Every choice except exit leaves the cursor on the first item for the next pause.
                menuIndex = 0;
            }
            else if (screenState == 210) {
                // Next level intro: start loading the level
                releaseImages();
                // The between-level story leads to state 204, whose paint starts the same session
                // again after the old loop is stopped here.
                screenState = 204;
                stepCounter = 0;
                session.engine.unloadImages();
                System.out.println("difficulty="
                    + difficulty);
                GMIDlet.instance.submitForm.saveGame();
                session.stopped = true;
                session.thread = null;
                repaint();
            }
            else if (screenState == 21) {
                // Level intro: start loading the game
                releaseImages();
                // The level 1 story leads to race loading with the bar reset.
                screenState = 20;
                stepCounter = 0;
                repaint();
            }
            // Repaints after any select branch that did not return earlier.
            repaint();
            return;
        }

        // Star or left soft key
        if (keyCode == Canvas.KEY_STAR || keyCode == -6) {
            // Hands the display to the high score canvas with loadState 1.
            if (screenState == 202) {
                GMIDlet.highScoreCanvas.loadState = 1;
                GMIDlet.display.setCurrent(GMIDlet.highScoreCanvas);
                return;
            }
            if (screenState == 122) {
                // Star on the sound prompt means no sound; the menu label is set to match before
                // the intro splash.
                soundOn = false;
                GameStrings.menuItems[2] = "Sound Off";
                screenState = 99;
                repaint();
                return;
            }
            // The scorecard goes on to the submit prompt, and Top Score to the global scorecard prompt.
            if (screenState == 15) {
                // Leaving the scorecard also resets difficulty to level 1.
                screenState = 200;
                difficulty = 0;
                repaint();
                return;
            }
            if (screenState == 22) {
                screenState = 202;
                repaint();
                return;
            }
            // Star on the submit prompt skips submission and returns to the main menu.
            if (screenState == 200) {
                screenState = 0;
                inGame = false;
                repaint();
                return;
            }
            return;
        }

        // Pound or right soft key
        if (keyCode == Canvas.KEY_POUND || keyCode == -7) {
            // Pound during a race opens the pause menu.
            if (screenState == 10) {
                openPauseMenu();
                return;
            }
            if (screenState == 122) {
                soundOn = true;
                GameStrings.menuItems[2] = "Sound On";
                screenState = 99;
                repaint();
                return;
            }
            // The score is copied and saved before the submit form takes the display; the canvas
            // stays in state 200.
            if (screenState == 200) {
                SubmitScoreForm.score = score;
                GMIDlet.instance.submitForm.saveGame();
                GMIDlet.display.setCurrent(GMIDlet.instance.submitForm);
                repaint();
                return;
            }
            // Pound on a sub-screen returns to the main menu item that leads to it: 22 to 3, 201
            // to 4, 23 to 1, 21 to 0.
            if (screenState == 12) {
                screenState = 0;
                repaint();
                return;
            }
            if (screenState == 22) {
                screenState = 3;
                repaint();
                return;
            }
            if (screenState == 201) {
                screenState = 4;
                repaint();
                return;
            }
            if (screenState == 23) {
                screenState = 1;
                repaint();
                return;
            }
            if (screenState == 21) {
                screenState = 0;
                repaint();
                return;
            }
            if (screenState == 25) {
                screenState = 6;
                repaint();
                return;
            }
            if (screenState == 202) {
                screenState = 4;
                repaint();
            }
        }
    }

    /**
     * Released keys go only to a running race; menus react to presses alone.
     */
    protected final void keyReleased(int keycode) {
        if (inGame && session != null) {
            session.handleKeyReleased(keycode);
            return;
        }

    }

    /**
     * Repeated keys go only to a running race; holding a key does not repeat menu moves.
     */
    protected final void keyRepeated(int keycode) {
        if (inGame && session != null) {
            session.handleKeyRepeated(keycode);
            return;
        }

    }

    /**
     * Music stops whenever the canvas hides. During a race it also marks the race suspended and
     * notes the time, and wasSuspended remembers whether it was already suspended before.
     */
    public final void hideNotify() {
        if (soundOn) {
            stopMusic();
        }
        if (screenState == 10) {
            if (suspended) {
                wasSuspended = true;
            }
            hidden = true;
            suspended = true;
            if (screenState == 10) {
                hideTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Undoes hideNotify. Example: hidden during a race at 5,000 ms and shown at 8,000 ms:
     * startTime grows by 3,000, the race is no longer suspended, and music restarts if sound is
     * on. If it was already suspended, it stays suspended, music stays off and wasSuspended is
     * cleared.
     */
    public final void showNotify() {
        if (hidden) {
            hidden = false;
            if (screenState == 10) {
                session.engine.startTime += System.
                    currentTimeMillis() - hideTime;
                hideTime = 0L;
            }
            if (!wasSuspended) {
                suspended = false;
            }
        }
        if (soundOn && !wasSuspended) {
            startMusic();
        }
        else {
            wasSuspended = false;
        }
        repaint();
    }

    /**
     * Ends the race: clears the flags, tells the session to quit, drops it and resets difficulty;
     * exceptions are swallowed.
     */
    private void stopGame() {

        try {

            suspended = false;
            inGame = false;
            if (session != null) {
                session.quit();
            }
            session = null;

            difficulty = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the current session or builds one, starts it, starts or stops music to match soundOn,
     * and switches to the race state.
     */
    private void startGame() {
        if (session == null) {
            session = new GameLoop(midlet, this);
        }
        session.start();
        if (soundOn == false) {
            stopMusic();
        } else {
            startMusic();
        }
        screenState = 10;
    }

    // Style 1 draws with the white font, any other with the black font
    private static void drawText(int styleFlag, Graphics g, String text,
        int x, int y, int position)
    {
        if (styleFlag == 1) {
            GMIDlet.whiteFont.drawString(g, text, x, y, position);
        }
        else {
            GMIDlet.blackFont.drawString(g, text, x, y, position);
        }

    }

    /**
     * Resets the clip to the full screen before filling it black, so a clip left by earlier
     * drawing cannot hide part of the fill.
     */
    private void clearScreen(Graphics g) {
        g.setClip(0, 0, midlet.screenWidth, midlet.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
    }

    /**
     * Clearing inGame sends later keys and paints to the pause menu (state 116) instead of the
     * session; the cursor starts on the first item.
     */
    public final void openPauseMenu() {
        screenState = 116;
        inGame = false;
        suspended = true;
        menuIndex = 0;
        repaint();
    }

    /**
     * Stores the race's time and score text, then picks the next screen: after a won level below
     * the last, the next story screen with the session kept; after the last level is won, game
     * over with the session quit; after a lost race, game over through killGame.
     */
    public final void onGameOver(String timeStr, String scoreStr) {
        System.out.println("-------------------gameover ---FUN----------------------");
        if (bgmPlayer != null) {
            stopMusic();
        }
        timeText = timeStr;
        scoreText = scoreStr;
        try {
            // If scoreStr is not a number, score keeps its previous value while the scorecard
            // still shows the text.
            score = Integer.parseInt(scoreText);
        } catch (Exception e) {}
        if (levelCompleted) {
            if (difficulty != 2) {
                screenState = 210;
                for (int index = 0;
                    index < lines.length; index++) {
                    lines[index] = "";
                }
                // Example: level 0 won with levelAdvanced false: difficulty becomes 1 and the flag
                // is set, so a second call before state 204 clears it leaves difficulty at 1.
                if (difficulty < 2 && levelAdvanced != true) {
                    difficulty++;
                    levelAdvanced = true;
                }

                scrollIndex = 0;
                frameCount = 0;
                stepCounter = 0;
                // These engine counters are reset while the session itself stays alive for state
                // 210 and the load in state 204.
                session.engine.sparkTimer = 0;
                session.engine.bonusCounter = 0;
                inGame = false;
            } else {

                // Final level won: difficulty stays 2, so the game-over paint blacks out the
                // screen before its image.
                screenState = 14;

                session.stopped = true;

                stepCounter = 0;
                inGame = false;
                suspended = false;


                inGame = false;

                if (session != null) {

                    session.quit();
                }
                session = null;
            }

        } else {

            // Lost race: the loop is flagged to stop, and killGame drops the session and resets
            // difficulty to 0.
            session.stopped = true;
            screenState = 14;
            stepCounter = 0;
            inGame = false;
            killGame();
        }
        repaint();
    }

    /**
     * Ends the session like stopGame: clears the flags, quits and drops the session and resets
     * difficulty, swallowing any exception.
     */
    private void killGame() {
        System.out.println("-----KillGame-------");
        try {
            suspended = false;
            inGame = false;
            if (session != null) {
                session.quit();
            }
            session = null;
            difficulty = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Overridden so every size computed in this class uses the midlet's screen dimensions.
     */
    public final int getWidth() {
        return midlet.screenWidth;
    }

    public final int getHeight() {
        return midlet.screenHeight;
    }

    public final int getScreenWidth() {
        return midlet.screenWidth;
    }

    public final int getScreenHeight() {
        return midlet.screenHeight;
    }

    /**
     * Height of the soft-key bar that GameView.paint draws over the bottom of the race.
     */
    public final int getBottomOffset() {
        return GMIDlet.whiteFont.getHeight();
    }

    /**
     * Called by PhaseController.finishRace at every race start, so the new race updates again.
     */
    public final void onRaceFinished() {
        flashBlack = false;
    }

    private int menuOffsetY() {
        int height = midlet.screenHeight;
        return (height - midlet.screenHeight) / 2;
    }

    /**
     * Draws a nine-line window of textLines that rises one pixel per frame. Every 18 frames the
     * buffer shifts up one line and takes the next text line, or a blank once the text is used up.
     */
    private void drawScrollingLines(Graphics graphics,
        String[] textLines, int startY, int delay)
    {
        // Shift only on frames that are multiples of 18, when the pixel offset below returns to
        // zero.
        if (frameCount % 18 == 0) {
            for (int i = 0; i < lines.length - 1; i++) {
                lines[i] = lines[i + 1];
            }
            if (scrollIndex < textLines.length) {
                lines[lines.length - 1] = textLines[scrollIndex];
            } else {
                lines[lines.length - 1] = "";
            }
            scrollIndex++;
            // After three blank lines the text starts over. Example: ten text lines: indices 0 to
            // 9 feed text, 10 to 12 feed blanks, and reaching 13 resets the index to 0.
            if (scrollIndex == textLines.length + 3) {
                scrollIndex = 0;
            }
        }

        for (int j = 0; j < lines.length; j++) {
            GMIDlet.blackFont.drawString(graphics, lines[j],
                screenWidth / 2, startY - frameCount % 18 + j * 18, 3);
        }
    }

    /**
     * Drops the references to the splash and menu images and asks for a collection. The menu
     * images load again lazily in paint, but the loading and intro images are only loaded by the
     * constructor.
     */
    private void releaseImages() {
        if (loadingImage != null) {
            loadingImage = null;
        }

        if (introImage != null) {
            introImage = null;
        }

        if (menuImage != null) {
            menuImage = null;
        }

        if (menuButtonNormal != null) {
            menuButtonNormal = null;
        }

        if (menuButtonSelected != null) {
            menuButtonSelected = null;
        }
        System.gc();
        repaint();
    }

}

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's Headless mode inside the test JVM, with the system class
 * loader, so a test sees the same classes and statics as the game. Keys go in through the
 * emulator's DisplayAccess, as its keypad sends them.
 */
final class Game {

    /**
     * At the sound prompt POUND answers yes and STAR no; POUND also leaves menu pages.
     */
    static final int STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet and answers the sound prompt and the intro, up to the main menu. */
    static GameCanvas toMenu(boolean sound) throws Exception {
        launch();
        // 122 is the sound prompt, 99 the intro and 0 the main menu.
        waitState(122);
        press(sound ? POUND : STAR);
        waitState(99);
        press(Canvas.KEY_NUM5);
        waitState(0);
        return GMIDlet.menuScreen;
    }

    static void launch() throws Exception {
        Headless.main(new String[] {"--quiet", "--usesystemclassloader", "GMIDlet"});
        waitFor(() -> GMIDlet.menuScreen != null);
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            hold(key);
            release(key);
        }
    }

    static void hold(int key) throws Exception {
        display().keyPressed(key);
        settle();
    }

    static void release(int key) throws Exception {
        display().keyReleased(key);
        settle();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the event queue has handled what was sent so far. */
    static void settle() throws Exception {
        display().serviceRepaints();
        // Every key press and every release waits here, so press costs at least 120 ms per key.
        Thread.sleep(60);
    }

    static void waitState(int state) throws Exception {
        waitFor(() -> GMIDlet.menuScreen.screenState == state);
    }

    /** From the main menu: Start Game, the level intro, loading, then the race until it drives. */
    static RaceScreen startRace() throws Exception {
        press(Canvas.KEY_NUM5);
        waitState(21);
        press(Canvas.KEY_NUM5);
        return raceDriving();
    }

    /** Waits for the race to finish its countdown and release its dots, and returns its engine. */
    static RaceScreen raceDriving() throws Exception {
        waitState(10);
        // session() is null until a game runs, so it is checked first.
        waitFor(() -> session() != null && session().engine.speedTier == 6);
        return session().engine;
    }

    /** Puts the first coin just ahead, in the lane the car is in. */
    static void placeCoinAhead(RaceScreen engine) throws Exception {
        // The car's lateralOffset becomes the first obstacle's x less 20, and that obstacle goes
        // to distance >> 2 plus 19, e.g. 219 at distance 800.
        int lane = ((int[]) get(engine, "obstacleX"))[0];
        set(engine, "lateralOffset", lane - 20);
        ((int[]) get(engine, "obstacleDistances"))[0] = (num(engine, "distance") >> 2) + 19;
        waitFor(() -> num(engine, "coinsCollected") == 1);
    }

    /** Leaves one displayed second on the race clock and waits for the game-over screen. */
    static void runOutTheClock(RaceScreen engine) throws Exception {
        // This is 134000 ms earlier; per the comment above, that leaves one displayed second
        // before state 14.
        engine.startTime = System.currentTimeMillis() - 134000;
        waitState(14);
    }

    /** From the main menu: a race that collects one coin and runs out of time, then 5. */
    static void toScorecard() throws Exception {
        RaceScreen engine = startRace();
        placeCoinAhead(engine);
        runOutTheClock(engine);
        press(Canvas.KEY_NUM5);
        waitState(15);
    }

    /** Moves the race past its last checkpoint, so the goal is reached. */
    static void nearGoal(RaceScreen engine) throws Exception {
        set(engine, "distance", 27400);
    }

    static int num(Object owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms for up to 20 s; the timeout message shows the screenState reached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screenState " + GMIDlet.menuScreen.screenState);
            }
            Thread.sleep(20);
        }
    }

    /** The canvas's GameLoop, or null when no game runs. */
    static GameLoop session() throws Exception {
        return (GameLoop) get(GMIDlet.menuScreen, "session");
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // gives NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

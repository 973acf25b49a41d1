/**
 * GameView subclass whose init copies the inherited canvas reference into gameController.
 */
public class GameScreen extends GameView
{
    GameCanvas gameController;

    public void init()
    {
        gameController = canvas;
    }
}

public class GameScreen extends GameView
{
}

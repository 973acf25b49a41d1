/**
 * Stand-in for the Vserv ad SDK, which can't be had here. It shows no ad: showAtStart goes
 * straight on to the game, and showAtEnd ends the MIDlet.
 */
public class VservManager
{
    public static boolean startMainApp;

    private GMIDlet midlet;

    public VservManager(GMIDlet midlet, java.util.Hashtable config)
    {
        this.midlet = midlet;
    }

    public void showAtStart()
    {
        startMainApp = true;
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    public void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: the data and the sounds, then the screen and its loop. */
public final class GameMidlet extends MIDlet {
    private Game game;

    protected void startApp() {
        // startApp runs again after every pause. Only the first call builds the game; later ones
        // only resume the music.
        if (game == null) {
            FlyerData.load();
            SoundManager.init();
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        } else {
            SoundManager.resumeMusic();
        }
    }

    protected void pauseApp() {
        SoundManager.pauseMusic();
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the game loop through its running flag.
        game.running = false;
    }
}

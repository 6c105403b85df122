import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the GameCanvas and its loop. */
public class GameMidlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.setFullScreenMode(true);
            canvas.display = Display.getDisplay(this);
            canvas.recommender = new AppRecommender(this);
            canvas.start();
            canvas.display.setCurrent(canvas);
        } else {
            canvas.resume();
        }
    }

    protected void pauseApp() {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    /** Called by the canvas to leave the game. */
    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
